/*
 * Store backed by the engine's configuration manager under pmi/agentconf, holding the agent or the
 * trace configuration file depending on the traceConfig flag. Reads return the file bytes, or an
 * empty stream when nothing is there. Writes go through ConfigOutputStream, whose flush calls
 * writeAgentConfig to update the file, creating the configuration if missing, and commit. Opening
 * is retried up to ten times with one-second pauses. lastModified is a local timestamp, bumped at
 * construction, after successful writes and on change events, so callers can poll it to reload.
 * shutdown closes configurations and unregisters the listener.
 */
package com.sap.pmi.j2ee;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.core.configuration.ChangeEvent;
import com.sap.engine.frame.core.configuration.Configuration;
import com.sap.engine.frame.core.configuration.ConfigurationChangedListener;
import com.sap.engine.frame.core.configuration.ConfigurationException;
import com.sap.engine.frame.core.configuration.ConfigurationHandler;
import com.sap.engine.frame.core.configuration.ConfigurationHandlerFactory;
import com.sap.engine.frame.core.configuration.ConfigurationLockedException;
import com.sap.engine.frame.core.configuration.NameNotFoundException;
import com.sap.pmi.io.Store;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.pmi.misc.Tools;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigManagerStore extends Store implements ConfigurationChangedListener {

  private static final Location loc = LogManager.getLocation (ConfigManagerStore.class);
  private static final Category cat = LogManager.getCategory ();

  private static final String ROOT_CONF = "pmi";
  private static final String AGENT_CONF = "agentconf";
  private static final String AGENT_CONF_FILE = "pmiconf.xml";
  private static final String TRACE_CONF_FILE = "traceconf.xml";

  /**
   * Stays null when the handler could not be obtained; each method that uses it checks for that
   * and then only logs.
   */
  private ConfigurationHandler confHandler = null;
  private long lastModified;

  public ConfigManagerStore (ApplicationServiceContext sc, boolean traceConfig) {
    ConfigurationHandlerFactory fac = sc.getCoreContext ().getConfigurationHandlerFactory ();
    try {
      confHandler = fac.getConfigurationHandler ();
      // Registering makes configurationChanged run on changes under pmi/agentconf, which keeps
      // lastModified current for changes made elsewhere.
      confHandler.addConfigurationChangedListener (this, ROOT_CONF + "/" + AGENT_CONF);
    } catch (ConfigurationException e) {
      cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_ACCESS_ERROR"), e);
    }

    // Starting from construction time gives pollers a value before any write or change event.
    lastModified = System.currentTimeMillis();

    setTraceConfig (traceConfig);
  }

  // NOTE: must not return null 
  public OutputStream getOutputStream () throws IOException {
    return new ConfigOutputStream (this);
  }

  public InputStream getInputStream () throws IOException {
    loc.entering ("getInputStream");

    InputStream is = null;
    Configuration config = null;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream ();

    boolean opened = false;
    int retryCnt = 10;

    if (confHandler != null) {
      // retryCnt is decremented in the test, so there are at most 10 attempts, and the count
      // logged after a failure is the attempts left: 9 after the first, 0 after the last.
      while (!opened && retryCnt-- > 0) {
        try {
          // A missing configuration ends the loop at once, since retrying would not create it.
          config = confHandler.openConfiguration (ROOT_CONF + "/" + AGENT_CONF, 0);
          opened = true;
        } catch (NameNotFoundException e) {
          // no configuration, exit the loop
          break;
        } catch (ConfigurationLockedException e) {
          cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_LOCKED", new Object[] {Integer.toString (retryCnt)}), e);
          try {
            // An interrupt only cuts the pause short; the loop goes on to the next attempt.
            Thread.sleep (1000);
          } catch (InterruptedException x) {
          }
        } catch (ConfigurationException e) {
          cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_OPEN_ERROR", new Object[] {Integer.toString (retryCnt)}), e);
          try {
            Thread.sleep (1000);
          } catch (InterruptedException x) {
          }
        }
      } // while 
    } else {
      cat.errorT (loc, LogManager.getMessage ("PMI_CONF_ACCESS_ERROR"));
    }

    // config is set only by a successful open, so the read and the root close below happen only
    // then.
    if (config != null) {
      try {
        if (isTraceConfig ()) {
          is = config.getFile (TRACE_CONF_FILE);
        } else {
          is = config.getFile (AGENT_CONF_FILE);
        }
        int b;
        // A missing file throws NameNotFoundException, which leaves the buffer empty without
        // logging.
        while (-1 != (b = is.read ())) {
          bytes.write (b);
        }
        is.close ();
      } catch (NameNotFoundException e) {
      } catch (ConfigurationException e) {
        cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_OPEN_ERROR"), e);
      } finally {
        try {
          // Closing the open root releases the configuration whether or not the read succeeded.
          config.getOpenRoot ().close ();
        } catch (ConfigurationException e) {
          cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_CLOSE_ERROR"), e);
        }
      }
    }

    // config not found, return an empty stream

    loc.exiting ("getInputStream");
    // Callers always get a stream, empty when the handler, configuration or file was unavailable,
    // so readData then yields an empty string.
    return new ByteArrayInputStream (bytes.toByteArray ());
  }

  public void writeAgentConfig (String conf) {
    loc.entering ("writeAgentConfig");

    boolean opened = false;
    Configuration config = null;
    Configuration root = null;
    int retryCnt = 10;

    if (confHandler != null) {
      while (!opened && retryCnt-- > 0) {
        try {
          // Unlike the read path, a missing configuration is created here as root pmi with child
          // agentconf in the same attempt, and a failure to create it stops the retries.
          config = confHandler.openConfiguration (ROOT_CONF + "/" + AGENT_CONF, 1);
          opened = true;
        } catch (NameNotFoundException e) {
          try {
            root = confHandler.createRootConfiguration (ROOT_CONF);
            config = root.createSubConfiguration (AGENT_CONF);
            opened = true;
          } catch (Exception x) {
            cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_CREATE_ERROR"), x);
            break;
          }
        } catch (ConfigurationLockedException e) {
          cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_LOCKED", new Object[] {Integer.toString (retryCnt)}), e);
          try {
            Thread.sleep (1000);
          } catch (InterruptedException x) {
          }
        } catch (ConfigurationException e) {
          cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_OPEN_ERROR", new Object[] {Integer.toString (retryCnt)}), e);
          try {
            Thread.sleep (1000);
          } catch (InterruptedException x) {
          }
        }
      } // while 
    } else {
      cat.errorT (loc, LogManager.getMessage ("PMI_CONF_ACCESS_ERROR"));
    }

    if (config != null) {
      try {
        if (isTraceConfig ()) {
          // The text is encoded with Tools.getBytes, matching the Tools.getString decoding in
          // Store.readData.
          config.updateFileAsStream (TRACE_CONF_FILE, new ByteArrayInputStream (Tools.getBytes (conf)), true);
        } else {
          config.updateFileAsStream (AGENT_CONF_FILE, new ByteArrayInputStream (Tools.getBytes (conf)), true);
        }
        // The update is stored only by the commit, and lastModified moves only after it succeeds,
        // so a failed update does not signal a reload.
        confHandler.commit ();
        lastModified = System.currentTimeMillis();
      } catch (Exception e) {
        cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_UPDATE_ERROR"), e);
      } finally {
        try {
          config.getOpenRoot ().close ();
        } catch (ConfigurationException e) {
          cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_CLOSE_ERROR"), e);
        }
      }
    }

    loc.exiting ("writeAgentConfig");
  }

  public long lastModified () throws PmiException {
    return lastModified;
  }

  /**
   * Only the timestamp changes here; the new content is fetched on the next getInputStream call.
   */
  public void configurationChanged (ChangeEvent event) {
    lastModified = System.currentTimeMillis();
    loc.debugT ("PMI agent configuration changed, because PMI process has been (de)activated.");
  }

  public void shutdown () {
    loc.entering ("shutdown");
    if (confHandler == null) {
      loc.exiting ("shutdown");
      return;
    }
    try {
      // A close failure is logged, and the listener is still removed afterwards.
      confHandler.closeAllConfigurations ();
    } catch (ConfigurationException e) {
      cat.logThrowableT (Severity.ERROR, loc, LogManager.getMessage ("PMI_CONF_CLOSE_ERROR"), e);
    }
    confHandler.removeConfigurationChangedListener (this, ROOT_CONF + "/" + AGENT_CONF);
    loc.exiting ("shutdown");
  }

}
