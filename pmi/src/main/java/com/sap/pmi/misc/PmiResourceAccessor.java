package com.sap.pmi.misc;

import com.sap.localization.ResourceAccessor;

/**
 * Accessor for a translatable PMI resource bundle.
 */
public class PmiResourceAccessor extends ResourceAccessor {

  /**
   * Bundle base name used for lookups and shown in LogManager's failure texts.
   */
  public static final String PMI_BUNDLE = "com.sap.pmi.misc.PmiResources";

  /**
   * Constructs a resource accessor for this bundle.
   */
  public PmiResourceAccessor() {
    super(PMI_BUNDLE);
  }

}
