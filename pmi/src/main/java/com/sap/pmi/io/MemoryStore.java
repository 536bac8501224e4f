/*
 * Read-only Store backed by one string in a static field, so every instance serves whatever
 * setData last set. Reading before any setData fails with an IOException, writing always fails,
 * and lastModified always reports 0.
 */
package com.sap.pmi.io;

import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.pmi.misc.Tools;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MemoryStore extends Store {
    private static final Location loc =
            LogManager.getLocation(MemoryStore.class);
    private static final Category cat = LogManager.getCategory();

    private static String data = null;

    public MemoryStore() {
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("No OutputStream support!");
    }

    public InputStream getInputStream() throws IOException {
        if (data == null) {
            throw new IOException("Data not available!");
        }

        // Each call builds a fresh stream over the current string, so a later setData shows up on
        // the next read.
        return new ByteArrayInputStream(Tools.getBytes(data));
    }

    public long lastModified() throws PmiException {
        return 0;
    }

    public static void setData(String sdata) {
        data = sdata;
    }

}
