package com.sap.pmi;

import java.util.Hashtable;

/**
 * The class AgentPayload collects name value pairs
 * that are required to form a statistic record.
 * Similar to java.util.Hashtable the names are used as a key
 */
public final class AgentPayload {

	/**
	 * Hashtable throws on null names or values, so put needs both non-null.
	 */
	private Hashtable htab;

	/**
	 * Constructor which initializes the internal
	 * java.util.Hashtable object which holds the complete
	 * information required for a statistic record.
	 */
	public AgentPayload() {
		htab = new Hashtable();
	}

	/**
	 * Inserts an entry with name identifier name to the payload
	 * object with the corresponding value.
	 * @param name field identifier
	 * @param value field value
	 * @see java.util.Hashtable#put
	 */
	public final void put(String name, String value) {
		htab.put(name,value);
	}

	/**
	 * Returns the complete java.util.Hashtable object
	 * that was created within the constructor
	 */
	public final Hashtable getContent() {
		// This is the live table, so changes made through it change the payload.
		return htab;
	}

	/**
	 * Removes all entries of the Payload object.
	 *
	 * @see java.util.Hashtable#clear
	 */
	public final void clear() {
		htab.clear();
	}
}
