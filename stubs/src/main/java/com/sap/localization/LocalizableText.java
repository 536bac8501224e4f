// Stand-in for the host's localization API: a text that is formatted when it is shown.
package com.sap.localization;

public interface LocalizableText {
    String format() throws LocalizationException;
}
