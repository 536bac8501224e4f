// Stand-in for the engine's configuration manager API: a committed change below a path.
package com.sap.engine.frame.core.configuration;

public class ChangeEvent {
    private final String path;

    public ChangeEvent(String path) {
        this.path = path;
    }
}
