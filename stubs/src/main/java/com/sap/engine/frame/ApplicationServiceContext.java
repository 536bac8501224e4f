// Stand-in for the engine's service context: what the engine hands a service at start, for one
// engine in one JVM that is a cluster of one node. The host builds it with the service's
// properties and the node's cluster id.
package com.sap.engine.frame;

import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.runtime.RuntimeConfiguration;
import com.sap.engine.frame.core.configuration.ConfigurationHandlerFactory;
import com.sap.engine.frame.core.thread.ThreadSystem;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationServiceContext {
    private final ServiceState state;
    private final CoreContext core = new CoreContext();
    private final ContainerContext container = new ContainerContext();
    private final ClusterContext cluster;

    public ApplicationServiceContext(Properties properties, int clusterId) {
        state = new ServiceState(properties);
        cluster = new ClusterContext(clusterId);
    }

    public ServiceState getServiceState() { return state; }
    public CoreContext getCoreContext() { return core; }
    public ContainerContext getContainerContext() { return container; }
    public ClusterContext getClusterContext() { return cluster; }

    /** The service's properties; a change made by the host reaches the registered runtime configuration. */
    public static class ServiceState {
        private Properties properties;
        private RuntimeConfiguration runtime = null;

        ServiceState(Properties properties) {
            this.properties = properties;
        }

        public Properties getProperties() { return properties; }
        public void registerRuntimeConfiguration(RuntimeConfiguration rc) { runtime = rc; }
        public void unregisterRuntimeConfiguration() { runtime = null; }

        /** Host: changes the service's properties. */
        public void setProperties(Properties p) throws ServiceException {
            properties = p;
            if (runtime != null) runtime.updateProperties(p);
        }
    }

    public static class CoreContext {
        private final ConfigurationHandlerFactory factory = new ConfigurationHandlerFactory();
        private final ThreadSystem threads = new ThreadSystem();

        public ConfigurationHandlerFactory getConfigurationHandlerFactory() { return factory; }
        public ThreadSystem getThreadSystem() { return threads; }
    }

    public static class ContainerContext {
        private final ObjectRegistry registry = new ObjectRegistry();

        public ObjectRegistry getObjectRegistry() { return registry; }
    }

    /** The services of the engine by name; one registry for the whole process, naming included. */
    public static class ObjectRegistry {
        private static final Map<String, Object> interfaces = new ConcurrentHashMap<String, Object>();

        public Object getServiceInterface(String name) { return interfaces.get(name); }

        /** Host: offers a service under its name. */
        public void registerServiceInterface(String name, Object service) { interfaces.put(name, service); }
    }
}
