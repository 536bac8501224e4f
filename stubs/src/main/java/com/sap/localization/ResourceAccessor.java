// Stand-in for the host's localization API: names a resource bundle, loaded through the class
// loader of the accessor's own class.
package com.sap.localization;

import java.util.ResourceBundle;

public class ResourceAccessor {
    private final String bundleName;

    public ResourceAccessor(String bundleName) {
        this.bundleName = bundleName;
    }

    ResourceBundle getBundle() {
        return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), getClass().getClassLoader());
    }
}
