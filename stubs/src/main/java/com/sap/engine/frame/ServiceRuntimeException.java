// Stand-in for the engine's service API.
package com.sap.engine.frame;

public class ServiceRuntimeException extends RuntimeException {
}
