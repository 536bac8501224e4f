// Stand-in for the engine's configuration manager: configurations are paths such as "pmi/agentconf"
// holding named files, kept in memory for the life of the process and shared by all handlers.
// A commit tells the listeners of each path that this handler changed.
package com.sap.engine.frame.core.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationHandler {
    private static final Map<String, Map<String, byte[]>> tree = new HashMap<String, Map<String, byte[]>>();
    private static final List<Object[]> listeners = new ArrayList<Object[]>();

    private final Set<String> changed = new HashSet<String>();

    public void addConfigurationChangedListener(ConfigurationChangedListener l, String path) throws ConfigurationException {
        synchronized (tree) {
            listeners.add(new Object[] {l, path});
        }
    }

    public void removeConfigurationChangedListener(ConfigurationChangedListener l, String path) {
        synchronized (tree) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Object[] entry = listeners.get(i);
                if (entry[0] == l && entry[1].equals(path)) listeners.remove(i);
            }
        }
    }

    /**
     * The mode is ignored in this stub, so nothing is locked, whereas the engine's configuration
     * manager opens by access mode and locks accordingly.
     */
    public Configuration openConfiguration(String path, int mode) throws ConfigurationException {
        files(path);
        return new Configuration(this, path, null);
    }

    public Configuration createRootConfiguration(String name) throws ConfigurationException {
        create(name);
        return new Configuration(this, name, null);
    }

    /**
     * Changes already sit in the shared tree before this call; here commit only notifies
     * listeners, while the engine's manager makes changes visible to others only on commit.
     */
    public void commit() throws ConfigurationException {
        List<ConfigurationChangedListener> told = new ArrayList<ConfigurationChangedListener>();
        synchronized (tree) {
            for (String path : changed) {
                for (Object[] entry : listeners) {
                    if (path.equals(entry[1]) || path.startsWith(entry[1] + "/")) told.add((ConfigurationChangedListener) entry[0]);
                }
            }
            changed.clear();
        }
        for (ConfigurationChangedListener l : told) l.configurationChanged(new ChangeEvent());
    }

    /** Configurations hold no resources here, so there is nothing to close. */
    public void closeAllConfigurations() throws ConfigurationException {
    }

    Map<String, byte[]> files(String path) throws NameNotFoundException {
        synchronized (tree) {
            Map<String, byte[]> files = tree.get(path);
            if (files == null) throw new NameNotFoundException("No configuration " + path);
            return files;
        }
    }

    byte[] file(String path, String name) throws NameNotFoundException {
        synchronized (tree) {
            return files(path).get(name);
        }
    }

    void create(String path) throws ConfigurationException {
        synchronized (tree) {
            if (tree.containsKey(path)) throw new ConfigurationException("Configuration " + path + " exists already");
            tree.put(path, new HashMap<String, byte[]>());
        }
    }

    void update(String path, String name, byte[] content) {
        synchronized (tree) {
            tree.get(path).put(name, content);
            changed.add(path);
        }
    }
}
