/*
 * Tests ConfigRequestHandler.handle by passing it XML request strings built with the small helpers
 * below, then reading the stored result back through AgentConfiguration. Each test starts with
 * both configuration files under Data deleted, so every read starts from an empty configuration.
 * The tests cover SET, SETACT, DROP, SETTRACE, DROPTRACE and an unknown opcode, and check that a
 * live Agent sees the changes. Stored signatures are compared as sets of short ids built by ids(),
 * so their order in the store does not matter.
 */
package com.sap.pmi.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.pmi.Agent;
import com.sap.pmi.AgentSignature;
import com.sap.pmi.Signature;
import com.sap.pmi.TraceSignature;
import com.sap.pmi.io.MemoryStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class ConfigRequestHandlerTest {

    /**
     * Inserts the opcode and data as they are, with no escaping, so callers pass ready-made XML
     * fragments as data.
     */
    private static String request(String op, String data) {
        return "<PMI><OPCODE>" + op + "</OPCODE><DATA>" + data + "</DATA></PMI>";
    }

    /**
     * The signatures argument is a concatenation of sig() or trace() fragments, so one agent can
     * carry several signatures, as in the DROP test.
     */
    private static String agent(String id, String signatures) {
        return "<AGENT><AGENTID>" + id + "</AGENTID><SIGNOBJ>" + signatures + "</SIGNOBJ></AGENT>";
    }

    /**
     * Builds a signature with the single field USER. The tests pass "X" to mean active, which the
     * assertion after the first SET confirms.
     */
    private static String sig(String id, String active) {
        return "<SSPISIOBJX><SIGNATURE>" + id + "</SIGNATURE><FNAME><SPIDFLDNAM>USER</SPIDFLDNAM></FNAME>"
            + "<ACTIVE>" + active + "</ACTIVE></SSPISIOBJX>";
    }

    /**
     * Trace flags and time limit are fixed; only the repeat count varies, so ids() can tell a
     * replaced trace signature from the old one.
     */
    private static String trace(String id, int repeats) {
        return "<SSPISIOBJX><SIGNATURE>" + id + "</SIGNATURE><TRACEFLAGS>1</TRACEFLAGS><NO_OF_REPEATS>" + repeats
            + "</NO_OF_REPEATS><TIMELIMIT>0</TIMELIMIT></SSPISIOBJX>";
    }

    /** The signature ids of an agent: "id/T" for trace mode, "id/repeats" for trace signatures. */
    private static Set<String> ids(Hashtable conf, String agentid) {
        Set<String> res = new HashSet<String>();
        // The configuration maps agent id to a Signature array. An unknown agent gives null, and
        // the loop condition then yields an empty set.
        Signature[] sigs = (Signature[]) conf.get(agentid);
        for (int i = 0; sigs != null && i < sigs.length; i++) {
            String id = sigs[i].getSignature();
            // For example, S3 after a SETACT with ACTIVE T becomes "S3/T".
            if (sigs[i] instanceof AgentSignature && ((AgentSignature) sigs[i]).isTracemode()) id += "/T";
            // For example, TS1 stored with 5 repeats becomes "TS1/5".
            if (sigs[i] instanceof TraceSignature) id += "/" + ((TraceSignature) sigs[i]).getNoOfRepeats();
            res.add(id);
        }
        return res;
    }

    private static Set<String> set(String... values) {
        Set<String> res = new HashSet<String>();
        Collections.addAll(res, values);
        return res;
    }

    @Before
    public void noStoredConfiguration() {
        // The results of delete are ignored, because a missing file is already the state the tests
        // need.
        new File("Data/pmiconf.xml").delete();
        new File("Data/pmitrcconf.xml").delete();
    }

    @Test
    public void setIsStoredInTheFileAndReadBack() {
        assertTrue(AgentConfiguration.readConfiguration().isEmpty());

        // The non-ASCII character checks that the signature id survives the write to the file and
        // the read back unchanged.
        ConfigRequestHandler.handle(request("SET", agent("A1", sig("S\u00fc1", "X"))));

        assertTrue(new File("Data/pmiconf.xml").length() > 0);
        AgentSignature[] sigs = (AgentSignature[]) AgentConfiguration.readConfiguration().get("A1");
        assertEquals(1, sigs.length);
        assertEquals("S\u00fc1", sigs[0].getSignature());
        // The field name comes from the FNAME/SPIDFLDNAM element that sig() writes.
        assertEquals("USER", sigs[0].getFields()[0]);
        assertTrue(sigs[0].isActive());
    }

    @Test
    public void setAppendsOrReplacesAgentsAndSetactChangesActive() throws Exception {
        ConfigRequestHandler.handle(request("SET", agent("A1", sig("S1", "X"))));
        ConfigRequestHandler.handle(request("SET", agent("A2", sig("S2", "X"))));
        // A second SET for A1 replaces its signatures (S1 is gone at the next check) and leaves A2
        // untouched.
        ConfigRequestHandler.handle(request("SET", agent("A1", sig("S3", "X"))));
        // SETACT names only the signature, not the agent. ACTIVE T puts S3 into trace mode, which
        // is why the expected id is "S3/T".
        ConfigRequestHandler.handle(request("SETACT", "<SSPIAGSTAT><SIGNATURE>S3</SIGNATURE><ACTIVE>T</ACTIVE></SSPIAGSTAT>"));

        Hashtable conf = AgentConfiguration.readConfiguration();
        assertEquals(set("S3/T"), ids(conf, "A1"));
        assertEquals(set("S2"), ids(conf, "A2"));

        // An empty ACTIVE turns the signature off, and "X" at the next step turns it back on.
        ConfigRequestHandler.handle(request("SETACT", "<SSPIAGSTAT><SIGNATURE>S2</SIGNATURE><ACTIVE></ACTIVE></SSPIAGSTAT>"));
        assertFalse(((AgentSignature[]) AgentConfiguration.readConfiguration().get("A2"))[0].isActive());
        ConfigRequestHandler.handle(request("SETACT", "<SSPIAGSTAT><SIGNATURE>S2</SIGNATURE><ACTIVE>X</ACTIVE></SSPIAGSTAT>"));
        assertTrue(((AgentSignature[]) AgentConfiguration.readConfiguration().get("A2"))[0].isActive());

        // The file is compared byte for byte, decoded as UTF-8 text, to show that an unknown
        // opcode writes nothing.
        byte[] before = Files.readAllBytes(Paths.get("Data/pmiconf.xml"));
        ConfigRequestHandler.handle(request("NOPE", agent("A3", sig("S4", "X"))));
        assertEquals(new String(before, "UTF-8"), new String(Files.readAllBytes(Paths.get("Data/pmiconf.xml")), "UTF-8"));
    }

    @Test
    public void dropRemovesSignaturesAndAgentsLeftWithout() throws Exception {
        // A single SET request can carry several agents.
        ConfigRequestHandler.handle(request("SET", agent("A1", sig("S1", "X") + sig("S2", "X")) + agent("A2", sig("S3", "X"))));
        ConfigRequestHandler.handle(request("DROP", "<SIGNATURE>S1</SIGNATURE><SIGNATURE>S3</SIGNATURE>"));

        Hashtable conf = AgentConfiguration.readConfiguration();
        assertEquals(set("S2"), ids(conf, "A1"));
        // A2 lost its only signature, so the agent itself is removed, both from the map and from
        // the file text.
        assertFalse(conf.containsKey("A2"));
        assertTrue(new String(Files.readAllBytes(Paths.get("Data/pmiconf.xml")), "UTF-8").indexOf("A2") < 0);

        // A DROP with no DATA element empties the whole configuration, including S2, which the
        // earlier DROP kept.
        ConfigRequestHandler.handle("<PMI><OPCODE>DROP</OPCODE></PMI>");
        assertTrue(AgentConfiguration.readConfiguration().isEmpty());
    }

    @Test
    public void traceRequestsMergeAndDropTraceSignatures() {
        ConfigRequestHandler.handle(request("SETTRACE", agent("T1", trace("TS1", 1))));
        ConfigRequestHandler.handle(request("SETTRACE", agent("T1", trace("TS2", 2))));
        // SETTRACE merges by signature id within an agent: TS1 is replaced (1 becomes 5) and TS2
        // is kept. Compare SET, which replaces the agent's whole list.
        ConfigRequestHandler.handle(request("SETTRACE", agent("T1", trace("TS1", 5))));
        assertEquals(set("TS1/5", "TS2/2"), ids(AgentConfiguration.readTraceConfiguration(), "T1"));
        ConfigRequestHandler.handle(request("SETTRACE", agent("T2", trace("TS3", 1))));
        // T1 is named again with only TS2, yet TS1/5 remains, so the merge holds per signature
        // across agents in one request.
        ConfigRequestHandler.handle(request("SETTRACE", agent("T1", trace("TS2", 3)) + agent("T2", trace("TS3", 4))));
        assertEquals(set("TS1/5", "TS2/3"), ids(AgentConfiguration.readTraceConfiguration(), "T1"));
        assertEquals(set("TS3/4"), ids(AgentConfiguration.readTraceConfiguration(), "T2"));

        ConfigRequestHandler.handle(request("DROPTRACE", "<SIGNATURE>TS2</SIGNATURE>"));
        assertEquals(set("TS1/5"), ids(AgentConfiguration.readTraceConfiguration(), "T1"));
        // Trace requests write only the trace configuration, so the agent configuration stays
        // empty.
        assertTrue(AgentConfiguration.readConfiguration().isEmpty());
    }

    @Test
    public void agentsSeeTheChangedConfiguration() throws Exception {
        // Connection data in the url;user;password form, which ConnectionDataTest treats as valid.
        MemoryStore.setData("http://localhost:1/;user;password");
        // An agent whose getValue returns null for every field. It is created before any
        // configuration exists.
        Agent agent = new Agent("A1") {
            protected String getValue(String field) { return null; }
        };
        Thread.sleep(10);
        ConfigRequestHandler.handle(request("SET", agent("A1", sig("S1", "X"))));
        // The agent created earlier reports the signature set afterwards, without being recreated.
        assertEquals("S1", agent.getSignatures()[0].getSignature());
        // getAgentIds gives an Enumeration; it is turned into a set so the order does not matter.
        assertEquals(set("A1"), new HashSet(Collections.list(Agent.getAgentIds())));

        Thread.sleep(10);
        ConfigRequestHandler.handle(request("SET", agent("A2", sig("S2", "X"))));
        Thread.sleep(10);
        ConfigRequestHandler.handle(request("DROP", "<SIGNATURE>S1</SIGNATURE>"));
        // After its last signature is dropped, the agent reports an empty array, not null.
        assertEquals(0, agent.getSignatures().length);
        // A1 no longer appears among the agent ids even though its Agent object still exists.
        assertEquals(set("A2"), new HashSet(Collections.list(Agent.getAgentIds())));
    }
}
