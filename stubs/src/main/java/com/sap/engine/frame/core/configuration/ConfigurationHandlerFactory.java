// Stand-in for the engine's configuration manager API.
package com.sap.engine.frame.core.configuration;

public class ConfigurationHandlerFactory {
    public ConfigurationHandler getConfigurationHandler() throws ConfigurationException {
        return new ConfigurationHandler();
    }
}
