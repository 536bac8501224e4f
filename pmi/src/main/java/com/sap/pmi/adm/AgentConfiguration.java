/*
 * Reads the agent and trace configurations as XML strings from stores supplied by FactoryService
 * and turns each into a Hashtable keyed by trimmed agent id, holding AgentSignature[] or
 * TraceSignature[]. Both read methods follow one path: a blank string yields an empty table;
 * otherwise the text is parsed by a namespace-aware DOM builder, each AGENTID element is located,
 * and every SIGNOBJ below its parent is handed to a signature builder. The builders match children
 * of each SSPISIOBJX element by local name through shared helpers. Any exception during a read is
 * logged and replaced by an empty table, so callers never receive null.
 */
package com.sap.pmi.adm;

import com.sap.pmi.AgentSignature;
import com.sap.pmi.Condition;
import com.sap.pmi.SimpleCondition;
import com.sap.pmi.TraceSignature;
import com.sap.pmi.io.Store;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.pmi.misc.Tools;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Has only static members, and each call reads the store again, so no parsed state is kept between
 * calls.
 */
public class AgentConfiguration {

    /**
     * loc receives the entering, exiting and debug traces; cat receives the error entries for
     * invalid signatures and caught exceptions.
     */
    private final static Location loc = LogManager.getLocation(AgentConfiguration.class);
    private final static Category cat = LogManager.getCategory();

