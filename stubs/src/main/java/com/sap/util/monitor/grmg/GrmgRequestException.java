// Stand-in for the monitoring heartbeat API: a request that is not a scenario.
package com.sap.util.monitor.grmg;

public class GrmgRequestException extends Exception {
    public GrmgRequestException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
