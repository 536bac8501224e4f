package com.sap.pmi;

import java.util.Vector;

/**
 * Internal class to accumulate different conditions for one field.
 */
 
public class ConditionTable {

    private String fld;
    /**
     * toArray in getConditions returns a new array, so changing it does not affect the table.
     */
    private Vector cnd;

    /**
     * This constructor creates an table associated with the given field. 
     */   
    public ConditionTable(String field) {
        fld = field;
        cnd = new Vector();
    }

    public final String getField() { return fld; }
    public final Condition[] getConditions() { return (Condition[]) cnd.toArray(new Condition[cnd.size()]); }
    public void addCondition(Condition con) { cnd.add(con); }    
}
