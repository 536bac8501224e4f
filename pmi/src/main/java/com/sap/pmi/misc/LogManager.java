/*
 * Thin wrappers over the logging API: locations by name or class, one fixed server category, and
 * message lookup by key from the resource accessor. A localization failure becomes a readable
 * message naming the key and the reason, rather than an exception.
 */
package com.sap.pmi.misc;

import com.sap.localization.LocalizableTextFormatter;
import com.sap.localization.LocalizationException;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

public class LogManager
{
  private static PmiResourceAccessor res =  new PmiResourceAccessor();
  
    public static Location getLocation(String s)
    {
        return Location.getLocation(s);
    }

    public static Location getLocation(Class cls)
    {
        return Location.getLocation(cls);
    }

    public static Category getCategory()
    {
        return Category.SYS_SERVER;
    }

  public static String getMessage(String key)
  {
    String msg = "";
    try
    {
      msg = LocalizableTextFormatter.formatString(new PmiResourceAccessor(), key);
    }
    catch(LocalizationException le)
    {
      // Callers log this text directly, so on failure they get a message naming the key and reason
      // instead of an exception.
      msg = "Localization failure for bundle com.sap.pmi.misc.PmiResources and key " + key
      + ", reason: " + le.getMessage();
    }
    return msg;
  }
  
  public static String getMessage(String key, Object[] args)
  {
    String msg = "";
    try
    {
      msg = LocalizableTextFormatter.formatString(new PmiResourceAccessor(), key, args);
    }
    catch(LocalizationException le)
    {
      msg = "Localization failure for bundle com.sap.pmi.misc.PmiResources and key " + key
      + ", reason: " + le.getMessage();
    }
    return msg;
  }
    
}
