// Stand-in for the host's localization API: a message from a bundle, with its {0}, {1} ...
// arguments filled in by java.text.MessageFormat.
package com.sap.localization;

import java.text.MessageFormat;
import java.util.MissingResourceException;

public class LocalizableTextFormatter implements LocalizableText {
    private final ResourceAccessor accessor;
    private final String key;
    private final Object[] args;

    public LocalizableTextFormatter(ResourceAccessor accessor, String key) {
        this(accessor, key, null);
    }

    public LocalizableTextFormatter(ResourceAccessor accessor, String key, Object[] args) {
        this.accessor = accessor;
        this.key = key;
        this.args = args;
    }

    public String format() throws LocalizationException {
        return formatString(accessor, key, args);
    }

    public static String formatString(ResourceAccessor accessor, String key) throws LocalizationException {
        return formatString(accessor, key, null);
    }

    public static String formatString(ResourceAccessor accessor, String key, Object[] args) throws LocalizationException {
        try {
            String pattern = accessor.getBundle().getString(key);
            return args == null ? pattern : MessageFormat.format(pattern, args);
        } catch (MissingResourceException e) {
            throw new LocalizationException(e.getMessage(), e);
        }
    }
}
