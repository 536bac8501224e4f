// Stand-in for the engine's destination service API.
package com.sap.security.core.server.destinations.api;

public class ConfigurationException extends Exception {
    public ConfigurationException(String msg) {
        super(msg);
    }
}
