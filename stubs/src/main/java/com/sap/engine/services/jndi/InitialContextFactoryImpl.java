// Stand-in for the engine's naming service: looks names up in the engine's object registry.
package com.sap.engine.services.jndi;

import com.sap.engine.frame.ApplicationServiceContext;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class InitialContextFactoryImpl implements InitialContextFactory {
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        return new InitialContext(true) {
            public Object lookup(String name) throws NamingException {
                Object o = new ApplicationServiceContext.ObjectRegistry().getServiceInterface(name);
                if (o == null) throw new NameNotFoundException(name);
                return o;
            }
        };
    }
}
