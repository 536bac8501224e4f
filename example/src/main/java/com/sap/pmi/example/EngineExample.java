package com.sap.pmi.example;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.jdsr.shared.DsrRegistry;
import com.sap.jdsr.shared.ThreadPassportProvider;
import com.sap.pmi.adm.ConfigHttpInterface;
import com.sap.pmi.j2ee.PmiGrmgServlet;
import com.sap.pmi.j2ee.PmiServiceFrame;
import com.sap.pmi.misc.ConsoleFormatter;
import com.sap.security.core.server.destinations.api.DestinationService;
import com.sap.security.core.server.destinations.api.HTTPDestination;
import com.sap.tc.logging.Location;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The engine's part for the PMI service, on the engine stand-in: builds the service context,
 * starts PmiServiceFrame in it and serves the two servlets with embedded Jetty.
 * Settings (system properties): pmi.port (8080), pmi.buffersize and pmi.flush (the service
 * properties buffersize and flush), pmi.store with pmi.store.user and pmi.store.password (the URL
 * of the HTTP destination pmistore; without it there is no such destination).
 */
public class EngineExample {

    /** The cluster id of this engine, the node id of its records. */
    public static final int CLUSTER_ID = 4711;

    final ApplicationServiceContext context;
    final PmiServiceFrame service = new PmiServiceFrame();
    final Server server;

    public EngineExample(Properties settings) throws Exception {
        Properties props = new Properties();
        if (settings.getProperty("pmi.buffersize") != null) props.setProperty(PmiServiceFrame.BSIZE_PROPERTY, settings.getProperty("pmi.buffersize"));
        if (settings.getProperty("pmi.flush") != null) props.setProperty(PmiServiceFrame.FLUSH_PROPERTY, settings.getProperty("pmi.flush"));
        context = new ApplicationServiceContext(props, CLUSTER_ID);

        DestinationService destinations = new DestinationService();
        String url = settings.getProperty("pmi.store");
        if (url != null) {
            destinations.addDestination("HTTP", PmiServiceFrame.HTTP_DEST, new HTTPDestination(url,
                settings.getProperty("pmi.store.user"), settings.getProperty("pmi.store.password")));
        }
        context.getContainerContext().getObjectRegistry().registerServiceInterface("tc~sec~destinations~service", destinations);
        ThreadPassportProvider passports = new ThreadPassportProvider();
        DsrRegistry.register(passports, passports);

        service.start(context);

        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(settings.getProperty("pmi.port", "8080"))));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(ConfigHttpInterface.class, "/pmi/config");
        handler.addServlet(PmiGrmgServlet.class, "/pmi/grmg");
        server.setHandler(handler);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
        service.stop();
    }

    public static void main(String[] args) throws Exception {
        Location.setConsoleFormatter(new ConsoleFormatter());
        final EngineExample engine = new EngineExample(System.getProperties());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                engine.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("PMI service started; /pmi/config and /pmi/grmg on http://localhost:" + engine.getPort());
        engine.server.join();
    }
}
