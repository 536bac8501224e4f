package com.sap.pmi.misc;

/**
 * Base64 text for the Basic authentication header.
 */
public class Base64
{
  public static String encodeBytes(byte[] source)
  {
    return java.util.Base64.getEncoder().encodeToString(source);
  }
}
