// Stand-in for the engine's cluster API: a cluster of one node, this machine.
package com.sap.engine.frame.cluster;

import com.sap.engine.frame.cluster.message.MessageContext;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ClusterContext {
    private final MessageContext messages;
    private final ClusterMonitor monitor;

    public ClusterContext(int clusterId) {
        messages = new MessageContext(clusterId);
        monitor = new ClusterMonitor(new ClusterElement(clusterId));
    }

    public MessageContext getMessageContext() { return messages; }
    public ClusterMonitor getClusterMonitor() { return monitor; }

    public static class ClusterMonitor {
        private final ClusterElement current;

        ClusterMonitor(ClusterElement current) {
            this.current = current;
        }

        public ClusterElement getCurrentParticipant() { return current; }
    }

    public static class ClusterElement {
        private final int clusterId;

        ClusterElement(int clusterId) {
            this.clusterId = clusterId;
        }

        public int getClusterId() { return clusterId; }

        /**
         * This stub answers this machine's address, or loopback when it can't be resolved; the
         * engine answers the address of the participant's own node.
         */
        public InetAddress getAddress() {
            try {
                return InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                return InetAddress.getLoopbackAddress();
            }
        }
    }
}
