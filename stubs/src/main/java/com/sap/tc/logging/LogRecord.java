// Stand-in for the host's logging API: one message as a formatter sees it.
package com.sap.tc.logging;

public class LogRecord {
    private final int severity;
    private final String location;
    private final String msg;

    public LogRecord(int severity, String location, String msg) {
        this.severity = severity;
        this.location = location;
        this.msg = msg;
    }

    public int getSeverity() { return severity; }
    public String getLocation() { return location; }
    public String getMsgClear() { return msg; }
}
