// Stand-in for the engine's destination service API.
package com.sap.security.core.server.destinations.api;

public class DestinationException extends Exception {
    public DestinationException(String msg) {
        super(msg);
    }
}
