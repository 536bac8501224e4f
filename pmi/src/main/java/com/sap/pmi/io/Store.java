/*
 * Base class for configuration storage that turns a subclass's byte streams into strings. readData
 * drains getInputStream and decodes it with Tools.getString. writeData encodes with
 * Tools.getBytes, then writes, flushes and closes getOutputStream. I/O errors in either method are
 * rethrown as PmiException with a localized message. Subclasses supply the streams and a
 * modification time, and the traceConfig flag is only stored here for subclasses to pick which
 * data they serve.
 */
package com.sap.pmi.io;

import com.sap.localization.LocalizableText;
import com.sap.localization.LocalizableTextFormatter;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.pmi.misc.PmiResourceAccessor;
import com.sap.pmi.misc.Tools;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Store {
    private static final Location loc = LogManager.getLocation(Store.class);
    private static final Category cat = LogManager.getCategory();

    private boolean traceConfig;

    public Store() {
    }

    public String readData() throws PmiException {
        StringBuffer sb = new StringBuffer(256);

        try {
            InputStream is = getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
            int b;
            // Reads one byte at a time into a buffer that starts at 256 bytes and grows as needed.
            while (-1 != (b = is.read())) {
                bytes.write(b);
            }
            is.close();
            sb.append(Tools.getString(bytes.toByteArray()));
        } catch (IOException e) {
            LocalizableText msg = 
                new LocalizableTextFormatter(new PmiResourceAccessor(), 
                                             "PMI_READDATA_ERROR");
            throw new PmiException(loc, e, msg);
        }

        if (sb.length() == 0)
            return "";

        return sb.toString();
    }

    public void writeData(String dat) throws PmiException {
        try {
            OutputStream os = getOutputStream();
            os.write(Tools.getBytes(dat));
            // With ConfigOutputStream the flush is what actually stores the bytes; closing a
            // ByteArrayOutputStream has no effect.
            os.flush();
            os.close();
        } catch (IOException e) {
            LocalizableText msg = 
                new LocalizableTextFormatter(new PmiResourceAccessor(), 
                                             "PMI_WRITEDATA_ERROR");
            throw new PmiException(loc, e, msg);
        }
    }

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract long lastModified() throws PmiException;

    public void setTraceConfig(boolean traceConfig) {
        this.traceConfig = traceConfig;
    }

    public boolean isTraceConfig() {
        return traceConfig;
    }

}
