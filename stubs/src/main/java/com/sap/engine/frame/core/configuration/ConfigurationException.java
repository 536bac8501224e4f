// Stand-in for the engine's configuration manager API.
package com.sap.engine.frame.core.configuration;

public class ConfigurationException extends Exception {
    public ConfigurationException(String msg) {
        super(msg);
    }
}
