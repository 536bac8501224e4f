// Stand-in for the monitoring heartbeat API: reads a heartbeat request, a scenario with named
// components: <scenario name="PMI"><component name="pmisrv"/></scenario>
package com.sap.util.monitor.grmg;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class GrmgRequest {
    private final GrmgScenario scenario;

    public GrmgRequest(InputStream in) throws GrmgRequestException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new GrmgRequestException("Unreadable heartbeat request", e);
        }
        if (!"scenario".equals(doc.getDocumentElement().getTagName())) {
            throw new GrmgRequestException("The heartbeat request is no scenario", null);
        }
        scenario = new GrmgScenario(doc);
    }

    public GrmgScenario getScenario() {
        return scenario;
    }
}
