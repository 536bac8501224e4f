// Stand-in for the engine's configuration manager API.
package com.sap.engine.frame.core.configuration;

public class ConfigurationLockedException extends ConfigurationException {
    public ConfigurationLockedException(String msg) {
        super(msg);
    }
}
