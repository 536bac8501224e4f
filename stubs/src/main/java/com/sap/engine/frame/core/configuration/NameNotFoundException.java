// Stand-in for the engine's configuration manager API.
package com.sap.engine.frame.core.configuration;

public class NameNotFoundException extends ConfigurationException {
    public NameNotFoundException(String msg) {
        super(msg);
    }
}