    /**
     * Structure of SSPISIOBJX: <!ELEMENT SSPISIOBJX
     * (SIGNATURE,(FNAME|CONDITION),ACTIVE?)> -- all child nodes are of type
     * "Element"
     *  
     * Structure of FNAME: <!ELEMENT FNAME (SPIDFLDNAM)+> 
     * Structure of
     * CONDITION: <!ELEMENT CONDITION (SSPIAGFCON)> 
     * Structure of per
     * condition: <!ELEMENT SSPIAGFCON (METHODNAME?,FIELDNAME,SIGN,OPTION,LOW,
     * HIGH?)> 
     * 
     * @return Hashtable containing signatures: Hashtable(agent id, AgentSignature[])
     */
    public static Hashtable readConfiguration() {
        loc.entering("readConfiguration");

        Hashtable agentconf = null;

        try {
            Store store = FactoryService.getAgentConfigStore();
            String config = store.readData();
            loc.debugT("PMI agent configuration: " + config);
            // A null or empty stored string means no configuration and is answered with an empty
            // table rather than null.
            if (config == null || config.length() == 0) {
                agentconf = new Hashtable();
                return agentconf;
            }
            
            Node node;

            //-------------------------------
            // Parse XML data
            //-------------------------------

            // Instantiate a DocumentBuilderFactory
            ClassLoader cl = Thread.currentThread().getContextClassLoader(); 
            // DocumentBuilderFactory.newInstance locates its implementation through the thread's
            // context class loader, so this class's own loader is installed for that lookup and
            // the caller's loader is put back right after it.
            Thread.currentThread().setContextClassLoader(
                AgentConfiguration.class.getClassLoader());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Thread.currentThread().setContextClassLoader(cl);

            // Create a DocumentBuilder
            DocumentBuilder db;
            // Namespace awareness is required because the helpers match elements by
            // getLocalName(), which returns null for nodes from a non-namespace-aware parse and
            // would make their trim() calls throw.
            dbf.setNamespaceAware(true);
            db = dbf.newDocumentBuilder();            
            // Any external DTD or entity the document refers to is read through MyEntityResolver
            // as empty text instead of being loaded from its systemId.
            db.setEntityResolver(new MyEntityResolver());
            
            InputStream xmlsrc = new ByteArrayInputStream(Tools.getBytes(config));
            Document doc = db.parse(xmlsrc);
        
            NodeList nl = doc.getElementsByTagName("AGENTID");
            int num = nl.getLength();

            if (num == 0) {
                agentconf = new Hashtable();
            } else {
                // The table is sized by the number of AGENTID elements; the same query is repeated
                // below on the same document, so num1 equals num.
                agentconf = new Hashtable(num);

                // get all entities with name AGENTID...
                nl = doc.getElementsByTagName("AGENTID");
                int num1 = nl.getLength();

                for (int i = 0; i < num1; i++) {
                    // retrieve agent id
                    node = nl.item(i);
                    // Only an AGENTID whose first child is text yields an id; an empty element, or
                    // one starting with a comment or a child element, is skipped.
                    node = node.getFirstChild();
                    if (node == null || node.getNodeType() != Node.TEXT_NODE) {
                        // skip agents without id
                        continue;
                    }
                    String agid = node.getNodeValue().trim();

                    // get signature entities below the parent of AGENTID...
                    Element nNode = (Element)node.getParentNode().getParentNode();
                    // The search covers every descendant of that element, not only direct
                    // children, so AGENTIDs sharing one parent each collect the same SIGNOBJ
                    // elements.
                    NodeList signobjs = nNode.getElementsByTagName("SIGNOBJ");
                    int num2 = signobjs.getLength();

                    for (int j = 0; j < num2; j++) {
                        // retrieve signature object
                        node = signobjs.item(j);
                        AgentSignature[] sig = getSignatures(node);
                        if (sig == null || sig.length <= 0) {
                            // no signatures for agent
                            continue;
                        }
                        // put replaces any earlier array under the same id: with two SIGNOBJ
                        // elements that both yield signatures, only the second one's array is
                        // kept, and a repeated agent id keeps only its last.
                        agentconf.put(agid, sig);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed XML or a store error, discards the entries gathered
            // so far; the exception is logged at ERROR and an empty table is returned.
            cat.logThrowableT(
                Severity.ERROR,
                loc,
                LogManager.getMessage("PMI_FAILURE"),
                e);
            agentconf = new Hashtable();
            return agentconf;
        }

        loc.exiting("readConfiguration");
        return agentconf;
    }

    /**
     * Builds one AgentSignature per direct SSPISIOBJX child that has a non-empty id, in document
     * order, and returns null instead of an empty array when none qualify, which readConfiguration
     * treats as nothing to store.
     */
    private static AgentSignature[] getSignatures(Node signobj) {
        loc.entering("getSignatures");

        AgentSignature[] res = null;
        Vector v = new Vector();

        NodeList nl = signobj.getChildNodes();
        // The parameter is reused as the loop cursor; item(i++) returns null once i passes the
        // last child, which ends the loop.
        for (int i = 0; null != (signobj = nl.item(i++)); ) {
            // SIGNOBJ entry should contain entry SSPISIOBJX
            if (signobj.getNodeType() == Node.ELEMENT_NODE && "SSPISIOBJX".equals(signobj.getLocalName().trim())) {
                String sigid = getSignatureId(signobj);
                loc.debugT("SignatureID: " + sigid);
                // getSignatureId gives null when there is no SIGNATURE element and an empty string
                // when its text is blank; both are logged as invalid and skipped.
                if (sigid == null || sigid.length() == 0) {
                    // skip signatures without id
                    cat.errorT(loc, LogManager.getMessage("PMI_CONF_INVALID", new Object[] {"signatureID is initial"}));
                    continue;
                }
                String[] fields = getSignatureFields(signobj);
                // A signature without field names is still added, with fields left null.
                if (fields == null) {
                    loc.debugT("Signature without fields");
                }
                Condition[] con = getSignatureConditions(signobj);
                String rtMode = getRTMode(signobj);
                // The run mode yields two exclusive flags: "X" sets active, "T" sets tracemode,
                // and any other value, including the empty string returned when ACTIVE is absent,
                // leaves both false.
                boolean active = rtMode != null && rtMode.equals("X");
                boolean tracemode = rtMode != null && rtMode.equals("T");
                v.add(new AgentSignature(sigid, fields, con, active, tracemode));
            }
        }

        int num = v.size();

        if (num == 0) {
            res = null;
            loc.debugT("Active agent signatures: 0");
        } else {
            res = (AgentSignature[])v.toArray(new AgentSignature[num]);
        }

        loc.exiting("getSignatures");
        return res;
    }

    /**
     * Returns the trimmed value of the last text child of an ACTIVE element, or an empty string
     * when there is no ACTIVE element.
     */
    private static String getRTMode(Node siobjx) {
        loc.entering("isActive");

        String val = "";

        NodeList nl = siobjx.getChildNodes();
        for (int i = 0; null != (siobjx = nl.item(i++)); ) {
            if (siobjx.getNodeType() == Node.ELEMENT_NODE && "ACTIVE".equals(siobjx.getLocalName().trim())) {
                NodeList nl2 = siobjx.getChildNodes();
                // An empty ACTIVE element ends the scan, so a later ACTIVE sibling is never read;
                // among several non-empty ACTIVE elements the last one wins.
                if (nl2.getLength() == 0)
                    break;

                for (int j = 0; null != (siobjx = nl2.item(j++)); ) {
                    if (siobjx.getNodeType() != Node.TEXT_NODE)
                        continue;
                    val = siobjx.getNodeValue().trim();
                }
            }
        }

        loc.exiting("isActive");
        return val;
    }

    /**
     * Returns the trimmed text of the SIGNATURE child, or null when that child is missing or
     * empty; text split by another node keeps only its last piece, e.g. "AB<!--c-->CD" gives "CD",
     * and among several SIGNATURE elements the last wins.
     */
    private static String getSignatureId(Node siobjx) {
        String res = null;

        loc.entering("getSignatureId");

        NodeList nl = siobjx.getChildNodes();
        for (int i = 0; null != (siobjx = nl.item(i++)); ) {
            if (siobjx.getNodeType() == Node.ELEMENT_NODE && "SIGNATURE".equals(siobjx.getLocalName().trim())) {
                NodeList nl2 = siobjx.getChildNodes();

                for (int j = 0; null != (siobjx = nl2.item(j++)); ) {
                    if (siobjx.getNodeType() != Node.TEXT_NODE)
                        continue;
                    res = siobjx.getNodeValue();
                    if (res == null) {
                        res = "";
                    } else {
                        // trim leading and trailing whitespaces !!!
                        res = res.trim();
                    }
                }
            }
        }

        loc.exiting("getSignatureId");
        return res;
    }

    /**
     * Collects the trimmed text of every SPIDFLDNAM element directly inside any FNAME child, in
     * document order and across several FNAME elements; for example entries "A" and "B" give
     * {"A","B"}. Returns null rather than an empty array when nothing is found.
     */
    private static String[] getSignatureFields(Node siobjx) {
        loc.entering("getSignatureFields");

        Vector v = new Vector();

        NodeList nl = siobjx.getChildNodes();
        for (int i = 0; null != (siobjx = nl.item(i++)); ) {
            if (siobjx.getNodeType() == Node.ELEMENT_NODE && "FNAME".equals(siobjx.getLocalName().trim())) {
                NodeList nl2 = siobjx.getChildNodes();

                for (int j = 0; null != (siobjx = nl2.item(j++)); ) {
                    if (siobjx.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    if ("SPIDFLDNAM".equals(siobjx.getLocalName().trim())) {
                        Node n = siobjx.getFirstChild();
                        // An SPIDFLDNAM with no content or a non-text first child adds nothing,
                        // while whitespace-only text is kept as an empty string.
                        if (n != null && n.getNodeType() == Node.TEXT_NODE) {
                            v.add(n.getNodeValue().trim());
                        }
                    }
                }
            }
        }

        int num = v.size();

        loc.debugT("Number of signature fields: " + num);
        loc.exiting("getSignatureFields");

        if (num == 0) {
            return null;
        }

        return (String[])v.toArray(new String[num]);
    }

    /**
     * Only the first CONDITION child is used; each SSPIAGFCON inside it goes through getCondition,
     * rejected ones are dropped, and null is returned when no condition survives or CONDITION is
     * missing.
     */
    private static Condition[] getSignatureConditions(Node siobjx) {
        loc.entering("getSignatureConditions");

        Vector v = new Vector();

        NodeList nl = siobjx.getChildNodes();
        if (nl == null) {
            return null;
        }

        Node n;
        int i = 0;
        for (n = null; null != (siobjx = nl.item(i++)); ) {
            if (siobjx.getNodeType() == Node.ELEMENT_NODE && "CONDITION".equals(siobjx.getLocalName().trim())) {
                n = siobjx;
                break;
            }
        }

        if (n == null) {
            return null;
        }

        siobjx = n;

        nl = siobjx.getChildNodes();
        if (nl == null) {
            return null;
        }

        for (i = 0; null != (siobjx = nl.item(i++)); ) {
            if (siobjx.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("SSPIAGFCON".equals(siobjx.getLocalName().trim())) {
                Condition cond = getCondition(siobjx);
                if (cond != null) {
                    v.add(cond);
                }
            }
        }

        int num = v.size();

        loc.debugT("Number of signature conditions: " + num);
        loc.exiting("getSignatureConditions");

        if (num == 0) {
            return null;
        }

        return (Condition[])v.toArray(new Condition[num]);
    }

    /**
     * Reads the FIELDNAME, SIGN, OPTION and LOW children of one SSPIAGFCON; other tags such as
     * METHODNAME and HIGH are ignored, and a repeated tag keeps its last value. For example
     * FIELDNAME USER, SIGN I, OPTION EQ, LOW abc gives a SimpleCondition on USER with low abc,
     * EQ_OP and I_SIGN. Null is returned when any of the four is missing or invalid.
     */
    private static Condition getCondition(Node cond) {

        loc.entering("getCondition");

        int sign = Condition.NIL;
        int op = Condition.NIL;
        String field = null;
        String low = null;
        // signValue and optionValue only feed the debug trace, showing "none" when the tag was
        // absent.
        String signValue = "none";
        String optionValue = "none";
        String val = null;

        NodeList nl = cond.getChildNodes();
        if (nl == null) {
            return null;
        }

        for (int j = 0; null != (cond = nl.item(j++)); ) {
            if (cond.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String tag = cond.getLocalName().trim();
            Node n = cond.getFirstChild();

            // Tags with no content or a non-text first child are ignored, so <LOW/> leaves low
            // null and rejects the condition, whereas whitespace-only LOW text gives an empty low
            // value that is accepted.
            if (n != null && n.getNodeType() == Node.TEXT_NODE) {

                val = n.getNodeValue().trim();

                if ("FIELDNAME".equals(tag)) {
                    field = val;
                } else if ("SIGN".equals(tag)) {
                    signValue = val;
                    if ("I".equals(val)) {
                        // SIGN "I" maps to I_SIGN and "E" to E_SIGN; any other value leaves NIL,
                        // which rejects the condition below.
                        sign = Condition.I_SIGN;
                    } else if ("E".equals(val)) {
                        sign = Condition.E_SIGN;
                    }
                } else if ("OPTION".equals(tag)) {
                    optionValue = val;
                    if ("EQ".equals(val)) {
                        // OPTION "EQ" maps to EQ_OP and "NE" to NE_OP.
                        op = Condition.EQ_OP;
                    } else if ("NE".equals(val)) {
                        op = Condition.NE_OP;
                    } else {
                    	// only EQ and NE options are supported
                        return null;
                    }
                    
                } else if ("LOW".equals(tag)) {
                    low = val;
                }
            }
        }

        loc.debugT("Condition: " + field + " " + low + " " + signValue + " " + optionValue);        
        if (field == null || low == null || sign == Condition.NIL || op == Condition.NIL) {
            return null;
        }

        loc.exiting("getCondition");
        return new SimpleCondition(field, low, op, sign);
    }

    /**
     * Returns the last modification date of the agent configuration.
     */
    public static long lastModified() throws PmiException {
        // Unlike the read methods, this does not catch failures from the store; they reach the
        // caller.
        Store store = FactoryService.getAgentConfigStore();
        return store.lastModified();
    }

    /**
     * Follows the same parsing path as readConfiguration, but reads the trace configuration store
     * and turns each SIGNOBJ into TraceSignature objects.
     */
    public static Hashtable readTraceConfiguration() {
        loc.entering("readTraceConfiguration");

        Hashtable traceconf = null;

        try {
            Store store = FactoryService.getTraceConfigStore();
            String config = store.readData();
            loc.debugT("PMI trace configuration: " + config);
            if (config == null || config.length() == 0) {
                traceconf = new Hashtable();
                return traceconf;
            }

            Node node;

            //-------------------------------
            // Parse XML data
            //-------------------------------

            // Instantiate a DocumentBuilderFactory

            ClassLoader cl = Thread.currentThread().getContextClassLoader(); 
            Thread.currentThread().setContextClassLoader(
                AgentConfiguration.class.getClassLoader());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Thread.currentThread().setContextClassLoader(cl);

            // Create a DocumentBuilder
            DocumentBuilder db;
            dbf.setNamespaceAware(true);
            db = dbf.newDocumentBuilder();            
            db.setEntityResolver(new MyEntityResolver());
            
            InputStream xmlsrc = new ByteArrayInputStream(Tools.getBytes(config));
            Document doc = db.parse(xmlsrc);
        
            NodeList nl = doc.getElementsByTagName("AGENTID");
            int num = nl.getLength();

            if (num == 0) {
                traceconf = new Hashtable();
            } else {
                traceconf = new Hashtable(num);

                // get all entities with name AGENTID...
                nl = doc.getElementsByTagName("AGENTID");
                int num1 = nl.getLength();

                for (int i = 0; i < num1; i++) {
                    // retrieve agent id
                    node = nl.item(i);
                    node = node.getFirstChild();
                    if (node == null || node.getNodeType() != Node.TEXT_NODE) {
                        // skip agents without id
                        continue;
                    }
                    String agid = node.getNodeValue().trim();

                    // get signature entities below the parent of AGENTID...
                    Element nNode = (Element)node.getParentNode().getParentNode();
                    NodeList signobjs = nNode.getElementsByTagName("SIGNOBJ");
                    int num2 = signobjs.getLength();

                    for (int j = 0; j < num2; j++) {
                        // retrieve signature object
                        node = signobjs.item(j);
                        // An empty array comes back when a SIGNOBJ has no SSPISIOBJX child, and
                        // the length check skips it; as above, a later SIGNOBJ overwrites an
                        // earlier one for the same agent id.
                        TraceSignature[] sig = getTraceSignatures(node);
                        if (sig == null || sig.length <= 0) {
                            // no signatures for agent
                            continue;
                        }
                        traceconf.put(agid, sig);
                    }
                }
            }
        } catch (Exception e) {
            // Besides parse errors, this catches the NullPointerException or NumberFormatException
            // raised for a missing or non-numeric trace element, so one bad signature empties the
            // whole trace table.
            cat.logThrowableT(
                Severity.ERROR,
                loc,
                LogManager.getMessage("PMI_FAILURE"),
                e);
            traceconf = new Hashtable();
            return traceconf;
        }

        loc.exiting("readTraceConfiguration");
        return traceconf;
    }
      
    /**
     * Builds one TraceSignature per direct SSPISIOBJX child; unlike getSignatures it keeps
     * signatures whose id is null or empty and reads no field names or run mode.
     */
    private static TraceSignature[] getTraceSignatures(Node signobj) {
        loc.entering("getTraceSignatures");

        TraceSignature[] res = null;
        Vector v = new Vector();

        NodeList nl = signobj.getChildNodes();
        for (int i = 0; null != (signobj = nl.item(i++)); ) {
            // SIGNOBJ entry should contain entry SSPISIOBJX
            if (signobj.getNodeType() == Node.ELEMENT_NODE && "SSPISIOBJX".equals(signobj.getLocalName().trim())) {
                String sigid = getSignatureId(signobj);
                Condition[] con = getSignatureConditions(signobj);
                Element elt = (Element)signobj;
                // TRACEFLAGS, NO_OF_REPEATS and TIMELIMIT are searched among all descendants and
                // the first match is used; if one is missing or empty, item(0) or getFirstChild()
                // returns null and the chained call throws.
                String value = elt.getElementsByTagName("TRACEFLAGS").item(0).getFirstChild().getNodeValue();
                // parseInt does not trim, so "12" gives 12 but " 12" throws NumberFormatException,
                // which readTraceConfiguration catches.
                int traceflags = Integer.parseInt(value);
                value = elt.getElementsByTagName("NO_OF_REPEATS").item(0).getFirstChild().getNodeValue();
                int noOfRepeats = Integer.parseInt(value);
                value = elt.getElementsByTagName("TIMELIMIT").item(0).getFirstChild().getNodeValue();
                // The time limit is stored as the raw text, neither trimmed nor checked.
                String timelimit = value;
                v.add(new TraceSignature(sigid, con, traceflags, noOfRepeats, timelimit));
            }
        }

        int num = v.size();
        // With no matching children this returns an empty array, not null.
        res = (TraceSignature[])v.toArray(new TraceSignature[num]);
        loc.exiting("getTraceSignatures");
        return res;
    }

    /**
     * Answers every entity lookup with an empty input source, so a DOCTYPE or external entity
     * reference is read as empty text and no file or URL is opened.
     */
    private static class MyEntityResolver implements EntityResolver {
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            return new InputSource(new StringReader(""));
        }
    }
    
}
