/*
 * Serves the agent configuration over HTTP. A POST reads the whole request body as text and passes
 * it in one call to ConfigRequestHandler.handle, then answers 200. A GET reads the agent
 * configuration store obtained from FactoryService and writes its content back as UTF-8 XML. Apart
 * from the static logging objects, the two methods share no state.
 */
package com.sap.pmi.adm;

import com.sap.pmi.io.Store;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ConfigHttpInterface  extends HttpServlet {

    private static final Location loc = LogManager.getLocation(ConfigRequestHandler.class);
    private static final Category cat = LogManager.getCategory();

    private String path;

    public void init() throws ServletException {}

    public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

        loc.entering("doPost");
        final StringBuffer buff = new StringBuffer();
        // A body without a declared charset is read as UTF-8, the encoding the stored XML uses.
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("UTF-8");
        }
        final BufferedReader reader = request.getReader();
        String line;
        // readLine drops line terminators, so each line is followed by a line feed again.
        while ( (line = reader.readLine()) != null) {
            buff.append(line).append('\n');
        }

        // The status 200 is set only after handle returns, so an exception thrown by handle leaves
        // doPost before any success status is set.
        ConfigRequestHandler.handle(buff.toString());
        response.setStatus(HttpServletResponse.SC_OK);
        loc.exiting("doPost");
    }

    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        loc.entering("doGet");
        // The content type and its charset are set before getWriter is called, so the writer
        // encodes the configuration as UTF-8.
        response.setContentType("application/xml; charset=UTF-8");
        final PrintWriter writer = response.getWriter();
        try {
            final Store store = FactoryService.getAgentConfigStore();
            final String config = store.readData();
            writer.println(config);
        } catch (final PmiException e) {
            // The failure is logged and answered with status 500.
            cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
            // Both calls that can throw here run before println, so nothing has been written to
            // the writer when the error is sent.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        loc.exiting("doGet");
    }
}
