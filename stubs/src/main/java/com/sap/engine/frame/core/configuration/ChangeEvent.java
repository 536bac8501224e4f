// Stand-in for the engine's configuration manager API: a committed change; its listener reads
// nothing from it.
package com.sap.engine.frame.core.configuration;

public class ChangeEvent {
}
