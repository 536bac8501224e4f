package com.sap.pmi.adm;

import com.sap.pmi.Agent;
import com.sap.pmi.io.Store;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.Tools;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <code>ConfigRequestHandler</code> class handles the XML configurations.
 * A XML configuration carries one operation: SET, SETACT, DROP, SETTRACE,
 * DROPTRACE or FLUSH.
 */
public class ConfigRequestHandler {
    /**
     * Location
     */
    private static final Location loc = LogManager.getLocation(ConfigRequestHandler.class);

    /**
     * Category
     */
    private static final Category cat = LogManager.getCategory();

    /**
     * Operation code NIL
     */
    private static final int NIL_OP      = 0;

    /**
     * Operation code SET
     */
    private static final int SET_OP      = 1;

    /**
     * Operation code ACTIVATE
     */
    private static final int SETACT_OP   = 2;

    /**
     * Operation code DROP
     */
    private static final int DROP_OP     = 3;

    /**
     * Operation code TRACE
     */
    private static final int SETTRACE_OP     = 4;

    /**
     * Operation code TRACE DROP
     */
    private static final int DROPTRACE_OP    = 5;

    /**
     * Operation code FLUSH
     */
    private static final int FLUSH_OP    = 6;

    /**
     * Operation code SET
     */
    private static final String SET_OP_S      = "SET";

    /**
     * Operation code SETACT
     */
    private static final String SETACT_OP_S   = "SETACT";

    /**
     * Operation code DROP
     */
    private static final String DROP_OP_S     = "DROP";

    /**
     * Operation code SETTRACE
     */
    private static final String SETTRACE_OP_S     = "SETTRACE";

    /**
     * Operation code DROPTRACE
     */
    private static final String DROPTRACE_OP_S    = "DROPTRACE";

    /**
     * Operation code FLUSH
     */
    private static final String FLUSH_OP_S    = "FLUSH";

    /**
     * Handles the passed XML confugaration.
     *
     * @param  req  XML configuration in the form of a string.
     */
    public static void handle (String req) {
        // Parse failures, unknown operations and any exception from the operation are logged here
        // and never reach the caller.
        final String METHOD = "handle";
        loc.entering(METHOD);
        loc.debugT("Request: " + req);
        try {
            // The factory implementation is looked up through this class's loader. The caller's
            // context loader is put back right after, so the thread keeps it for everything else.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(ConfigRequestHandler.class.getClassLoader());

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            Thread.currentThread().setContextClassLoader(cl);

            // Later code matches children by getLocalName(), which returns null for nodes from a
            // parser that is not namespace aware.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new MyEntityResolver());
            Document document = builder.parse(new ByteArrayInputStream(Tools.getBytes(req)));
            // This also removes the OPCODE element from the document. SET can then store the
            // request document as it is.
            int op = getOperation(document);
            switch (op) {
                case SET_OP: {
                    set(document, false);
                    break;
                }
                case SETACT_OP: {
                    activate(document);
                    break;
                }
                case DROP_OP: {
                    drop(document, false);
                    break;
                }
                case SETTRACE_OP: {
                    set(document, true);
                    break;
                }
                case DROPTRACE_OP: {
                    drop(document, true);
                    break;
                }
                case FLUSH_OP: {
                    flush();
                    break;
                }
                // NIL_OP also ends here: a missing OPCODE, a non-text first child or an
                // unrecognised value all log code 0.
                default: {
                    cat.errorT(loc, LogManager.getMessage("PMI_CONF_INVALID", new Object[] {"unknown operation code = " + Integer.toString(op)}));
                    break;
                }
            }
        } catch (Exception e) {
            cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
        }

        loc.exiting(METHOD);
    }

