// Stand-in for the monitoring heartbeat API: the answered scenario as XML.
package com.sap.util.monitor.grmg;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * getOutput writes the scenario's whole DOM as XML, wrapping failures in IllegalStateException.
 */
public class GrmgResponse {
    private final GrmgScenario scenario;

    public GrmgResponse(GrmgScenario scenario) {
        this.scenario = scenario;
    }

    public ByteArrayOutputStream getOutput() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(scenario.doc), new StreamResult(out));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write the heartbeat response", e);
        }
        return out;
    }
}
