package com.sap.pmi.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.pmi.AgentSignature;

import java.io.File;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class ConfigRequestHandlerTest {

    static final String SET_A1 = "<PMI><OPCODE>SET</OPCODE><DATA><AGENT><AGENTID>A1</AGENTID><SIGNOBJ>"
        + "<SSPISIOBJX><SIGNATURE>S1</SIGNATURE><FNAME><SPIDFLDNAM>USER</SPIDFLDNAM></FNAME><ACTIVE>X</ACTIVE></SSPISIOBJX>"
        + "</SIGNOBJ></AGENT></DATA></PMI>";

    @Before
    public void noStoredConfiguration() {
        new File("Data/pmiconf.xml").delete();
        new File("Data/pmitrcconf.xml").delete();
    }

    @Test
    public void setIsStoredInTheFileAndReadBack() {
        assertTrue(AgentConfiguration.readConfiguration().isEmpty());

        ConfigRequestHandler.handle(SET_A1);

        assertTrue(new File("Data/pmiconf.xml").length() > 0);
        Hashtable conf = AgentConfiguration.readConfiguration();
        AgentSignature[] sigs = (AgentSignature[]) conf.get("A1");
        assertEquals(1, sigs.length);
        assertEquals("S1", sigs[0].getSignature());
        assertEquals("USER", sigs[0].getFields()[0]);
        assertTrue(sigs[0].isActive());
    }
}