    /**
     * Saves the passed DOM structure into the persitent XML configuration.
     *
     * @param  config  The DOM document that should be saved.
     * @param  traceConfig   Identifies if this is a tracing configuration or normal
     */
    public static void saveConfiguration(Document config, boolean traceConfig) {
        final String METHOD = "saveConfiguration";
        loc.entering(METHOD);
        try {
            Store store = null;
            if ( !traceConfig ) {
                store = FactoryService.getAgentConfigStore();
            }
            else
            {
                store = FactoryService.getTraceConfigStore();
            }

            // An identity transformer serialises the whole document to the chosen store.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            OutputStream os = store.getOutputStream();
            try {
                t.transform(new DOMSource(config), new StreamResult(os));
                os.flush();
            } finally {
                os.close();
            }
        } catch (Exception e) {
            cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
        }
        loc.exiting(METHOD);
    }

    /**
     * Returns the current configuration as a DOM structure.
     *
     * @param  traceConfig   Identifies if this is a tracing configuration or normal
     */
    private static Document getConfiguration(boolean traceConfig) {
        // Returns null when the store holds no data or reading or parsing fails. Callers treat
        // null as "no configuration yet".
        final String METHOD = "getConfiguration";
        loc.entering(METHOD);

        Document doc = null;

        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(ConfigRequestHandler.class.getClassLoader());

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            Thread.currentThread().setContextClassLoader(cl);

            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new MyEntityResolver());
            
