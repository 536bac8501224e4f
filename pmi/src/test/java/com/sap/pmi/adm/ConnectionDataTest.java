/*
 * Checks that malformed connection data makes FactoryService.getRecordWriter throw PmiException
 * with the PMI_CONN_DATA_INVALID text. It then checks that an enabled agent writing a record
 * afterwards logs PMI_HTTP_DEST_MISSING. Last, it checks that a password containing semicolons is
 * kept whole.
 */
package com.sap.pmi.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.pmi.Agent;
import com.sap.pmi.io.MemoryStore;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.LogRecord;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ConnectionDataTest {

    @Test
    public void malformedDataLeavesNoWriterAndThePasswordKeepsItsSeparators() throws Exception {
        new File("Data/pmiconf.xml").delete();
        new File("Data/pmitrcconf.xml").delete();
        // Collects the plain message of every console log record. The formatter returns an empty
        // string, so nothing is printed.
        final List<String> log = new Vector<String>();
        Location.setConsoleFormatter(new Formatter() {
            public String format(LogRecord rec) {
                log.add(rec.getMsgClear());
                return "";
            }
        });

        // Two malformed cases: a password field that is missing, and a URL that is empty.
        for (String data : new String[] {"http://localhost:1/;user", ";user;password"}) {
            MemoryStore.setData(data);
            try {
                FactoryService.getRecordWriter();
                // Uses the data string as the failure message, to show which malformed case was
                // accepted.
                fail(data);
            } catch (PmiException e) {
                assertEquals(LogManager.getMessage("PMI_CONN_DATA_INVALID"), e.getMessage());
            }
        }
        FactoryService.setEnabled(true);
        new Agent("A1") {
            protected String getValue(String field) { return null; }
        }.writeRecord();
        // The log contents are passed as the assertion message, so a failure shows what was logged
        // instead.
        assertTrue(log.toString(), log.contains(LogManager.getMessage("PMI_HTTP_DEST_MISSING")));

        MemoryStore.setData("http://localhost:1/;user;pass;word");
        assertEquals("user", ConnectionData.getConnectionData().getUser());
        assertEquals("pass;word", ConnectionData.getConnectionData().getPwd());
    }
}
