/*
 * Keeps one shared cluster message listener for the agent in a static field. create builds it
 * once, replaces any listener already on the message context with it, and stores it; get returns
 * it, and release unregisters it and clears it. sendNotification sends a notification ID through
 * the same context with no payload. receive and receiveWait react to incoming IDs, and only the
 * flush ID causes Agent.flush(false). Until create succeeds, and again after release, get returns
 * null.
 */
package com.sap.pmi.j2ee;

import com.sap.engine.frame.cluster.ClusterException;
import com.sap.engine.frame.cluster.message.ListenerAlreadyRegisteredException;
import com.sap.engine.frame.cluster.message.MessageAnswer;
import com.sap.engine.frame.cluster.message.MessageContext;
import com.sap.engine.frame.cluster.message.MessageListener;
import com.sap.pmi.Agent;
import com.sap.pmi.misc.LogManager;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

public class NotificationHandler
    implements MessageListener
{
  
  /**
   * Null until create registers successfully; set back to null by release or by a failed
   * registration.
   */
  private static NotificationHandler handler = null;
  
    private static final Location loc = LogManager.getLocation(NotificationHandler.class);
    private static final Category cat = LogManager.getCategory();
    private MessageContext messageContext = null;
    
    /**
     * Create a notification handler instance.
     * 
     * @param messageContext
     *          The message context to be used for receiving.
     */
    public static NotificationHandler create(MessageContext messageContext)
    {
      // Once a handler exists, later calls return it and ignore their argument, so the first
      // context passed is the one used.
      if (handler == null)
      {
        handler = new NotificationHandler(messageContext);
        if (handler != null)
        {
          try
          {
            // Unregistering first clears whatever listener the context already holds, so the
            // following registration should not find one in place.
            messageContext.unregisterListener();
            messageContext.registerListener(handler);
          }
          catch(ListenerAlreadyRegisteredException e)
          {
            // Should never happen
            cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
            // Clearing the field makes create return null, which start logs, and lets a later
            // create try again.
            handler = null;
          }
        }
      }
      return handler;
    }
    
    public static void release()
    {
      if (handler != null)
      {
        // Unregisters from the context the handler was built with, whatever context a caller
        // holds.
        handler.messageContext.unregisterListener();
        handler = null;
      }
    }
    
    public static NotificationHandler get()
    {
      return handler;
    }
    
    public void sendNotification(int notificationID)
    {
      loc.entering("sendNotification");
      try
      {
        // Sends to cluster ID -1 with message type 2, carrying only the notification ID; an empty
        // array with offset and length 0 means no payload bytes. A ClusterException is logged and
        // not rethrown, so callers cannot tell whether the send worked.
        messageContext.send(-1, (byte) 2, notificationID, new byte[0], 0, 0);
      }
      catch(ClusterException e)
      {
        cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
      }
      finally
      {
      loc.exiting("sendNotification");
      }      
    }

  private NotificationHandler(MessageContext messageContext)
  {
    this.messageContext = messageContext;
  }  

  public void receive(int clusterID, int notificationID, byte[] message, int offset, int length)
  {
    loc.entering("receive");
    try
    {
      // IDs other than the flush ID match no case and are silently ignored.
      switch(notificationID)
      {
        // flush notification
        case Agent.MESSAGE_FLUSH:
          loc.debugT("received flush notification");
          Agent.flush(false);
        break;
      }
    }
    finally
    {
      loc.exiting("receive");
    }
  }
  
  public MessageAnswer receiveWait(int clusterID, int notificationID, byte[] message, int offset, int length) throws Exception
  {
    // The waiting request path reuses receive and replies with an empty answer, so a sender that
    // waits gets the same effect as a one-way message.
    receive(clusterID, notificationID, message, offset, length);
    return new MessageAnswer();
  }
}
