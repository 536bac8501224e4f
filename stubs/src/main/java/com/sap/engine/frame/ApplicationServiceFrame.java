// Stand-in for the engine's service API: what the engine starts and stops.
package com.sap.engine.frame;

public interface ApplicationServiceFrame {
    void start(ApplicationServiceContext serviceContext) throws ServiceException;

    void stop() throws ServiceRuntimeException;
}
