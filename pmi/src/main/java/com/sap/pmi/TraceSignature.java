/*
 * Holds a trace signature: the id and conditions go to the Signature superclass, while trace
 * flags, repeat count and time limit are set once by the constructor and only read afterwards.
 */
package com.sap.pmi;

public class TraceSignature extends Signature {
    private int traceflags;
    private int noOfRepeats;
    private String timelimit;

    public TraceSignature(String sig, Condition con[], int traceflags, int noOfRepeats, String timelimit) {
        super(sig, con);
        this.traceflags = traceflags;
        this.noOfRepeats = noOfRepeats;
        this.timelimit = timelimit;
    }

    public int getTraceflags() {
        return traceflags;
    }

    public int getNoOfRepeats() {
        return noOfRepeats;
    }

    public String getTimelimit() {
        return timelimit;
    }
}
