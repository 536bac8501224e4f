// Stand-in for the monitoring heartbeat API: one message of a component, its nine parameters
// written as attributes.
package com.sap.util.monitor.grmg;

import org.w3c.dom.Element;

public class GrmgMessage {
    private static final String[] NAMES = {"status", "severity", "area", "number", "param1", "param2", "param3", "param4", "text"};
    private final Element element;

    GrmgMessage(Element element) {
        this.element = element;
    }

    public void setMessageParameters(String status, String severity, String area, String number,
                                     String param1, String param2, String param3, String param4, String text) {
        String[] values = {status, severity, area, number, param1, param2, param3, param4, text};
        for (int i = 0; i < NAMES.length; i++) element.setAttribute(NAMES[i], values[i] == null ? "" : values[i]);
    }
}
