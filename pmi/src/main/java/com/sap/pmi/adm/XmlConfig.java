package com.sap.pmi.adm;

/**
 * Element names of the configuration XML, compared case-sensitively. getElementsByTagName matches
 * the qualified name while other lookups use getLocalName(), so these elements are expected
 * without a namespace prefix.
 */
public interface XmlConfig {

    /**
     * XML configuration node
     */
    public static final String OPCODE_NODE = "OPCODE";

    /**
     * XML configuration node
     */
    public static final String AGENTID_NODE = "AGENTID";

    /**
     * XML configuration node
     */
    public static final String SIGNATURE_NODE = "SIGNATURE";

    /**
     * XML configuration node
     */
    public static final String DATA_NODE = "DATA";

    /**
     * XML configuration node
     */
    public static final String STATUS_NODE = "SSPIAGSTAT";

    /**
     * XML configuration node
     */
    public static final String ACTIVE_NODE = "ACTIVE";

    /**
     * XML configuration node
     */
    public static final String SIGNOBJ_NODE = "SIGNOBJ";

    /**
     * XML configuration node
     */
    public static final String SIOBJX_NODE = "SSPISIOBJX";

    /**
     * XML configuration node
     */
    public static final String FNAME_NODE = "FNAME";

    /**
     * XML configuration node
     */
    public static final String SPIDFLDNAM_NODE = "SPIDFLDNAM";

    /**
     * XML configuration node
     */
    public static final String CONDITION_NODE = "CONDITION";

    /**
     * XML configuration node
     */
    public static final String SSPIAGFCON_NODE = "SSPIAGFCON";

    /**
     * XML configuration node
     */
    public static final String FIELDNAME_NODE = "FIELDNAME";

    /**
     * XML configuration node
     */
    public static final String SIGN_NODE = "SIGN";

    /**
     * XML configuration node
     */
    public static final String OPTION_NODE = "OPTION";

    /**
     * XML configuration node
     */
    public static final String LOW_NODE = "LOW";

    /**
     * XML configuration node
     */
    public static final String HIGH_NODE = "HIGH";

    /**
     * XML configuration node
     */
    public static final String TRACEFLAGS_NODE = "TRACEFLAGS";

    /**
     * XML configuration node
     */
    public static final String NO_OF_REPEATS_NODE = "NO_OF_REPEATS";

    /**
     * XML configuration node
     */
    public static final String TIMELIMIT_NODE = "TIMELIMIT";

}
