/*
 * Checks LogManager.getMessage against the PmiResources bundle, with and without arguments, and
 * the fallback text it returns for an unknown key. Also checks the single-line layout of
 * ConsoleFormatter.
 */
package com.sap.pmi.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.tc.logging.LogRecord;
import com.sap.tc.logging.Severity;

import org.junit.Test;

public class LoggingTest {

    @Test
    public void messagesComeFromTheBundleWithTheirArguments() {
        // The arguments fill the placeholders in order: the URL first, then the status text.
        assertEquals("Sending records to http://localhost:1/ failed: 404Not Found",
            LogManager.getMessage("PMI_SEND_RECORDS_ERROR", new Object[] {"http://localhost:1/", "404Not Found"}));
        assertEquals("PMI failure", LogManager.getMessage("PMI_FAILURE"));
        String fallback = LogManager.getMessage("PMI_NO_SUCH_KEY");
        // Only the prefix is compared, because the reason that follows comes from the
        // LocalizationException message.
        assertTrue(fallback, fallback.startsWith(
            "Localization failure for bundle com.sap.pmi.misc.PmiResources and key PMI_NO_SUCH_KEY, reason: "));
    }

    @Test
    public void consoleFormatterWritesSeverityLocationAndMessage() {
        LogRecord rec = new LogRecord(Severity.ERROR, "com.sap.pmi.Agent", "PMI failure");
        // The layout is the severity name, "> ", the location, ": ", the message and a newline.
        assertEquals("Error> com.sap.pmi.Agent: PMI failure\n", new ConsoleFormatter().format(rec));
    }
}
