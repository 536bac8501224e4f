package com.sap.pmi.misc;

import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.LogRecord;
import com.sap.tc.logging.Severity;

/**
 * Formats log records as single console lines.
 */
public class ConsoleFormatter extends Formatter {
  /**
   * Returns "severity> location: message" followed by a line break.
   */
  public String format(LogRecord rec) {       
    // 80 is only the starting capacity; longer lines grow the buffer.
    StringBuffer buff = new StringBuffer(80);
    buff.append(Severity.toString(rec.getSeverity()));
    buff.append("> ");
    buff.append(rec.getLocation());
    buff.append(": ");
    buff.append(rec.getMsgClear());
    // Always a bare '\n', whatever the platform's line separator.
    buff.append('\n');
    return buff.toString();
  }
}
