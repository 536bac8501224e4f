/*
 * Runs EngineExample on a free loopback port against a fresh record store for each test, and
 * installs SET_A1 over /pmi/config before every test. Records then travel through the pmistore
 * destination built from the pmi.store settings. The tests check stopping, configuration storage,
 * runtime properties, flush notifications and the heartbeat. @After stops whichever engine is
 * current, so a test that restarts it leaves the new one to be stopped there.
 */
package com.sap.pmi.example;

import static com.sap.pmi.example.RecordLines.cond;
import static com.sap.pmi.example.RecordLines.fields;
import static com.sap.pmi.example.RecordLines.http;
import static com.sap.pmi.example.RecordLines.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jdsr.shared.DsrRegistry;
import com.sap.jdsr.shared.ThreadPassportProvider;
import com.sap.pmi.Agent;
import com.sap.pmi.adm.FactoryService;
import com.sap.pmi.j2ee.NotificationHandler;
import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.LogRecord;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EngineTest {

    /**
     * Heartbeat request body posted to /pmi/grmg.
     */
    static final String GRMG = "<scenario name=\"PMI\"><component name=\"pmisrv\"/></scenario>";
    /**
     * One active signature S1 for agent A1 that records only USER.
     */
    static final String SET_A1 = "<PMI><OPCODE>SET</OPCODE><DATA><AGENT><AGENTID>A1</AGENTID><SIGNOBJ><SSPISIOBJX>"
        + "<SIGNATURE>S1</SIGNATURE><FNAME><SPIDFLDNAM>USER</SPIDFLDNAM></FNAME><ACTIVE>X</ACTIVE>"
        + "</SSPISIOBJX></SIGNOBJ></AGENT></DATA></PMI>";

    private RecordLines store;
    private EngineExample engine;

    /**
     * Port 0 lets the system choose a free port, which url() reads back through getPort. A null
     * flush leaves the service's default flush setting.
     */
    private EngineExample start(String flush) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("pmi.port", "0");
        settings.setProperty("pmi.store", store.url());
        settings.setProperty("pmi.store.user", "pmiuser");
        settings.setProperty("pmi.store.password", "secret");
        if (flush != null) settings.setProperty("pmi.flush", flush);
        return new EngineExample(settings);
    }

    private String url(String path) {
        return "http://localhost:" + engine.getPort() + path;
    }

    /**
     * Writes n records with USER=anna and leaves them buffered, without flushing.
     */
    private void writeRecords(int n) {
        ExampleAgent agent = new ExampleAgent("A1");
        agent.setValue("USER", "anna");
        while (n-- > 0) agent.writeRecord();
    }

    @Before
    public void startEngine() throws Exception {
        store = new RecordLines();
        engine = start(null);
        // Element 0 of http's answer is the status code.
        assertEquals("200", http("POST", url("/pmi/config"), SET_A1)[0]);
    }

    @After
    public void stopEngine() throws Exception {
        engine.stop();
        store.store.stop();
    }

    @Test
    public void recordsGoThroughTheDestinationAndStopFlushesThem() throws Exception {
        assertTrue(FactoryService.isEnabled());
        DsrRegistry.getDsrPassportProvider().setDSRPassport(new ThreadPassportProvider.Passport("anna", "TX42"));
        writeRecords(1);
        Agent.flush();
        String line = store.next();
        // Unlike the library-only lines in AgentTest, here nodeID is CLUSTER_ID 4711, user is the
        // destination user pmiuser, and the passport supplies the first field anna and the
        // transaction id TX42.
        assertTrue(line, line.matches("addr=\\S+ nodeID=4711 user=pmiuser rec=anna;A1;S1;0[0-9A-F]+;\\d{14}\\.\\d{7};TX42;USER=anna,"));

        writeRecords(1);
        store.assertNothing();
        // Stopping the service posts the buffered record, disables PMI and makes the heartbeat
        // answer 503.
        engine.service.stop();
        assertNotNull(store.next());
        assertFalse(FactoryService.isEnabled());
        assertTrue(http("POST", url("/pmi/grmg"), GRMG)[1].contains("number=\"503\""));
    }

    @Test
    public void configurationRequestsAreStoredAndAgentsPickThemUp() throws Exception {
        ExampleAgent agent = new ExampleAgent("T1");
        assertEquals(0, agent.getTraceSignatures().length);
        assertTrue(http("GET", url("/pmi/config"), null)[1].contains("<AGENTID>A1</AGENTID>"));
        // Sends an XML declaration with a line break inside it and a non-ASCII condition value.
        // The value must come back unchanged from the stored data and from GET.
        http("POST", url("/pmi/config"), "<?xml version=\"1.0\"\nencoding=\"UTF-8\"?>\n"
            + SET_A1.replace("A1", "A2").replace("<ACTIVE>", "<CONDITION>" + cond("USER", "I", "EQ", "j\u00fcrgen")
            + "</CONDITION><ACTIVE>"));
        assertTrue(FactoryService.getAgentConfigStore().readData().contains("<AGENTID>A2</AGENTID>"));
        assertTrue(FactoryService.getAgentConfigStore().readData().contains("<LOW>j\u00fcrgen</LOW>"));
        assertTrue(http("GET", url("/pmi/config"), null)[1].contains("<LOW>j\u00fcrgen</LOW>"));

        Thread.sleep(10);
        http("POST", url("/pmi/config"), "<PMI><OPCODE>SETTRACE</OPCODE><DATA><AGENT><AGENTID>T1</AGENTID><SIGNOBJ>"
            + "<SSPISIOBJX><SIGNATURE>TS1</SIGNATURE><TRACEFLAGS>4</TRACEFLAGS><NO_OF_REPEATS>2</NO_OF_REPEATS>"
            + "<TIMELIMIT>0</TIMELIMIT></SSPISIOBJX></SIGNOBJ></AGENT></DATA></PMI>");
        // The agent picks up the new SETTRACE configuration without being recreated.
        assertEquals(2, agent.getTraceSignatures()[0].getNoOfRepeats());

        Thread.sleep(10);
        // The write triggers TS1 once, so its stored triggered count becomes 1 and its repeats
        // drop from 2 to 1. GET /pmi/config is expected not to list the trace signature.
        agent.writeRecord();
        assertTrue(FactoryService.getTraceConfigStore().readData().contains("<no_of_triggered_traces>1</no_of_triggered_traces>"));
        assertEquals(1, agent.getTraceSignatures()[0].getNoOfRepeats());
        assertFalse(http("GET", url("/pmi/config"), null)[1].contains("TS1"));
    }

    @Test
    public void runtimePropertiesReachTheWriterAndTheFlushThread() throws Exception {
        Properties props = new Properties();
        props.setProperty("buffersize", "2");
        // A runtime buffersize of 2 makes the third of three writes post the first two, as in
        // AgentTest.
        engine.context.getServiceState().setProperties(props);
        writeRecords(3);
        assertNotNull(store.next());
        assertNotNull(store.next());
        store.assertNothing();

        final List<String> log = new Vector<String>();
        // Captures the clear text of each log message so the rejected flush value can be checked.
        Location.setConsoleFormatter(new Formatter() {
            public String format(LogRecord rec) {
                log.add(rec.getMsgClear());
                return "";
            }
        });
        props.setProperty("flush", "500");
        engine.context.getServiceState().setProperties(props);
        assertTrue(log.toString(), log.contains("auto flush : 500 has been ignored"));

        // Stopping posts the third buffered record. The restart with flush 1000 must then send a
        // single record with no explicit flush, within next()'s 5 s wait.
        engine.stop();
        assertNotNull(store.next());
        engine = start("1000");
        writeRecords(1);
        assertNotNull(store.next());
    }

    @Test
    public void aFlushNotificationFlushesEveryNode() throws Exception {
        writeRecords(1);
        // A notification with value 2 flushes nothing; only MESSAGE_FLUSH makes the buffered
        // record arrive.
        NotificationHandler.get().sendNotification(2);
        store.assertNothing();
        NotificationHandler.get().sendNotification(Agent.MESSAGE_FLUSH);
        assertEquals(set("USER=anna"), fields(store.next()));
    }

    @Test
    public void heartbeatTellsWhetherTheStoreAnswers() throws Exception {
        String answer = http("POST", url("/pmi/grmg"), GRMG)[1];
        // The heartbeat answers 498 for A1 while the store is running and 499 once the store has
        // been stopped.
        assertTrue(answer, answer.contains("number=\"498\" param1=\"A1\""));
        store.store.stop();
        answer = http("POST", url("/pmi/grmg"), GRMG)[1];
        assertTrue(answer, answer.contains("number=\"499\" param1=\"A1\""));
    }
}
