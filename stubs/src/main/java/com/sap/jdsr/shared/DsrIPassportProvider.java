// Stand-in for the host's passport API.
package com.sap.jdsr.shared;

import com.sap.jdsr.writer.DsrIPassport;

public interface DsrIPassportProvider {
    DsrIPassport getDSRPassport();

    void setDSRPassport(DsrIPassport passport);
}
