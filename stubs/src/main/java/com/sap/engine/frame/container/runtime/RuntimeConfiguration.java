// Stand-in for the engine's service API: told when the host changes the service's properties.
package com.sap.engine.frame.container.runtime;

import com.sap.engine.frame.ServiceException;

import java.util.Properties;

public abstract class RuntimeConfiguration {
    public abstract void updateProperties(Properties properties) throws ServiceException;
}
