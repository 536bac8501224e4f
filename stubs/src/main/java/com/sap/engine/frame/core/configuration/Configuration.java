// Stand-in for the engine's configuration manager: one configuration path and its files.
package com.sap.engine.frame.core.configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Configuration {
    private final ConfigurationHandler handler;
    private final String path;
    private final Configuration root;

    Configuration(ConfigurationHandler handler, String path, Configuration root) {
        this.handler = handler;
        this.path = path;
        this.root = root == null ? this : root;
    }

    public InputStream getFile(String name) throws ConfigurationException {
        byte[] content = handler.file(path, name);
        if (content == null) throw new NameNotFoundException("No file " + name + " in " + path);
        return new ByteArrayInputStream(content);
    }

    public void updateFileAsStream(String name, InputStream in, boolean create) throws ConfigurationException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            throw new ConfigurationException(e.toString());
        }
        handler.update(path, name, out.toByteArray());
    }

    public Configuration createSubConfiguration(String name) throws ConfigurationException {
        handler.create(path + "/" + name);
        return new Configuration(handler, path + "/" + name, root);
    }

    public Configuration getOpenRoot() {
        return root;
    }

    /** Nothing to release in memory. */
    public void close() throws ConfigurationException {
    }
}
