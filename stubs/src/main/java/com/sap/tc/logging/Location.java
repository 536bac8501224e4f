// Stand-in for the host's logging API: a named trace location. Every message at or above the
// console severity (Info by default) is written to standard error through the console formatter.
package com.sap.tc.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Location {
    private static volatile Formatter formatter = new Formatter() {
        public String format(LogRecord rec) {
            return Severity.toString(rec.getSeverity()) + "> " + rec.getLocation() + ": " + rec.getMsgClear() + "\n";
        }
    };
    private static volatile int threshold = Severity.INFO;

    private final String name;

    private Location(String name) {
        this.name = name;
    }

    public static Location getLocation(String name) {
        return new Location(name);
    }

    public static Location getLocation(Class cls) {
        return new Location(cls.getName());
    }

    /** Host setting: the formatter of the console log. */
    public static void setConsoleFormatter(Formatter f) {
        formatter = f;
    }

    /** Host setting: the lowest severity the console log writes. */
    public static void setConsoleSeverity(int severity) {
        threshold = severity;
    }

    static void log(int severity, Location loc, String msg, Throwable t) {
        if (severity < threshold) return;
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            msg = msg + "\n" + sw.toString().trim();
        }
        System.err.print(formatter.format(new LogRecord(severity, loc.name, msg)));
    }

    public void entering(String method) { log(Severity.PATH, this, "Entering " + method, null); }
    public void exiting(String method) { log(Severity.PATH, this, "Exiting " + method, null); }
    public void pathT(String msg) { log(Severity.PATH, this, msg, null); }
    public void debugT(String msg) { log(Severity.DEBUG, this, msg, null); }
    public void infoT(String msg) { log(Severity.INFO, this, msg, null); }
    public void errorT(String msg) { log(Severity.ERROR, this, msg, null); }

    public void traceThrowableT(int severity, String msg, Throwable t) {
        log(severity, this, msg, t);
    }
}
