// Stand-in for the engine's cluster messaging API, for a cluster of one node: a message to all
// nodes (-1) or to this node reaches the listener registered here.
package com.sap.engine.frame.cluster.message;

import com.sap.engine.frame.cluster.ClusterException;

public class MessageContext {
    private final int clusterId;
    private MessageListener listener = null;

    public MessageContext(int clusterId) {
        this.clusterId = clusterId;
    }

    public synchronized void registerListener(MessageListener l) throws ListenerAlreadyRegisteredException {
        if (listener != null) throw new ListenerAlreadyRegisteredException("A listener is registered already");
        listener = l;
    }

    public synchronized void unregisterListener() {
        listener = null;
    }

    public void send(int receiver, byte type, int messageType, byte[] body, int offset, int length) throws ClusterException {
        if (receiver != -1 && receiver != clusterId) throw new ClusterException("No cluster node " + receiver);
        MessageListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) l.receive(clusterId, messageType, body, offset, length);
    }
}
