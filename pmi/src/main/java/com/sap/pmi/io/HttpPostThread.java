/*
 * Posts a batch of records to an HTTP endpoint on its own thread, so whoever starts it does not
 * wait on the network. The creator supplies a connection that is already opened. run builds one
 * XML document with the host address, the node ID from the runtime info and one rec element per
 * record in array order, posts it and logs the response status. Failures are logged and never
 * thrown, and the response stream is closed at the end.
 */
package com.sap.pmi.io;

import com.sap.pmi.Record;
import com.sap.pmi.RuntimeInfo;
import com.sap.pmi.adm.FactoryService;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.Tools;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpPostThread extends Thread {
    private static final Location loc =
            LogManager.getLocation(HttpPostThread.class);
    private static final Category cat = LogManager.getCategory();

    private Record rec[] = null;

    private String url = null;

    private String user = null;

    private String pwd = null;

    private HttpURLConnection conn = null;

    public HttpPostThread(Record[] rec, HttpURLConnection conn) {
        this.rec = rec;
        this.conn = conn;
    }

    public void run() {
        loc.entering("run");
        String url = "";

        try {
            try {
                url = conn.getURL().toString();

                conn.setUseCaches(false);
                conn.setDoOutput(true);

                int n = this.rec.length;
                // The capacity only presizes the buffer at about 300 characters per record, for
                // example 3000 for 10 records; longer content just grows it.
                StringBuffer s = new StringBuffer(n * 300);
                s.append("<?xml version='1.0' encoding='utf-8'?>")
                 .append("<pmi>");
                s.append("<addr>").append(Record.getHostAddress())
                 .append("</addr>");

                RuntimeInfo rtInfo = FactoryService.getRuntimeInfo();
                String nodeID = rtInfo.getNodeID();
                s.append("<nodeID>").append(nodeID)
                 .append("</nodeID>");

                for (int i = 0; i < n; i++) {
                    s.append("<rec>").append(rec[i].serializeData())
                     .append("</rec>");
                }
                s.append("</pmi>");
                String content = s.toString();

                byte[] buffer = Tools.getBytes(content);
                // From here n holds the encoded byte count rather than the record count, so
                // Content-Length matches the bytes written even when a character takes several
                // bytes.
                n = buffer.length;
                loc.debugT("Bytes: " + n);
                // Headers have to be set before getOutputStream opens the request body.
                conn.setRequestProperty("Content-Length", String.valueOf(n));

                DataOutputStream outs = new DataOutputStream(
                        conn.getOutputStream());
                outs.write(buffer);
                outs.flush();
                outs.close();

                // Only 200 counts as success; any other code, even another 2xx, is logged with the
                // code and the message run together.
                int rcode = conn.getResponseCode();
                String rmessage = conn.getResponseMessage();
                if (rcode == HttpURLConnection.HTTP_OK) {
                    loc.debugT(LogManager.getMessage("PMI_SEND_RECORDS_OK"));
                } else {
                    cat.errorT(loc, 
                               LogManager.getMessage("PMI_SEND_RECORDS_ERROR",
                                                     new Object[] {url,
                                                                   "" + rcode +
                                                                   rmessage}));
                }
            } catch (Exception e) {
                cat.logThrowableT(Severity.ERROR, loc, 
                                  LogManager.getMessage("PMI_SEND_RECORDS_ERROR",
                                                        new Object[] {url,
                                                                      "none"}),
                                  e);
            }
        } finally {
            // release the response stream of the connection
            try {
                // Closing the response stream lets the connection be released whatever the outcome
                // of the send.
                if (conn != null)
                    conn.getInputStream().close();
            } catch (IOException e) {
                loc.traceThrowableT(Severity.ERROR, 
                                    "Error closing HTTP input stream", e);
            }
        }

        loc.exiting("run");
    }

}
