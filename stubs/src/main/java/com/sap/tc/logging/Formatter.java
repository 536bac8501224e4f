// Stand-in for the host's logging API: turns a log record into console text.
package com.sap.tc.logging;

public abstract class Formatter {
    public abstract String format(LogRecord rec);
}
