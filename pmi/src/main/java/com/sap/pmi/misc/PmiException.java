package com.sap.pmi.misc;

import com.sap.exception.BaseException;
import com.sap.localization.LocalizableText;
import com.sap.tc.logging.Location;

/**
 * Trivial exception class for the PMI bundle.
 */
public class PmiException extends BaseException {

  /**
   * Constructs an exception instance without a root cause.
   *
   * @param   loc   Location for tracing.
   * @param   msg   localizable message text.
   */
  public PmiException(Location loc, LocalizableText msg ) {
    // BaseException uses loc for tracing the exception.
    super(loc, msg);
  }

  /**
   * Constructs an exception instance with a root cause.
   *
   * @param   loc   Location for tracing.
   * @param   cause root cause of problem.
   * @param   msg   localizable message text.
   */
  public PmiException(Location loc, Throwable cause, LocalizableText msg ) {
    // This constructor takes cause before msg, but the superclass expects msg before cause.
    super(loc, msg, cause);
  }

}
