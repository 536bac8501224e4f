// Stand-in for the host's passport API: the trace flags that travel with a request.
package com.sap.jdsr.writer;

public interface DsrIPassport {
    int getTraceFlag();

    void setTraceFlag(int flags);
}
