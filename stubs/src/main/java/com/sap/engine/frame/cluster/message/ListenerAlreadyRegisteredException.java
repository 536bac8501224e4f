// Stand-in for the engine's cluster messaging API.
package com.sap.engine.frame.cluster.message;

import com.sap.engine.frame.cluster.ClusterException;

public class ListenerAlreadyRegisteredException extends ClusterException {
    public ListenerAlreadyRegisteredException(String msg) {
        super(msg);
    }
}