            Store s = null;
            if ( !traceConfig ) {
                s = FactoryService.getAgentConfigStore();
            } else {
                s = FactoryService.getTraceConfigStore();
            }
            String config = s.readData();
            if ( config.length() != 0 ) {
                doc = builder.parse(new ByteArrayInputStream(Tools.getBytes(config)));
            }
        } catch (Exception e) {
            cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
            return doc;
        }
        loc.exiting(METHOD);
        return doc;
    }

    /**
     * Returns the operation id for the current operation of the configuration.
     *
     * @return int  Operation id as defined by the constants of this class.
     */
    private static int getOperation(Document doc) {
        final String METHOD = "getOperation";
        loc.entering(METHOD);
        try {
            // Only the first OPCODE element counts. Its text is compared exactly, so case
            // differences or surrounding blanks give NIL_OP.
            NodeList nodes = doc.getElementsByTagName(XmlConfig.OPCODE_NODE);
            Node node = nodes.item(0);
            if ( node == null ) {
                return NIL_OP;
            };
            Node tnode = node.getFirstChild();
            if ( tnode == null || tnode.getNodeType() != Node.TEXT_NODE ) {
                return NIL_OP;
            }
            String value = tnode.getNodeValue();

            // remove operation node.
            Node parent = node.getParentNode();
            parent.removeChild(node);

            loc.debugT("operation: " + value);
            if (value.equals(SET_OP_S)) {
                return SET_OP;
            } else if (value.equals(SETACT_OP_S)) {
                return SETACT_OP;
            } else if (value.equals(DROP_OP_S)) {
                return DROP_OP;
            } else if (value.equals(SETTRACE_OP_S)) {
                return SETTRACE_OP;
            } else if (value.equals(DROPTRACE_OP_S)) {
                return DROPTRACE_OP;
            } else if (value.equals(FLUSH_OP_S)) {
                return FLUSH_OP;
            } else {
                return NIL_OP;
            }
        } finally {
            loc.exiting(METHOD);
        }
    }

    /**
     * Activates all provided agents in the configuration.
     *
     * @param  doc  DOM document representation of the configuration.
     */
    private static void activate(Document doc) {
        // Request entries are SSPIAGSTAT elements holding SIGNATURE and ACTIVE children in either
        // order. Entries lacking either child are ignored, and a later duplicate signature
        // overwrites an earlier one.
        final String METHOD = "activate";
        loc.entering(METHOD);
        Document conf = getConfiguration(false);
        if ( conf == null ) {
            cat.errorT(loc, LogManager.getMessage("PMI_CONF_MISSING"));
            return;
        }

        // The capacity is only a sizing hint.
        Hashtable htab = new Hashtable(30);
        Node item = null;
        NodeList list = null;
        int i = 0;
        NodeList nodes = doc.getElementsByTagName(XmlConfig.STATUS_NODE);
        while (null != (item = nodes.item(i++))) {
            list = item.getChildNodes();

            int j = 0;
            String signature = null;
            String activation = null;
            while (null != (item = list.item(j++))) {
                if ( XmlConfig.SIGNATURE_NODE.equals(item.getLocalName()) ) {
                    signature = item.getFirstChild().getNodeValue().trim();
                }
                else if ( XmlConfig.ACTIVE_NODE.equals(item.getLocalName()) ) {
                    Node child = item.getFirstChild();
                    // An empty ACTIVE element sets the status to the empty string.
                    if ( child == null ) {
                        activation = "";
                    }
                    else {
                        activation = child.getNodeValue().trim();
                    }
                }

                if ( signature != null && activation != null ) {
                    htab.put(signature, activation);
                    break;
                }
            }
        }

        // The configuration is saved only when at least one signature/status pair was found.
        if ( !htab.isEmpty() ) {
            setStatus(conf, htab);
            ConfigRequestHandler.saveConfiguration(conf, false);
        }
        loc.exiting(METHOD);
    }

    /**
     * Activates the corresponding in the configuration depending on the
     * defiinition provided in the htab parameter.
     *
     * @param  conf  DOM document representation of the configuration.
     * @param  htab  Hashtable which stores the status per signature.
     */
    private static void setStatus(Document conf, Hashtable htab) {
        // For each stored SSPISIOBJX whose SIGNATURE is a key of htab, the text of its ACTIVE
        // child is replaced. An ACTIVE element without a text child gets one.
        final String METHOD = "setStatus";
        loc.entering(METHOD);
        Node item = null;
        NodeList list = null;
        int i = 0;
        NodeList nodes = conf.getElementsByTagName(XmlConfig.SIOBJX_NODE);
        while (null != (item = nodes.item(i++))) {
            list = item.getChildNodes();
            String val = null;
            Node actnode = null;

            int j = 0;
            while (null != (item = list.item(j++))) {
                String name = item.getLocalName();
                
                if ( XmlConfig.SIGNATURE_NODE.equals(name) ) {
                    String signature = item.getChildNodes().item(0).getNodeValue().trim();
                    val = (String) htab.get(signature);
                    if ( val == null ) {
                        // A signature not in htab ends the scan of this element only; the outer
                        // loop moves on.
                        break; // try next item
                    }
                } else if ( XmlConfig.ACTIVE_NODE.equals(name) ) {
                    actnode = item.getFirstChild();
                    if ( actnode == null ) {
                        actnode = item.appendChild(conf.createTextNode(""));
                    }
                }

                if ( val != null && actnode != null ) {
                    actnode.setNodeValue(val);
                    break;
                }
            }
        }
        loc.exiting(METHOD);
    }

    /**
     * Sets all agents defiend by the XML in the internal XML configuration file.
     *
     * @param  doc  DOM document representation of the configuration.
     * @param  traceConfig  Specifies if this is a tracing configuration
     */
    private static void set(Document doc, boolean traceConfig) {
        final String METHOD = "set";
        loc.entering(METHOD);
        Document conf = ConfigRequestHandler.getConfiguration(traceConfig);
        // With no stored configuration, or one without a DATA element, the request replaces it
        // whole, minus its OPCODE.
        if ( conf == null ) {
            ConfigRequestHandler.saveConfiguration(doc, traceConfig);
            return;
        }

        Node odata = conf.getElementsByTagName(XmlConfig.DATA_NODE).item(0);
        if ( odata == null ) {
            ConfigRequestHandler.saveConfiguration(doc, traceConfig);
            return;
        }

        Node ag = null;
        NodeList nags = doc.getElementsByTagName(XmlConfig.AGENTID_NODE);
        // oags is a live list. Agents appended in this loop can match later AGENTIDs of the same
        // request.
        NodeList oags = conf.getElementsByTagName(XmlConfig.AGENTID_NODE);
        int i = 0;
        while (null != (ag = nags.item(i++))) {
            Node oag = getEqualNodeByValue(oags, ag);
            if ( oag == null ) {
                Node sspiagrten = ag.getParentNode();
                // The agent's parent element is copied deep into the stored document and always
                // appended under the first DATA element.
                odata.appendChild(conf.importNode(sspiagrten, true));
            }
            else {
                if ( !traceConfig ) {

                    // in case of normal (not tracing) handling of the agent info, we can do a replace.
                    Node sspiagrten = ag.getParentNode();
                    // replaceChild requires the stored agent element to be a direct child of DATA.
                    odata.replaceChild(conf.importNode(sspiagrten, true), oag.getParentNode());
                } else {

                    // don't replace the node. Just replace the signatures.
                    Element sspiagrten = (Element) oag.getParentNode();
                    // New signatures go into the first SIGNOBJ of the stored agent.
                    Node osignobj = sspiagrten.getElementsByTagName(XmlConfig.SIGNOBJ_NODE).item(0);
                    
                    Node sig = null;
                    // Both lists span the current agent only. A matching stored signature must
                    // sit directly under osignobj for replaceChild to succeed.
                    NodeList nsigs = ((Element) ag.getParentNode()).getElementsByTagName(XmlConfig.SIGNATURE_NODE);
                    NodeList osigs = sspiagrten.getElementsByTagName(XmlConfig.SIGNATURE_NODE);
                    int j = 0;
                    while (null != (sig = nsigs.item(j++))) {
                        Node osig = getEqualNodeByValue(osigs, sig);
                        if ( osig == null ) {
                            Node sspiobjx = sig.getParentNode();
                            osignobj.appendChild(conf.importNode(sspiobjx, true));
                        }
                        else {
                            Node sspiobjx = sig.getParentNode();
                            osignobj.replaceChild(conf.importNode(sspiobjx, true), osig.getParentNode());
                        }
                    }
                }
            }
        }
        ConfigRequestHandler.saveConfiguration(conf, traceConfig);
        loc.exiting(METHOD);
    }

    /**
     * Drops the passed list of signatures from the internal XML configuration file.
     *
     * @param  doc       DOM document representation of the configuration.
     * @param  traceConfig   Specifies if this is a tracing configuration
     */
    private static void drop(Document doc, boolean traceConfig) {
        // A request without any SIGNATURE text leaves htab empty, and then every signature in the
        // stored configuration is dropped.
        final String METHOD = "drop";
        loc.entering(METHOD);
        Document conf = ConfigRequestHandler.getConfiguration(traceConfig);
        if ( conf == null ) {
            return;
        }

        Hashtable htab = new Hashtable(30);
        Node item = null;
        NodeList nodes = doc.getElementsByTagName(XmlConfig.SIGNATURE_NODE);
        int i = 0;
        while (null != (item = nodes.item(i++))) {
            item = item.getFirstChild();
            if ( item == null ) {
                continue;
            }
            String signature = item.getNodeValue().trim();
            // Only the keys are used; the value is a marker.
            htab.put(signature, "X");
        }

        nodes = conf.getElementsByTagName(XmlConfig.SIGNATURE_NODE);
        Node node = null;
        // The list is live, so walking backwards keeps removals from shifting nodes not yet
        // visited.
        for (int k = nodes.getLength() - 1; k > -1; k--) {
            item = nodes.item(k);
            node = item.getFirstChild();
            if ( node != null ) {
                String signature = node.getNodeValue().trim();
                if ( htab.isEmpty() || htab.containsKey(signature) ) {
                    item = item.getParentNode();
                    node = item.getParentNode();
                    // The whole parent of the SIGNATURE element is removed, not just the
                    // signature.
                    node.removeChild(item);
                }
            }
        }

        // Any SIGNOBJ with no SSPISIOBJX element child, including one empty before this call,
        // loses its parent from the first DATA element. That parent must be a direct child of
        // DATA.
        nodes = conf.getElementsByTagName(XmlConfig.SIGNOBJ_NODE);
        node = conf.getElementsByTagName(XmlConfig.DATA_NODE).item(0);
        for (int k = nodes.getLength() - 1; k > -1; k--) {
            item = nodes.item(k);

            NodeList list = item.getChildNodes();
            boolean flag = true;
            Node sitem = null;
            int j = 0;
            while ( null != ( sitem = list.item(j++) ) ) {
                if ( sitem.getNodeType() == Node.ELEMENT_NODE &&
                     XmlConfig.SIOBJX_NODE.equals(sitem.getLocalName().trim()) ) {
                    flag = false;
                    break;
                }
            }
            if ( flag ) {
                node.removeChild(item.getParentNode());
            }
        }
        // Saved even when nothing matched.
        ConfigRequestHandler.saveConfiguration(conf, traceConfig);
        loc.exiting(METHOD);
    }

    /**
     * Flushes the content of all agents.
     */
    private static void flush() {
        final String METHOD = "flush";
        loc.entering(METHOD);
        try {
            Agent.flush(true);
        } finally {
            loc.exiting(METHOD);
        }
    }

    /**
     * Finds node wich has the value agentid,
     *
     * @param  elem     Root node where the lookup should start
     * @param  agentid  Value to search.
     */
    private static Node findAgentNode(Element elem, String agentid) {
        // Compares the untrimmed text of the first child and returns the AGENTID element itself.
        Node item = null;
        NodeList list = elem.getElementsByTagName(XmlConfig.AGENTID_NODE);
        int i = 0;
        while (null != (item = list.item(i++))) {
            Node titem = item.getFirstChild();
            if ( titem.getNodeType() != Node.TEXT_NODE ) {
                continue;
            }
            if ( agentid.equals(titem.getNodeValue()) ) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds node wich has the value signatre,
     *
     * @param  elem         Root node where the lookup should start
     * @param  signature    Value to search.
     */
    private static Node findSignatureNode(Element elem, String signature) {
        Node item = null;
        NodeList list = elem.getElementsByTagName(XmlConfig.SIGNATURE_NODE);
        int i = 0;
        while (null != (item = list.item(i++))) {
            Node titem = item.getFirstChild();
            if ( titem.getNodeType() != Node.TEXT_NODE ) {
                continue;
            }
            if ( signature.equals(titem.getNodeValue()) ) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds node wich has the same value as node.
     *
     * @param  list     Node list to be parsed.
     * @param  node     Node whose value is searched.
     */
    private static Node getEqualNodeByValue(NodeList list, Node node) {
        Node item = null;
        int i = 0;
        // Values are compared untrimmed. The first matching node in list order wins.
        Node titem = node.getFirstChild();
        if ( titem == null || titem.getNodeType() != Node.TEXT_NODE ) {
            return null;
        }
        String val = titem.getNodeValue();
        while (null != (item = list.item(i++))) {
            titem = item.getFirstChild();
            if ( titem == null || titem.getNodeType() != Node.TEXT_NODE ) {
                continue;
            }
            if ( val.equals(titem.getNodeValue()) ) {
                return item;
            }
        }
        return null;
    }

    /**
     * Internal helper class which implements the Entity Resolver.
     */
    private static class MyEntityResolver implements EntityResolver {

        // ignore physical resolution!
        public InputSource resolveEntity(String publicId, String systemId)
                                  throws SAXException, IOException {
            // Every external entity and DTD reference is answered with empty input, so nothing is
            // read from the system id.
            return new InputSource(new StringReader(""));
        }

    }

}
