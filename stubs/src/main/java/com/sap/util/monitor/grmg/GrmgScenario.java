// Stand-in for the monitoring heartbeat API: the scenario of a request, answered in place.
package com.sap.util.monitor.grmg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GrmgScenario {
    final Document doc;

    GrmgScenario(Document doc) {
        this.doc = doc;
    }

    /** The component of that name, null when the scenario has none. */
    public GrmgComponent getComponentByName(String name) {
        NodeList nl = doc.getElementsByTagName("component");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            if (name.equals(e.getAttribute("name"))) return new GrmgComponent(e);
        }
        return null;
    }
}
