/*
 * Runs the agent as a container service. start builds a record writer for the HTTP destination
 * named by HTTP_DEST, then applies the buffer-size and flush properties. It also registers for
 * runtime property changes, prepares FactoryService with runtime info and two config stores, and
 * starts a flush thread and enables FactoryService only when a writer exists. stop releases the
 * listener, flush thread, stores and writer and disables FactoryService. updateProperties is
 * called from start and later by the container; it keeps the values in fields and pushes changes
 * to the live writer and flush thread.
 */
package com.sap.pmi.j2ee;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.ServiceRuntimeException;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.cluster.message.MessageContext;
import com.sap.engine.frame.container.runtime.RuntimeConfiguration;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.localization.LocalizableText;
import com.sap.localization.LocalizableTextFormatter;
import com.sap.pmi.Agent;
import com.sap.pmi.adm.FactoryService;
import com.sap.pmi.io.RecordWriter;
import com.sap.pmi.misc.DefaultRuntimeInfo;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.pmi.misc.PmiResourceAccessor;
import com.sap.security.core.server.destinations.api.DestinationException;
import com.sap.security.core.server.destinations.api.DestinationService;
import com.sap.security.core.server.destinations.api.HTTPDestination;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

public class PmiServiceFrame
    extends RuntimeConfiguration
    implements ApplicationServiceFrame
{

    private static final Location loc = LogManager.getLocation(PmiServiceFrame.class);
    private static final Category cat = LogManager.getCategory();

    public static final String FLUSH_PROPERTY = "flush";
    public static final String BSIZE_PROPERTY = "buffersize";
    /**
     * Name that must appear among the container's HTTP destinations; without it no writer is set
     * and instrumentation stays disabled.
     */
    public static final String HTTP_DEST = "pmistore";

    /**
     * Interval in milliseconds below which updateProperties rejects a flush value and setFlusher
     * does not apply it.
     */
    private static final long MIN_FLUSH = 1000; // at least 1 sec

    /**
     * Created only when start finds a record writer; stop quits it and resets it to null so a
     * later start makes a fresh one.
     */
    private FlushThread flusher = null;

    // one store manager for agent and trace level each
    private ConfigManagerStore agStore = null;
    private ConfigManagerStore trcStore = null;
    
    /**
     * Buffer size for the writer; setHttpWriter treats 0 as a request for the HttpWriter default.
     */
    private int bsize = RecordWriter.BUFFER_DEFAULT_SIZE;
    /**
     * Flush interval in milliseconds, given to the flush thread at creation and through
     * setSleepTime on change.
     */
    private long flush = 60000; // default value is 1 minute
    private ApplicationServiceContext serviceContext;

    public void start(ApplicationServiceContext serviceContext)
        throws ServiceException
    {
        loc.entering("start");
        try
        {
            // Stored before anything else because setHttpWriter, setFlusher and stop read it from
            // the field.
            this.serviceContext = serviceContext;
            // Runs before the properties are read, so the writer is built with the initial buffer
            // size; updateProperties then resizes it with setBufferSize if the configured value
            // differs.
            setHttpWriter();

            Properties prop = serviceContext.getServiceState().getProperties();
            // apply the configured values
            updateProperties(prop);

            // After registration the container can call updateProperties again when the service
            // properties change.
            serviceContext.getServiceState().registerRuntimeConfiguration(this);

            DefaultRuntimeInfo.initialize(serviceContext);

            // init factory service
            FactoryService.setEnvironment(FactoryService.J2EE);
            FactoryService.setRuntimeInfo(new J2eeRuntimeInfo(serviceContext));

            // Create the config manager for the agent and trace level each
            agStore = new ConfigManagerStore(serviceContext, false);
            trcStore = new ConfigManagerStore(serviceContext, true);
            FactoryService.setAgentConfigStore(agStore);
            FactoryService.setTraceConfigStore(trcStore);

            // technically it is possible that no recordWriter has been set(if something goes wrong)
            // in this case the whole pmi instrumentation remains switched off
            if (FactoryService.getRecordWriter() != null)
            {
                // The flush thread is needed only when there is a writer to flush.
                setFlusher();
                // enable the factory service
                FactoryService.setEnabled(true);
            }
            else
            {
                FactoryService.setEnabled(false);
            }

            // Get the cluster context to get the message context
            ClusterContext clusterContext = serviceContext.getClusterContext();
            // Get the message context
            MessageContext messageContext = clusterContext.getMessageContext();
         
            // A null handler is only logged; the service keeps running without receiving flush
            // notifications.
            NotificationHandler handler = NotificationHandler.create(messageContext);
            if (handler==null) {
              loc.errorT("Could not create notification handler");
            }
        }
        catch(PmiException e)
        {
            // A PmiException, such as the one setHttpWriter throws, skips every later step of
            // start, so stores, FactoryService enablement and the handler stay unset; it is logged
            // and start returns normally.
            cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
        }
        finally
        {
            loc.exiting("start");
        }
    }

    public void stop() throws ServiceRuntimeException
    {
        loc.entering("stop");
        try
        {
            // Releasing the listener first stops flush notifications from reaching Agent.flush
            // while the flush thread, stores and writer are shut down.
            NotificationHandler.release();
            // tell container that PMI stops its work
            serviceContext.getServiceState().unregisterRuntimeConfiguration();

            if (flusher != null)
            {
                flusher.quit();
                flusher = null;
            }
            if (agStore != null)
            {
                agStore.shutdown();
            }
            if (trcStore != null)
            {
                trcStore.shutdown();
            }

            Agent.releaseWriter();

            // disable the factory service
            FactoryService.setEnabled(false);
        }
        finally
        {
            loc.exiting("stop");
        }
    }


    private void setHttpWriter() throws PmiException
    {
        loc.entering("setHttpWriter");
        try
        {
            DestinationService ds = (DestinationService) serviceContext.getContainerContext()
                .getObjectRegistry().getServiceInterface("tc~sec~destinations~service");
            loc.debugT("DestinationService o.k.");

            List dnames = ds.getDestinationNames("HTTP");
            // Covers both a null list and a list without the name; the writer is cleared, so start
            // leaves FactoryService disabled and starts no flush thread.
            if (dnames == null || !dnames.contains(HTTP_DEST))
            {
                FactoryService.setRecordWriter(null);
                loc.debugT("No HTTP destination 'pmistore' found. "
                    + "Please read the PMI documentation." );
                return;
            }    

            HTTPDestination hd = (HTTPDestination) ds.getDestination("HTTP", HTTP_DEST);
            loc.debugT("Destination: " + hd.getUrl());

            HttpWriter writer;
            // Example: bsize 0 uses the one-argument constructor and its default size, while bsize
            // 8192 is passed to the writer unchanged.
            if (bsize == 0)
            {
                // use default buffer size
                writer = new HttpWriter(hd);
                loc.debugT("using default buffer size for writer");
            }               
            else
            {
                writer = new HttpWriter(hd, bsize);
                loc.debugT("using buffer size : " + bsize + " for writer");
            }               
            FactoryService.setRecordWriter(writer);
            loc.debugT("HttpWriter o.k.");
        }
        catch(DestinationException de)
        {
            // DestinationException and RemoteException are both wrapped in the same localized
            // PmiException, which start catches and logs.
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                "PMI_HTTP_DEST_ERROR");
            throw new PmiException(loc, de, msg);
        }
        catch(RemoteException re)
        {
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                "PMI_HTTP_DEST_ERROR");
            throw new PmiException(loc, re, msg);
        }
        finally
        {
            loc.exiting("setHttpWriter");
        }
    }


    private void setFlusher()
    {
        loc.entering("setFlusher");
        try
        {
            // The thread gets the interval at construction; starting it through the container's
            // thread system keeps it under the container's thread management.
            flusher = new FlushThread(flush);

            ThreadSystem ts = serviceContext.getCoreContext().getThreadSystem();
            ts.startThread(flusher, true);

            if (flush >= MIN_FLUSH)
            {
                // minimum 1 sec
                loc.debugT("using auto flush value : " + flush);
                flusher.setSleepTime(flush);
            }
        }
        finally
        {
            loc.exiting("setFlusher");
        }
    }


    public void updateProperties(Properties prop) throws ServiceException
    {
        loc.entering("updateProperties");
        try
        {
            // A missing key leaves the current buffer size as it is.
            String value = (String) prop.get(BSIZE_PROPERTY);
            if (value != null)
            {
                try 
                {
                    // The local bsize hides the field. Text that is not a number, such as "abc",
                    // is dropped by the NumberFormatException catch and the old size stays.
                    int bsize = Integer.parseInt(value);
                    if (bsize != this.bsize)
                    {
                        this.bsize = bsize;
                        loc.debugT("new buffer size: " + bsize);
                        // During start, setHttpWriter has already installed the writer, so a
                        // configured size reaches it here.
                        RecordWriter writer = FactoryService.getRecordWriter();
                        if (writer != null)
                        {
                            writer.setBufferSize(bsize);
                            loc.debugT("new buffer size set for current writer"); 
                        }
                    }
                    else
                    {
                        loc.debugT("buffer size is unchanged : " + bsize);
                    }
                }
                catch(NumberFormatException nfe)
                {
                    // do nothing here
                }
                catch(PmiException e)
                {
                    // The field already holds the new size even when the live writer rejected it.
                    cat.logThrowableT(Severity.ERROR, loc, LogManager.getMessage("PMI_FAILURE"), e);
                }
            }
    
           value = (String) prop.get(FLUSH_PROPERTY);
           if (value != null)
            {
                try 
                {
                    long flush = Long.parseLong(value);
                    if (flush != this.flush)
                    {
                        // Example: "500" is under MIN_FLUSH, so it is logged as ignored and 60000
                        // stays; "30000" replaces 60000 and reaches a running flush thread. During
                        // start the flusher is still null, so only the field changes and
                        // setFlusher uses it later.
                        if (flush >= MIN_FLUSH)
                        {
                            this.flush = flush;
                            loc.debugT("new auto flush : " + flush);
                            if (flusher != null)
                            {
                                flusher.setSleepTime(flush);
                                loc.debugT("new auto flush value set for current flush thread");
                            }    
                        }
                        else
                        {
                            loc.errorT("auto flush : " + flush + " has been ignored");
                        }
                    }
                    else
                    {
                        loc.debugT("auto flush is unchanged : " + flush);
                    }
                }
                catch(NumberFormatException nfe)
                {
                    // do nothing here
                }
            }
        }
        finally
        {
            loc.exiting("updateProperties");
        }
    }
}
