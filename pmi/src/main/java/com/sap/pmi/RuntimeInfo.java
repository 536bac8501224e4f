package com.sap.pmi;

/**
 * Instances of class implementing this interface are constructed by the <code>FactoryService</code> in
 * order to provide access to information like the current transaction or user id.
 *
 */
 
public interface RuntimeInfo {

    /** 
     * Get the user name
     */
    public String getUserName();
    
    /** 
     * Get the current time in printable format
     */
    public String getTimeStamp();

    /** 
     * Get the InetAddress - Format: InetAddress host address separated by .
     */
    public String getHostAddress(); 

    /** 
     * Get the InetAddress - Format: InetAddress host name
     */
    public String getHostName(); 

    /** 
     * Get the ID of the current thread. 
     */
    public String getThreadId(); 

    /** 
     * Get the ID of the current transaction. 
     */
    public String getTransactionId();

    /** 
     * Get the ID of the current node. 
     */
    public String getNodeID(); 
}
