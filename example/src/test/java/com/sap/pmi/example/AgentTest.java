/*
 * Exercises the agent library with no server around it. The class setup points records at a local
 * record store and loads one SET request for agents A1 and C1. Each test writes records through
 * ExampleAgent and then checks the lines that arrive after Agent.flush, a full buffer or a FLUSH
 * request. The store is static and shared by all tests, so the @Before method must empty its queue
 * first.
 */
package com.sap.pmi.example;

import static com.sap.pmi.example.RecordLines.cond;
import static com.sap.pmi.example.RecordLines.fields;
import static com.sap.pmi.example.RecordLines.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.pmi.Agent;
import com.sap.pmi.adm.ConfigRequestHandler;
import com.sap.pmi.adm.FactoryService;
import com.sap.pmi.io.RecordWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AgentTest {

    private static RecordLines store;

    @BeforeClass
    public static void configure() throws Exception {
        store = RecordLines.forLibrary();
        // Every signature declares both USER and ORDER, so each record line carries both fields,
        // and an unset one appears as an empty value.
        String fields = "<FNAME><SPIDFLDNAM>USER</SPIDFLDNAM><SPIDFLDNAM>ORDER</SPIDFLDNAM></FNAME>";
        // A1 has S1 active (X) and S2 inactive (N), so only S1 produces lines. C1 has one active
        // signature whose include and exclude conditions on USER, ORDER and REGION are exercised
        // by conditionsSelectTheCallsThatRecord.
        ConfigRequestHandler.handle("<PMI><OPCODE>SET</OPCODE><DATA>"
            + "<AGENT><AGENTID>A1</AGENTID><SIGNOBJ>"
            + "<SSPISIOBJX><SIGNATURE>S1</SIGNATURE>" + fields + "<ACTIVE>X</ACTIVE></SSPISIOBJX>"
            + "<SSPISIOBJX><SIGNATURE>S2</SIGNATURE>" + fields + "<ACTIVE>N</ACTIVE></SSPISIOBJX>"
            + "</SIGNOBJ></AGENT>"
            + "<AGENT><AGENTID>C1</AGENTID><SIGNOBJ><SSPISIOBJX><SIGNATURE>C</SIGNATURE>" + fields + "<CONDITION>"
            + cond("USER", "I", "EQ", "anna") + cond("USER", "I", "EQ", "bob") + cond("USER", "E", "EQ", "bob")
            + cond("ORDER", "I", "NE", "8") + cond("ORDER", "E", "NE", "7") + cond("REGION", "I", "GT", "x")
            + "</CONDITION><ACTIVE>X</ACTIVE></SSPISIOBJX></SIGNOBJ></AGENT>"
            + "</DATA></PMI>");
    }

    @Before
    public void nothingReceived() {
        // Lines left from an earlier test would otherwise be read by this one's next() calls.
        store.lines.clear();
    }

    @Test
    public void activeSignaturesRecordFieldsAndStatusOnFlush() throws Exception {
        ExampleAgent agent = new ExampleAgent("A1");
        agent.setValue("USER", "anna");
        agent.setStatus(Agent.STATUS_OK);
        agent.writeRecord();
        agent.setValue("USER", "j\u00fcrgen");
        agent.setValue("ORDER", "7");
        agent.setStatus(Agent.STATUS_ERROR);
        agent.writeRecord();
        agent.setStatus(Agent.STATUS_NIL);
        agent.writeRecord();
        // Records are only buffered until a flush, so nothing may arrive within assertNothing's
        // 500 ms wait.
        store.assertNothing();

        Agent.flush();

        String first = store.next();
        // nodeID=null, the all-F transaction id and the 14.7-digit timestamp match what
        // DefaultRuntimeInfo answers. user=tester comes from the connection data set in
        // forLibrary.
        assertTrue(first, first.matches(
            "addr=\\S+ nodeID=null user=tester rec=[^;]*;A1;S1;0[0-9A-F]+;\\d{14}\\.\\d{7};F{32};.*"));
        // STATUS_OK shows as FD=01 and STATUS_ERROR as FD=FF, while STATUS_NIL adds no FD field.
        // USER and ORDER carry over between writes because ExampleAgent keeps its values until
        // they are set again.
        assertEquals(set("USER=anna", "ORDER=", "FD=01"), fields(first));
        assertEquals(set("USER=j\u00fcrgen", "ORDER=7", "FD=FF"), fields(store.next()));
        assertEquals(set("USER=j\u00fcrgen", "ORDER=7"), fields(store.next()));
        store.assertNothing();
    }

    @Test
    public void nothingIsSentWhilePmiIsDisabled() throws Exception {
        ExampleAgent agent = new ExampleAgent("A1");
        agent.setValue("USER", "anna");
        FactoryService.setEnabled(false);
        try {
            agent.writeRecord();
            Agent.flush();
            store.assertNothing();
        } finally {
            FactoryService.setEnabled(true);
        }
        // Records written while PMI was disabled were dropped, not held back, so a flush after
        // re-enabling still sends nothing.
        Agent.flush();
        store.assertNothing();
    }

    @Test
    public void conditionsSelectTheCallsThatRecord() throws Exception {
        ExampleAgent agent = new ExampleAgent("C1");
        String[][] calls = {{"anna", "7", "x"}, {"bob", "7", null}, {"carl", "7", null},
                            {"anna", "8", null}, {"anna", "9", null}, {null, "7", null}};
        for (String[] call : calls) {
            agent.setValue("USER", call[0]);
            agent.setValue("ORDER", call[1]);
            agent.setValue("REGION", call[2]);
            agent.writeRecord();
        }
        Agent.flush();

        // Of the six calls, the test expects only the first (anna/7) and the last (USER unset,
        // ORDER 7) to record. bob is removed by the exclude on bob, carl matches no include on
        // USER, ORDER 8 fails the include NE 8, and ORDER 9 fails the exclude NE 7.
        assertEquals(set("USER=anna", "ORDER=7"), fields(store.next()));
        assertEquals(set("USER=", "ORDER=7"), fields(store.next()));
        store.assertNothing();
    }

    @Test
    public void aFullBufferIsPostedBeforeTheNextRecordAndFlushRequestPostsTheRest() throws Exception {
        ExampleAgent agent = new ExampleAgent("A1");
        agent.setValue("USER", "anna");
        // With room for 2 records, the third write posts the first two before it buffers itself.
        // The remaining record goes out only with the FLUSH request.
        FactoryService.getRecordWriter().setBufferSize(2);
        try {
            agent.writeRecord();
            agent.writeRecord();
            store.assertNothing();
            agent.writeRecord();
            assertNotNull(store.next());
            assertNotNull(store.next());
            store.assertNothing();

            ConfigRequestHandler.handle("<PMI><OPCODE>FLUSH</OPCODE></PMI>");
            assertNotNull(store.next());
        } finally {
            // The record writer is shared, so the default size must be restored even when an
            // assertion fails.
            FactoryService.getRecordWriter().setBufferSize(RecordWriter.BUFFER_DEFAULT_SIZE);
        }
    }
}
