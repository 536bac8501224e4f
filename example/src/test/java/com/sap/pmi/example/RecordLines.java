/*
 * Runs a RecordStore on a free port and collects each line it receives in a blocking queue, so
 * tests can wait for lines with a timeout. Static helpers parse record lines, build condition XML,
 * prepare the library on its own and send HTTP requests.
 */
package com.sap.pmi.example;

import static org.junit.Assert.assertNull;

import com.sap.pmi.adm.FactoryService;
import com.sap.pmi.io.MemoryStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
    /**
     * Filled by the store's callback; the blocking queue lets tests wait until a line arrives.
     */
    final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    final RecordStore store;

    RecordLines() throws IOException {
        store = new RecordStore(0, lines::add);
    }

    String url() {
        return "http://localhost:" + store.getPort() + "/";
    }

    /**
     * Answers null if no line arrives within 5 s.
     */
    String next() throws InterruptedException {
        return lines.poll(5, TimeUnit.SECONDS);
    }

    void assertNothing() throws InterruptedException {
        assertNull(lines.poll(500, TimeUnit.MILLISECONDS));
    }

    /** The name=value pairs of a record line. */
    static Set<String> fields(String line) {
        // The limit of 7 keeps everything after the sixth ';' in parts[6]. For
        // rec=anna;A1;S1;0A;ts;TX42;USER=anna, parts[6] is "USER=anna,", and split drops the
        // trailing empty part, leaving {USER=anna}.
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

    /** The library on its own: no stored configuration, PMI enabled, records posted here by user tester. */
    static RecordLines forLibrary() throws IOException {
        // Removes stored configuration files so that configuration from earlier runs does not
        // carry over.
        new File("Data/pmiconf.xml").delete();
        new File("Data/pmitrcconf.xml").delete();
        RecordLines store = new RecordLines();
        // Connection data in the form url;user;password.
        MemoryStore.setData(store.url() + ";tester;secret");
        FactoryService.setEnabled(true);
        return store;
    }

    /** Sends an HTTP request; answers the status and the body. */
    static String[] http(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int status = conn.getResponseCode();
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        // For statuses of 400 and above the body is read from the error stream; a null stream
        // gives an empty body.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        for (int b; in != null && (b = in.read()) >= 0; ) res.write(b);
        return new String[] {String.valueOf(status), res.toString("UTF-8")};
    }
}
