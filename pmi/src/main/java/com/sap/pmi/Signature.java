package com.sap.pmi;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A signature consists of an unique identifier for a specific method at a specific code line. A signature
 * may contain any number of conditions, grouped into one condition table per field.
 *
 * @see com.sap.pmi.ConditionTable
 */
 
public abstract class Signature {

    private String signature;
    /**
     * Keyed by field name, so a signature holds exactly one table per field.
     */
    private Hashtable condtables;

    /**
     * Create a signature.
     *
     * @param sig signature string
     */
    public Signature(String sig) {
        signature = sig; 
        condtables = new Hashtable();
    }

    /**
     * Create a signature.
     *
     * @param sig signature string
     * @param con condition array
     */
    public Signature(String sig, Condition[] con) {
        // The table created by this(sig) is replaced by one sized for the given conditions.
        this(sig);
        int n;
        if (con == null) n = 0; else n=con.length;
        condtables = new Hashtable(n);
        if (n > 0) setConditions(con); 
    }

    /**
     * Get the condition table array. The order of the elements may be arbitrary.
     */
    public ConditionTable[] getConditionTables() { 
    	    // Returns null rather than an empty array when there are no conditions;
    	    // Agent.evaluateConditions treats that as a match.
    	    int n = condtables.size();
    	    if (n == 0) return null;
    	    ConditionTable[] res = new ConditionTable[n];
    	    Collection col = condtables.values();
    	    Iterator it = col.iterator();
            while(n-- > 0) res[n]= (ConditionTable) it.next();
    	
        return res;
    }

    /**
     * Set the signature table.
     *
     * The (old) list of conditions is overwritten. 
     */
    public void setConditions(Condition[] con) {
        if (con == null) return;
        int n = con.length;
        condtables.clear();
        if (n == 0) return;
        // Groups conditions by field, creating each field's table on first use.
        while (--n>=0) {
            Condition c = con[n];
            String fld = c.getField();
            ConditionTable tab = (ConditionTable) condtables.get(fld);
            if (tab == null) {
                tab = new ConditionTable(fld);
                condtables.put(fld,tab);
            }
            tab.addCondition(c);
        }
    }

    public void addConditionTable(ConditionTable con) {
        // Replaces any table already stored for the same field.
        condtables.put(con.getField(), con);
    }

    public boolean hasConditions(String field) {
        return condtables.containsKey(field);
    }    
    
    public ConditionTable getConditionTable(String field) {
        return (ConditionTable) condtables.get(field);
    }
    
    /**
     * Return the signature.
     */
     public String getSignature() { return signature; }
}
