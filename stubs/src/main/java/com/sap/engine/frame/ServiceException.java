// Stand-in for the engine's service API.
package com.sap.engine.frame;

public class ServiceException extends Exception {
}
