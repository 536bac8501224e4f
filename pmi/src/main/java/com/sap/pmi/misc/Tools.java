/*
 * Converts between strings and UTF-8 bytes, falling back to the platform default charset if UTF-8
 * is reported unsupported. Null input is handled differently in each direction: getBytes returns
 * null, while getString returns an empty string.
 */
package com.sap.pmi.misc;

import java.io.UnsupportedEncodingException;

public class Tools
{
  
  private static final String UTF8 = "UTF-8";
   
  public static byte[] getBytes(String buf)
  {
    if (buf == null)
    {
      return null;
    }
    
    byte[] byteBuf = null;
    try
    {
      byteBuf = buf.getBytes(UTF8);
    }
    catch(UnsupportedEncodingException e)
    {
      // take default coding
      byteBuf = buf.getBytes();
    }
    return byteBuf;
  }
  
  public static String getString(byte[] byteBuf)
  {
    if (byteBuf == null)
    {
      return new String();
    }
    
    String buf = null;
    try
    {
      buf = new String(byteBuf, UTF8);
    }
    catch(UnsupportedEncodingException e)
    {
      // take default coding
      buf = new String(byteBuf);
    }
    return buf;
  }
}
