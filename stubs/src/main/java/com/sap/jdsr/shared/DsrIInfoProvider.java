// Stand-in for the host's passport API: user and transaction of the current request.
package com.sap.jdsr.shared;

public interface DsrIInfoProvider {
    String getUserID();

    String getDSRTransactionID();
}
