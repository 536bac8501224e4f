/*
 * Answers GRMG availability checks for the PMI service. GET and POST both parse a GRMG request
 * from the body, let performTest attach one message to the scenario's "pmisrv" component, and
 * write the same scenario back as the response. performTest records the local host and the
 * registered agent IDs, finds the destination service through JNDI, and probes the HTTP
 * destination "pmistore". It chooses the message status from whether that destination exists,
 * whether FactoryService reports the service enabled, and the probe's response code.
 */
package com.sap.pmi.j2ee;

import com.sap.pmi.Agent;
import com.sap.pmi.adm.FactoryService;
import com.sap.pmi.misc.LogManager;
import com.sap.security.core.server.destinations.api.DestinationService;
import com.sap.security.core.server.destinations.api.HTTPDestination;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;
import com.sap.util.monitor.grmg.GrmgComponent;
import com.sap.util.monitor.grmg.GrmgMessage;
import com.sap.util.monitor.grmg.GrmgRequest;
import com.sap.util.monitor.grmg.GrmgRequestException;
import com.sap.util.monitor.grmg.GrmgResponse;
import com.sap.util.monitor.grmg.GrmgScenario;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PmiGrmgServlet extends HttpServlet {

    private static final Location loc = LogManager.getLocation(PmiGrmgServlet.class);
    private static final Category cat = LogManager.getCategory();

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleGrmgRequest(req, resp);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleGrmgRequest(req, resp);
    }

    /**
     * A GrmgRequestException is only logged, and the method then returns without writing a GRMG
     * response of its own.
     */
    protected void handleGrmgRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        try {
            GrmgRequest grmgRequest = new GrmgRequest(req.getInputStream());
            GrmgScenario scenario = grmgRequest.getScenario();

            performTest(scenario);
            // The response is built from the scenario after performTest has changed it, so the
            // test must run first.
            GrmgResponse grmgResponse = new GrmgResponse(scenario);
            grmgResponse.getOutput().writeTo(resp.getOutputStream());

        } catch (GrmgRequestException ex) {
            cat.logThrowableT(Severity.ERROR,loc, "GRMG request failure",ex);
        }
    }

    private void performTest(GrmgScenario scenario) {
        GrmgComponent comp = scenario.getComponentByName("pmisrv");
        GrmgMessage message = comp.addMessage();

        List dnames = null;
        Context ctx = null;
        Properties ctxProp = null;
        HTTPDestination hd = null;
        DestinationService ds = null;
        HttpURLConnection conn = null;

        int rcode = -1;
        String rmessage = "";
        String response = "";

        String active = "PMI service available";
        String active_unavailable = "PMI service started, but http dest. 'pmistore' invalid";
        String inactive = "PMI service not available, unknown reason";
        String inactive_nodest = "PMI service not available, http destination 'pmistore' not found";

        try {
            String host = InetAddress.getLocalHost().getHostName();
            comp.setHost(host);
        }
        catch (UnknownHostException uhe) {
            // A failed host name lookup does not stop the test, and the component is labelled with
            // a fixed placeholder instead.
            comp.setHost("unknown host");
        }

        Enumeration agentIds = Agent.getAgentIds();
        String agentids = "";

        // IDs are joined with a semicolon only between entries: A, B, C gives "A;B;C", one ID
        // gives just that ID, and no agents leave the string empty.
        while(agentIds.hasMoreElements()) {
            String nextID = (String) agentIds.nextElement();
            if (agentIds.hasMoreElements()) {
                agentids = agentids+nextID+";";
            } else {
                agentids = agentids+nextID;
            }
        }

        try {
            ctxProp= new Properties();
            ctxProp.put(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
            ctx = new InitialContext(ctxProp);
            ds = (DestinationService) ctx.lookup("tc~sec~destinations~service");
            dnames = ds.getDestinationNames( "HTTP" );
            // A null name list is treated like a missing "pmistore" destination.
            if (dnames != null && dnames.contains("pmistore")) {

                hd = (HTTPDestination) ds.getDestination("HTTP", "pmistore");

                // probe the destination; a failure only affects the reported status
                try {
                    // If the probe throws, rcode keeps its initial -1 and response holds the
                    // exception message, so the result falls into a non-200 branch below.
                    conn = hd.getURLConnection();
                    rcode = conn.getResponseCode();
                    rmessage = conn.getResponseMessage();
                    response = "http response: "+rcode+" "+rmessage;
                }
                catch (Exception ex) {
                    response = "reason: "+ex.getMessage();
                }
                finally {
                    if (conn != null) conn.disconnect();
                }

                // With the destination present, only an enabled service whose probe returned 200
                // is reported OKAY. An enabled service with any other code, including -1, reports
                // an error and logs the probe detail. A disabled service reports an error whatever
                // the probe returned.
                if (FactoryService.isEnabled() && rcode == HttpURLConnection.HTTP_OK) {
                    message.setMessageParameters("OKAY", "000", "SPI8", "498", agentids, "", "", "", "");     
                    loc.infoT(active);
                }
                else if (FactoryService.isEnabled() && rcode != HttpURLConnection.HTTP_OK) {
                    message.setMessageParameters("ERROR", "255", "SPI8", "499", agentids, "", "", "", "");     
                    loc.infoT(active_unavailable+", "+response);
                }
                else {
                    message.setMessageParameters("ERROR", "255", "SPI8", "503", agentids, "", "", "", "");       
                    loc.infoT(inactive);
                }
            }
            else {
                // Without the destination, no probe is made, but the agent IDs are still reported.
                message.setMessageParameters("ERROR", "255", "SPI8", "507", agentids, "", "", "", "");       
                loc.infoT(inactive_nodest);
            }
        }
        catch (Exception e) {
            // Any other failure, such as the JNDI lookup or the cast of the service, sets an error
            // whose last parameter carries the exception text and whose other fields stay blank.
            message.setMessageParameters("ERROR", "255", "", "", "", "", "", "", "Error: " + e.getMessage());
            cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
        }
        finally {
            if (ctx != null) {
                try {
                    // A failure to close the context is ignored, so it cannot change the status
                    // already set.
                    ctx.close();
                }
                catch (NamingException ne) {
                }
            }
        }
    }
}
