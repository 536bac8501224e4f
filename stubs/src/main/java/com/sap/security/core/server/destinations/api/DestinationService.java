// Stand-in for the engine's destination service: destinations by type and name, as the host adds
// them. The engine offers it in the object registry as "tc~sec~destinations~service".
package com.sap.security.core.server.destinations.api;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DestinationService {
    private final Map<String, Object> destinations = new ConcurrentHashMap<String, Object>();

    /** Host: adds a destination. */
    public void addDestination(String type, String name, Object destination) {
        destinations.put(type + "/" + name, destination);
    }

    public List getDestinationNames(String type) throws DestinationException, RemoteException {
        List<String> names = new ArrayList<String>();
        for (String key : destinations.keySet()) {
            if (key.startsWith(type + "/")) names.add(key.substring(type.length() + 1));
        }
        return names;
    }

    public Object getDestination(String type, String name) throws DestinationException, RemoteException {
        Object d = destinations.get(type + "/" + name);
        if (d == null) throw new DestinationException("No " + type + " destination " + name);
        return d;
    }
}
