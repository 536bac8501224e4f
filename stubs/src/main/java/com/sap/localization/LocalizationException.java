// Stand-in for the host's localization API: a missing bundle or key.
package com.sap.localization;

public class LocalizationException extends Exception {
    public LocalizationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
