// Stand-in for the host's logging API: a log category; messages go to the same console log as
// the locations, under the name of the location passed.
package com.sap.tc.logging;

public class Category {
    public static final Category SYS_SERVER = new Category();

    public void logThrowableT(int severity, Location loc, String msg, Throwable t) {
        Location.log(severity, loc, msg, t);
    }

    public void errorT(Location loc, String msg) {
        Location.log(Severity.ERROR, loc, msg, null);
    }

    public void warningT(Location loc, String msg) {
        Location.log(Severity.WARNING, loc, msg, null);
    }
}
