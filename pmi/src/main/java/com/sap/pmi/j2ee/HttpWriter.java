/*
 * RecordWriter that sends each flushed batch through a destination object that supplies a ready
 * POST connection, together with whatever address and credentials that object holds. write takes
 * the current buffer, asks the destination for a connection and passes both to HttpPostThread,
 * which builds and posts the XML on its own thread. Only failures to obtain the connection are
 * logged here.
 */
package com.sap.pmi.j2ee;

import com.sap.pmi.Record;
import com.sap.pmi.io.HttpPostThread;
import com.sap.pmi.io.RecordWriter;
import com.sap.pmi.misc.LogManager;
import com.sap.security.core.server.destinations.api.ConfigurationException;
import com.sap.security.core.server.destinations.api.HTTPDestination;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.net.HttpURLConnection;

public class HttpWriter extends RecordWriter {
    private static final Location loc =
            LogManager.getLocation(HttpWriter.class);
    private static final Category cat = LogManager.getCategory();

    private HTTPDestination httpDest = null;

    public HttpWriter(HTTPDestination dest) {
        super();
        httpDest = dest;
    }

    public HttpWriter(HTTPDestination dest, int buffsize) {
        super(buffsize);
        httpDest = dest;
    }

    protected void write() {
        Record[] rec = getRecords();
        // Stays empty when getURLConnection fails, so the logged message then carries no address.
        String url = "";

        try {
            HttpURLConnection conn = httpDest.getURLConnection("POST");
            url = conn.getURL().toString();
            // create and start the writer
            HttpPostThread thread = new HttpPostThread(rec, conn);
            thread.start();
        }
        catch (ConfigurationException e) {
            cat.logThrowableT(Severity.ERROR, loc, 
                              LogManager.getMessage("PMI_SEND_RECORDS_ERROR",
                                                    new Object[] {url, "none"}),
                              e);
        }
    }
}
