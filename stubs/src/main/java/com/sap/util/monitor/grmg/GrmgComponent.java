// Stand-in for the monitoring heartbeat API: one component of a scenario, with the host that
// answered for it and its messages.
package com.sap.util.monitor.grmg;

import org.w3c.dom.Element;

public class GrmgComponent {
    private final Element element;

    GrmgComponent(Element element) {
        this.element = element;
    }

    public void setHost(String host) {
        element.setAttribute("host", host);
    }

    public GrmgMessage addMessage() {
        Element m = element.getOwnerDocument().createElement("message");
        element.appendChild(m);
        return new GrmgMessage(m);
    }
}
