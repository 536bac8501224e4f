/*
 * Runtime information for the application server. User name and transaction ID take the values of
 * the registered DsrIInfoProvider and fall back to the inherited defaults when none is registered.
 * The node ID is the cluster ID of the current participant, computed on first use and cached.
 */
package com.sap.pmi.j2ee;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.jdsr.shared.DsrIInfoProvider;
import com.sap.jdsr.shared.DsrRegistry;
import com.sap.pmi.misc.DefaultRuntimeInfo;
import com.sap.pmi.misc.LogManager;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

public class J2eeRuntimeInfo extends DefaultRuntimeInfo {
    private static final Location loc =
            LogManager.getLocation(J2eeRuntimeInfo.class);
    private static final Category cat = LogManager.getCategory();

    private static final String PREV_INST_ID = "prevInstId";
    private ApplicationServiceContext sc = null;

    private String nodeID = null;

    public J2eeRuntimeInfo(ApplicationServiceContext sc) {
        super();
        this.sc = sc;
    }

    public String getUserName() {
        String uid = super.getUserName();
        // The provider is looked up on every call, so one registered later is picked up from then
        // on.
        DsrIInfoProvider dsrInfoProvider = DsrRegistry.getDsrInfoProvider();
        if (dsrInfoProvider != null) {
            uid = dsrInfoProvider.getUserID();
        }

        return uid;
    }

    public String getTransactionId() {
        String tid = super.getTransactionId();
        DsrIInfoProvider dsrInfoProvider = DsrRegistry.getDsrInfoProvider();
        if (dsrInfoProvider != null) {
            tid = dsrInfoProvider.getDSRTransactionID();
        }
        return tid;
    }

    public String getNodeID() {
        // The cluster ID is read once and cached as text; for example, ID 1234 is returned as
        // "1234" on every later call.
        if (this.nodeID == null) {
            int nodeID = 
                sc.getClusterContext().getClusterMonitor().getCurrentParticipant().getClusterId();
            this.nodeID = String.valueOf(nodeID);
        }
        return this.nodeID;
    }
}
