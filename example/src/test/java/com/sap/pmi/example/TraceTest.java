/*
 * Tests trace signatures and the tracemode signature with the agent library on its own and a
 * registered passport provider. Agent T1 gets four trace signatures, each testing one rule: a
 * condition, exhausted repeats, an expired time limit, no limit. Agent T2 gets one signature with
 * ACTIVE T. Each run happens on a new thread, so its trace flags and passport start fresh.
 */
package com.sap.pmi.example;

import static com.sap.pmi.example.RecordLines.cond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.engine.services.apptracing.session.activity.ActivityManager;
import com.sap.jdsr.shared.DsrRegistry;
import com.sap.jdsr.shared.ThreadPassportProvider;
import com.sap.pmi.Agent;
import com.sap.pmi.TraceSignature;
import com.sap.pmi.adm.AgentConfiguration;
import com.sap.pmi.adm.ConfigRequestHandler;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class TraceTest {

    private static RecordLines store;
    private static ThreadPassportProvider passports = new ThreadPassportProvider();

    /**
     * Builds one trace signature. A timelimit of "0" means no limit, and otherwise it is a
     * 14-digit time.
     */
    private static String trace(String sig, String condition, int flags, int repeats, String timelimit) {
        return "<SSPISIOBJX><SIGNATURE>" + sig + "</SIGNATURE>" + condition + "<TRACEFLAGS>" + flags
            + "</TRACEFLAGS><NO_OF_REPEATS>" + repeats + "</NO_OF_REPEATS><TIMELIMIT>" + timelimit
            + "</TIMELIMIT></SSPISIOBJX>";
    }

    @BeforeClass
    public static void configure() throws Exception {
        store = RecordLines.forLibrary();
        // Makes the passports read and changed in the tests the ones the library uses.
        DsrRegistry.register(passports, passports);
        // visited from the last: TSF matches, TS0 has no repeats left, TSX has expired, TSZ has no limit
        ConfigRequestHandler.handle("<PMI><OPCODE>SETTRACE</OPCODE><DATA><AGENT><AGENTID>T1</AGENTID><SIGNOBJ>"
            + trace("TSZ", "", 8, 1, "0") + trace("TSX", "", 2, 5, "20000101000000") + trace("TS0", "", 16, 0, "0")
            + trace("TSF", "<CONDITION>" + cond("USER", "I", "EQ", "anna") + "</CONDITION>", 32, 3, "20991231235959")
            + "</SIGNOBJ></AGENT></DATA></PMI>");
        // ACTIVE T marks M as a tracemode signature, which records only for a traced passport.
        ConfigRequestHandler.handle("<PMI><OPCODE>SET</OPCODE><DATA><AGENT><AGENTID>T2</AGENTID><SIGNOBJ>"
            + "<SSPISIOBJX><SIGNATURE>M</SIGNATURE><FNAME><SPIDFLDNAM>USER</SPIDFLDNAM></FNAME><ACTIVE>T</ACTIVE></SSPISIOBJX>"
            + "</SIGNOBJ></AGENT></DATA></PMI>");
    }

    /** Runs on a new thread, which starts with a passport and activity of its own. */
    private static <T> T onNewThread(Callable<T> task) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(task).get();
        } finally {
            thread.shutdown();
        }
    }

    private static int count(String text, String regex) {
        int n = 0;
        // Counts non-overlapping matches by advancing find() until it fails.
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find(); n++);
        return n;
    }

    @Test
    public void matchingTraceSignaturesSetTraceFlagsAndStoreTheirUse() throws Exception {
        int[] flags = onNewThread(() -> {
            ExampleAgent agent = new ExampleAgent("T1");
            agent.setValue("USER", "anna");
            agent.writeRecord();
            return new int[] {ActivityManager.getTraceFlags(), passports.getDSRPassport().getTraceFlag()};
        });
        // Only TSZ (8) and TSF (32) fire, so both the activity and the passport carry 8|32 = 40.
        assertEquals(8 | 32, flags[0]);
        assertEquals(8 | 32, flags[1]);

        Hashtable<String, Integer> repeats = new Hashtable<String, Integer>();
        // Each fired signature loses one repeat: TSZ goes from 1 to 0 and TSF from 3 to 2. TSX
        // keeps 5 and TS0 keeps 0.
        for (TraceSignature t : (TraceSignature[]) AgentConfiguration.readTraceConfiguration().get("T1")) {
            repeats.put(t.getSignature(), t.getNoOfRepeats());
        }
        assertEquals(4, repeats.size());
        assertEquals(Integer.valueOf(0), repeats.get("TSZ"));
        assertEquals(Integer.valueOf(5), repeats.get("TSX"));
        assertEquals(Integer.valueOf(0), repeats.get("TS0"));
        assertEquals(Integer.valueOf(2), repeats.get("TSF"));
        String stored = new String(Files.readAllBytes(Paths.get("Data/pmitrcconf.xml")), "UTF-8");
        // Only the two fired signatures store a triggered count, the all-F transaction id and a
        // trace timestamp.
        assertEquals(2, count(stored, "<no_of_triggered_traces>1</no_of_triggered_traces>"));
        assertEquals(2, count(stored, "<last_transaction_id>F{32}</last_transaction_id>"));
        assertEquals(2, count(stored, "<last_trace_timestamp>\\d{14}</last_trace_timestamp>"));
    }

    @Test
    public void tracemodeSignaturesRecordOnlyWhileThePassportIsTraced() throws Exception {
        onNewThread(() -> {
            ExampleAgent agent = new ExampleAgent("T2");
            agent.setValue("USER", "anna");
            agent.writeRecord();
            // The first write, with an untraced passport, records nothing. Trace flag 1 makes the
            // second write record, so exactly one M line arrives.
            passports.getDSRPassport().setTraceFlag(1);
            agent.writeRecord();
            return null;
        });
        Agent.flush();
        assertTrue(store.next().contains(";T2;M;"));
        store.assertNothing();
    }
}
