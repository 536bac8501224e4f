package com.sap.pmi.example;

import com.sap.pmi.Agent;
import com.sap.pmi.adm.ConfigRequestHandler;
import com.sap.pmi.adm.FactoryService;
import com.sap.pmi.io.MemoryStore;
import com.sap.pmi.misc.ConsoleFormatter;
import com.sap.tc.logging.Location;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The agent library outside a server: configures it with a request file, makes a few instrumented
 * calls and flushes the records to the record store.
 * Arguments: connection data "url;user;password" and a configuration request file.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: LibraryExample url;user;password request.xml");
            System.exit(2);
        }
        Location.setConsoleFormatter(new ConsoleFormatter());
        MemoryStore.setData(args[0]);
        FactoryService.setEnabled(true);
        ConfigRequestHandler.handle(new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8"));

        ExampleAgent agent = new ExampleAgent("ORDERS");
        String[][] calls = {{"anna", "4711"}, {"bob", "4712"}, {"guest", "4713"}};
        int[] status = {Agent.STATUS_OK, Agent.STATUS_ERROR, Agent.STATUS_OK};
        for (int i = 0; i < calls.length; i++) {
            agent.setValue("USER", calls[i][0]);
            agent.setValue("ORDER", calls[i][1]);
            agent.setStatus(status[i]);
            agent.writeRecord();
        }
        Agent.flush();
    }
}
