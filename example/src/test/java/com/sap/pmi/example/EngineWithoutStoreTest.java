/*
 * Starts EngineExample with no pmi.store, so no pmistore destination is registered. A
 * configuration POST then leaves PMI disabled with no record writer, a record write still returns
 * normally, and the heartbeat answers 507 for A1.
 */
package com.sap.pmi.example;

import static com.sap.pmi.example.RecordLines.http;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.pmi.adm.FactoryService;

import java.util.Properties;

import org.junit.Test;

public class EngineWithoutStoreTest {

    @Test
    public void withoutDestinationPmiStaysDisabled() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("pmi.port", "0");
        EngineExample engine = new EngineExample(settings);
        try {
            String url = "http://localhost:" + engine.getPort();
            http("POST", url + "/pmi/config", EngineTest.SET_A1);
            assertFalse(FactoryService.isEnabled());
            assertNull(FactoryService.getRecordWriter());
            new ExampleAgent("A1").writeRecord();
            String answer = http("POST", url + "/pmi/grmg", EngineTest.GRMG)[1];
            assertTrue(answer, answer.contains("number=\"507\" param1=\"A1\""));
        } finally {
            // Stops the engine even when an assertion fails, so the Jetty server and the service
            // do not stay running.
            engine.stop();
        }
    }
}
