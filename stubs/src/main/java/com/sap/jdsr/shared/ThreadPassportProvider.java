// Stand-in for the engine's passport providers: one passport per thread, which carries the user,
// a transaction id and the trace flags of the request that thread serves.
package com.sap.jdsr.shared;

import com.sap.jdsr.writer.DsrIPassport;

import java.util.UUID;

public class ThreadPassportProvider implements DsrIPassportProvider, DsrIInfoProvider {
    private final ThreadLocal<DsrIPassport> passports = new ThreadLocal<DsrIPassport>() {
        protected DsrIPassport initialValue() {
            return new Passport(System.getProperty("user.name"), UUID.randomUUID().toString().replace("-", "").toUpperCase());
        }
    };

    public DsrIPassport getDSRPassport() { return passports.get(); }
    public void setDSRPassport(DsrIPassport passport) { passports.set(passport); }
    public String getUserID() { return ((Passport) passports.get()).user; }
    public String getDSRTransactionID() { return ((Passport) passports.get()).transactionId; }

    public static class Passport implements DsrIPassport {
        private final String user;
        private final String transactionId;
        private int traceFlag = 0;

        public Passport(String user, String transactionId) {
            this.user = user;
            this.transactionId = transactionId;
        }

        public int getTraceFlag() { return traceFlag; }
        public void setTraceFlag(int flags) { traceFlag = flags; }
    }
}
