// Stand-in for the host's logging API: severity levels.
package com.sap.tc.logging;

/**
 * toString names the highest level a value reaches, else Debug.
 */
public class Severity {
    public static final int DEBUG = 100;
    public static final int PATH = 200;
    public static final int INFO = 300;
    public static final int WARNING = 400;
    public static final int ERROR = 500;

    public static String toString(int severity) {
        if (severity >= ERROR) return "Error";
        if (severity >= WARNING) return "Warning";
        if (severity >= INFO) return "Info";
        if (severity >= PATH) return "Path";
        return "Debug";
    }
}
