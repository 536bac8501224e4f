/*
 * Sends buffered records to a configured URL by HTTP POST with Basic authentication. When a flush
 * calls write, it takes the current buffer, prepares a connection from the stored URL, user and
 * password, and hands both to a new HttpPostThread, so write returns before anything is sent.
 */
package com.sap.pmi.io;

import com.sap.pmi.Record;
import com.sap.pmi.adm.ConnectionData;
import com.sap.pmi.misc.Base64;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.Tools;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRecordWriter extends RecordWriter {
    private static final Location loc =
            LogManager.getLocation(HttpRecordWriter.class);
    private static final Category cat = LogManager.getCategory();

    private String user = null;

    private String pwd = null;

    private String url = null;

    public HttpRecordWriter(ConnectionData dest) {
        user = dest.getUser();
        pwd = dest.getPwd();
        url = dest.getUrl();
    }

    protected void write() {
        loc.entering("write");
        Record[] rec = getRecords();

        try {
            URL httpurl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection)httpurl.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // authentication information
            String up = user + ":" + pwd;
            // A null user or password becomes the text "null" here through string concatenation.
            String b64 = Base64.encodeBytes(Tools.getBytes(up));

            conn.setRequestProperty("Authorization", "Basic " + b64);

            // create and start the writer
            HttpPostThread thread = new HttpPostThread(rec, conn);
            thread.start();
        }
        catch (IOException e) {
            // Only errors in URL or connection setup land here, since errors during the send are
            // logged by the thread.
            cat.logThrowableT(Severity.ERROR, loc, 
                              LogManager.getMessage("PMI_SEND_RECORDS_ERROR",
                                                    new Object[] {url, "none"}),
                              e);
        }
        loc.exiting("write");
    }
}
