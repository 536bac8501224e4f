/*
 * Collects bytes in memory; each flush passes the whole buffer, decoded as UTF-8, to the owning
 * store's writeAgentConfig, so saving happens on flush rather than on close.
 */
package com.sap.pmi.j2ee;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConfigOutputStream extends ByteArrayOutputStream {

  private ConfigManagerStore store;
  private static final String UTF8 = "UTF-8";

  public ConfigOutputStream (ConfigManagerStore store) {
    super ();
    this.store = store;
  }

  public ConfigOutputStream (int size, ConfigManagerStore store) {
    super (size);
    this.store = store;
  }

  public void flush () throws IOException {
    if (store == null)
      return;
    store.writeAgentConfig (toString (UTF8));
  }

}
