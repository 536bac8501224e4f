package com.sap.pmi.adm;

import com.sap.localization.LocalizableText;
import com.sap.localization.LocalizableTextFormatter;
import com.sap.pmi.RuntimeInfo;
import com.sap.pmi.io.FileStore;
import com.sap.pmi.io.HttpRecordWriter;
import com.sap.pmi.io.MemoryStore;
import com.sap.pmi.io.RecordWriter;
import com.sap.pmi.io.Store;
import com.sap.pmi.misc.DefaultRuntimeInfo;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.pmi.misc.PmiResourceAccessor;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.IOException;

/**
 * The <code>FactoryService</code> class is a central factory facility for creating and
 * handling store objects.
 */
public class FactoryService {
    /**
     * Location
     */
    private static final Location loc = LogManager.getLocation(Store.class);

    /**
     * Category
     */
    private static final Category cat = LogManager.getCategory();

    /**
     * Environment constant.
     */
    public static final int J2SE = 1;
    /**
     * Each environment selects the store paths and the record writer below.
     */
    public static final int J2EE = 2;
    public static final int TEST = 3;

    /**
     * Current default environment.
     */
    private static int env = J2SE;

    private static Store agentConfStore = null;
    private static Store traceConfStore = null;
    private static RuntimeInfo rtInfo = null;
    private static RecordWriter recWriter = null;
    private static boolean enabled = false;

    /**
     * Sets environment.
     *
     * @param     n      new environment
     */
    public static void setEnvironment(int n) {
        // Any value other than J2SE or J2EE selects TEST. env therefore only ever holds one of the
        // three constants, and the default branches below are never taken.
        if ( n == J2SE || n == J2EE ) {
            env = n;
        }
        else {
            env = TEST;
        }
    }

    /**
     * Sets the Agent Configuration Store to be used by the PMI.
     *
     * @param     store      new AgentConfig Store.
     */
    public static void setAgentConfigStore(Store store) {
        // A non-null store overrides the path chosen by env. null restores the environment lookup.
        agentConfStore = store;
    }

    /**
     * Sets the Trace Configuration Store to be used by the PMI.
     *
     * @param     store      new TraceConfig Store.
     */
    public static void setTraceConfigStore(Store store) {
        traceConfStore = store;
    }

    /**
     * Returns an instance of a connection data store based on the defautl environment.
     */
    public static Store getConnectionDataStore() throws PmiException {
        // Returns a new store on every call. Only TEST reads from a file.
        try {
            switch ( env ) {
                case J2SE: {
                    return new MemoryStore();
                }
                case J2EE: {
                    return new MemoryStore();
                }
                case TEST: {
                    return new FileStore("c:/pmi/pmiconnect.dat");
                }
                default: {
                    return new MemoryStore();
                }
            }
        } catch (IOException e) {
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                                                                "PMI_CDSTORE_ERROR");
            throw new PmiException (loc, e, msg);
        }
    }

    /**
     * Returns an instance of the agent configuration store based on the defautl environment.
     */
    public static Store getAgentConfigStore() throws PmiException {
        // Without an override every call creates a new FileStore. Reading and saving the
        // configuration therefore use separate instances of the same path.
        if ( agentConfStore != null ) {
            return agentConfStore;
        }
        String s = null;
        switch ( env ) {
            case J2SE: {
                s = "Data/pmiconf.xml";
                break;
            }
            case J2EE: {
                s = "pmiconf/pmiconf.xml";
                break;
            }
            case TEST: {
                s = "c:/pmi/pmiconf.xml";
                break;
            }
            default: {
                s = "pmiconf/pmiconf.xml";
            }
        }
        try {
            return new FileStore(s);
        } catch (IOException e) {
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                                                                "PMI_ACSTORE_ERROR");
            throw new PmiException (loc, e, msg);
        }
    }

    /**
     * Returns an instance of the trace configuration store based on the defautl environment.
     */
    public static Store getTraceConfigStore() throws PmiException {
        // Same rules as the agent store, but with the trace configuration paths.
        if ( traceConfStore != null ) {
            return traceConfStore;
        }
        String s = null;
        switch ( env ) {
            case J2SE: {
                s = "Data/pmitrcconf.xml";
                break;
            }
            case J2EE: {
                s = "pmiconf/pmitrcconf.xml";
                break;
            }
            case TEST: {
                s = "c:/pmi/pmitrcconf.xml";
                break;
            }
            default: {
                s = "pmiconf/pmitrcconf.xml";
            }
        }
        try {
            return new FileStore(s);
        } catch (IOException e) {
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                                                                "PMI_TCSTORE_ERROR");
            throw new PmiException (loc, e, msg);
        }
    }

    /**
     * Returns an instance of a RecordWriter object based on the defautl environment.
     */
    public static RecordWriter getRecordWriter() throws PmiException {
        if ( recWriter != null ) {
            return recWriter;
        }
        // J2SE and TEST cache the writer after the first success, and a ConnectionData failure
        // propagates. J2EE yields null, which is not cached, so every call goes through the switch
        // again.
        switch ( env ) {
            case J2SE: {
                recWriter = new HttpRecordWriter(ConnectionData.getConnectionData());
                break;
            }
            case J2EE: {
                recWriter = null;
                break;
            }
            case TEST: {
                recWriter = new HttpRecordWriter(ConnectionData.getConnectionData());
                break;
            }
            default: {
                recWriter = null;
            }
        }
        return recWriter;
    }

    /**
     * Sets the record writer object to be used by the PMI.
     *
     * @param rw  new RecordWriter object.
     */
    public static void setRecordWriter (RecordWriter rw) {
        recWriter = rw;
    }

    /**
     * Returns an instance of the runtime info object based.
     */
    public static RuntimeInfo getRuntimeInfo() {
        // A new DefaultRuntimeInfo is made on each call until one is set.
        if ( rtInfo != null ) {
            return rtInfo;
        }
        return new DefaultRuntimeInfo();
    }

    /**
     * Sets the active RunTimeInfo object.
     *
     * @param ri  the new RunTimeInfo object.
     */
    public static void setRuntimeInfo (RuntimeInfo ri) {
        rtInfo = ri;
    }

    /**
     * Sets the PMI enabled state.
     *
     * @param     value   value to be set
     */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Gets the PMI enabled state.
     */
    public static boolean isEnabled() {
        // False until setEnabled(true) is called.
        return enabled;
    }

}
