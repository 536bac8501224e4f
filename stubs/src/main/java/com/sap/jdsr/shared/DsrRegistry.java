// Stand-in for the host's passport API: the providers the host registered, null until then.
package com.sap.jdsr.shared;

public class DsrRegistry {
    private static volatile DsrIPassportProvider passportProvider = null;
    private static volatile DsrIInfoProvider infoProvider = null;

    public static DsrIPassportProvider getDsrPassportProvider() { return passportProvider; }
    public static DsrIInfoProvider getDsrInfoProvider() { return infoProvider; }

    /** Host: registers the providers. */
    public static void register(DsrIPassportProvider passports, DsrIInfoProvider info) {
        passportProvider = passports;
        infoProvider = info;
    }
}
