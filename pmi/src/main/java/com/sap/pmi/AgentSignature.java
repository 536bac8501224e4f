package com.sap.pmi;

import java.util.Hashtable;

/**
 * A signature consists of several conditions and a list of field names.
 *
 * @see com.sap.pmi.ConditionTable
 */
 
public class AgentSignature extends Signature {

    /**
     * Field names are stored as keys mapped to themselves, so duplicates collapse and the original
     * order is not kept.
     */
    private Hashtable fields;
    private boolean active;
    private boolean tracemode;
    
    /**
     * Create a signature.
     */
    public AgentSignature(String sig) {
        super(sig);
        fields = new Hashtable();
        active = false;
        tracemode = false;
    }

    /**
     * This constructor creates a signature with given fields, but no conditions.
     *
     * @param sig signature
     * @param fld field names
     */
    public AgentSignature(String sig,String[] fld) {
        super(sig);
        int n;
        if (fld == null) n = 0; else n=fld.length;
        fields = new Hashtable(n);
        if (n > 0) setFields(fld); 
        active = false;
        tracemode = false;
    }

    /**
     * This constructor creates a signature with the given fields and conditions.
     *
     * @param sig signature
     * @param fld field names
     * @param con conditions
     */
    public AgentSignature(String sig,String[] fld,Condition[] con) {
        // Leaves active and tracemode at their default false.
        super(sig,con);
        int n;
        if (fld == null) n = 0; else n=fld.length;
        fields = new Hashtable(n);
        if (n > 0) setFields(fld); 
    }

    /**
     * This constructor creates a signature with the given fields, conditions, active and tracemode.
     *
     * @param sig signature
     * @param fld field names
     * @param con conditions
     * @param active flag
     * @param tracemode flag
     */
    public AgentSignature(String sig,String[] fld,Condition[] con, boolean active, boolean tracemode) {
        super(sig,con);
        int n;
        if (fld == null) n = 0; else n=fld.length;
        fields = new Hashtable(n);
        if (n > 0) setFields(fld); 
        this.active = active;
        this.tracemode = tracemode;
    }

    /**
     * Get the field name array. 
     */
    public String[] getFields() {
        int n = fields.size();
        // Returns null rather than an empty array when there are no fields; Agent.getPayload
        // checks for this.
        if (n == 0) return null;
        return (String[]) fields.keySet().toArray(new String[n]); 
    }

    /**
     * Set the field names. 
     */
    public void setFields(String[] f) { 
        // A null array leaves the fields unchanged; an empty array clears them.
        if (f == null) return;
        int n = f.length;
        fields.clear();
        if (n == 0) return;
        while (--n>=0) fields.put(f[n],f[n]);
    }

    public void addField(String f) {
        fields.put(f,f);
    }

    public boolean hasField(String field) {
    	    return fields.containsKey(field);
    }    
       
    public boolean isActive()
    {
        return active;
    }

    public boolean isTracemode()
    {
        return tracemode;
    }
}
