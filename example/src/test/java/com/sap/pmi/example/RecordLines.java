package com.sap.pmi.example;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import recordstore.RecordStore;

/**
 * A record store on a free port and the record lines it has received.
 */
class RecordLines {
    final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    final RecordStore store;

    RecordLines() throws IOException {
        store = new RecordStore(0, lines::add);
    }

    String url() {
        return "http://localhost:" + store.getPort() + "/";
    }

    String next() throws InterruptedException {
        return lines.poll(5, TimeUnit.SECONDS);
    }

    void assertNothing() throws InterruptedException {
        assertNull(lines.poll(500, TimeUnit.MILLISECONDS));
    }

    /** The name=value pairs of a record line. */
    static Set<String> fields(String line) {
        String[] parts = line.substring(line.indexOf(" rec=") + 5).split(";", 7);
        return new HashSet<String>(Arrays.asList(parts[6].split(",")));
    }

    static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    static String cond(String field, String sign, String option, String low) {
        return "<SSPIAGFCON><FIELDNAME>" + field + "</FIELDNAME><SIGN>" + sign + "</SIGN><OPTION>" + option
            + "</OPTION><LOW>" + low + "</LOW></SSPIAGFCON>";
    }

    /** No stored configuration in the working folder. */
    static void noStoredConfiguration() {
        new File("Data/pmiconf.xml").delete();
        new File("Data/pmitrcconf.xml").delete();
    }
}
