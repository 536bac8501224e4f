// Stand-in for the engine's cluster API.
package com.sap.engine.frame.cluster;

public class ClusterException extends Exception {
    public ClusterException(String msg) {
        super(msg);
    }
}
