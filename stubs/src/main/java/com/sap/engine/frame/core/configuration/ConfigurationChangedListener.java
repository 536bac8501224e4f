// Stand-in for the engine's configuration manager API.
package com.sap.engine.frame.core.configuration;

public interface ConfigurationChangedListener {
    void configurationChanged(ChangeEvent event);
}
