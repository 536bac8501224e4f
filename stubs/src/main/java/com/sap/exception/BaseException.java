// Stand-in for the host's exception API: a checked exception whose message is its localized text.
package com.sap.exception;

import com.sap.localization.LocalizableText;
import com.sap.localization.LocalizationException;
import com.sap.tc.logging.Location;

public class BaseException extends Exception {
    public BaseException(Location loc, LocalizableText text) {
        this(loc, text, null);
    }

    public BaseException(Location loc, LocalizableText text, Throwable cause) {
        super(message(text), cause);
    }

    private static String message(LocalizableText text) {
        try {
            return text.format();
        } catch (LocalizationException e) {
            return e.getMessage();
        }
    }
}
