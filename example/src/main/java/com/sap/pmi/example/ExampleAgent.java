package com.sap.pmi.example;

import com.sap.pmi.Agent;

import java.util.Hashtable;

/**
 * An instrumented piece of code: its fields are the values the caller sets.
 */
public class ExampleAgent extends Agent {

    private Hashtable values = new Hashtable();

    public ExampleAgent(String agentid) {
        super(agentid);
    }

    /**
     * Sets a field's value; null removes it, so getValue answers null for it.
     */
    public void setValue(String field, String value) {
        if (value == null) values.remove(field); else values.put(field, value);
    }

    protected String getValue(String field) {
        return (String) values.get(field);
    }
}
