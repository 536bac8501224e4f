package com.sap.pmi.io;

import com.sap.pmi.misc.PmiException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Store on one file. A file that does not exist yet reads as empty content; writing creates it
 * together with its folders.
 */
public class FileStore extends Store {

    private File file = null;

    public FileStore(String path) throws IOException {
        file = new File(path).getCanonicalFile();
    }

    public OutputStream getOutputStream() throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder " + dir);
        }
        return new FileOutputStream(file);
    }

    public InputStream getInputStream() throws IOException {
        if (!file.exists()) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return new FileInputStream(file);
    }

    /**
     * The file's modification time, 0 while it does not exist.
     */
    public long lastModified() throws PmiException {
        return file.lastModified();
    }
}
