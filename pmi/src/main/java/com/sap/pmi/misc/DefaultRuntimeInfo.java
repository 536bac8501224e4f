package com.sap.pmi.misc;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.pmi.RuntimeInfo;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DefaultRuntimeInfo
    implements RuntimeInfo
{

    private static final Location loc = LogManager.getLocation(DefaultRuntimeInfo.class);
    private static final Category cat = LogManager.getCategory();

    private static String hostName = "localhost";
    private static String hostAddress = "0.0.0.0";
    private static String userName = "";

    /**
     * Millisecond of the last stamp, paired with musPart; both are shared by all instances and
     * read and changed only under the class lock taken in getTimeStamp.
     */
    private static long msPrevTime = System.currentTimeMillis();
    private static int musPart = 0;

    static
    {
        userName = System.getProperty("user.name");
    }
    
    /**
     * Initialize the RuntimeInfo 
     * @param sc The ApplicationServiceContext
     */
    public static void initialize(ApplicationServiceContext sc)
    {                
        // Replaces the defaults with the address of the node this code runs on, as reported by the
        // cluster monitor.
        InetAddress localAddress = sc.getClusterContext().getClusterMonitor().getCurrentParticipant().getAddress();
        hostAddress = localAddress.getHostAddress();
        hostName = localAddress.getHostName();
    }

    public String getHostName()
    {
        return hostName;
    }


    public String getHostAddress()
    {
        return hostAddress;
    }


    // thread pattern is ignored, i.e all values will be the same
    public String getThreadId()
    {
        return "1";
    }


    public String getTimeStamp()
    {
        // time stamp is always in UTC
        long timeStamp = System.currentTimeMillis();
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(timeStamp));

        // calculate the the micro sec
        int musec = 0;

        // The class lock keeps two threads from reading the same msPrevTime and musPart and
        // getting the same counter value; getPseudoMusec has no lock of its own, so callers must
        // hold this one.
        synchronized(DefaultRuntimeInfo.class)
        {
            musec = getPseudoMusec(timeStamp);
        }
        return getTimeStamp(cal, musec);
    }


    public String getTransactionId()
    {
        // there is no support for transaction ID's at the moment
        return "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    }


    public String getUserName()
    {
        return userName;
    }
    
  public String getNodeID()
  {
    return null;
  }
    

    /*
     * generates a pseudo- micro second part between 0..999 to avoid multiple time stamp
     * duplications in the database.
     * the microsecond part will be incremented within the same millisecond, up to 999.
     * When the millisecond changes, the microseconds will be set to 0 again.
     */ 
    private static int getPseudoMusec(long tst)
    {
        // Example: three calls in the same millisecond return 0, 1, 2 once that millisecond is
        // new, because the first call takes the else branch. After 999 the counter goes back to 0
        // even within the same millisecond.
        if ( ( msPrevTime == tst ) && (musPart < 999))
        {
            musPart++;
        }
        else
        {
            msPrevTime = tst;
            musPart = 0;
        }
        return musPart;
    }
    
    private String getTimeStamp(Calendar cal, int musec)
    {
        // Template for yyyyMMddHHmmss.mmmuuu0: indexes 0 to 13 hold the date and time, 14 the dot,
        // 15 to 17 the milliseconds, 18 to 20 the counter, and 21 stays '0'.
        char[] res = "00000000000000.0000000".toCharArray();
        // year
        char[] val = Integer.toString(cal.get(Calendar.YEAR)).toCharArray();
        res[0] = val[0];
        res[1] = val[1];
        res[2] = val[2];
        res[3] = val[3];

        // month
        val = Integer.toString(cal.get(Calendar.MONTH) + 1).toCharArray();
        if (val.length == 1)
        {
           res[5] = val[0];
        }    
        else
        {    
          res[4] = val[0];
          res[5] = val[1];
        }    
        
        // day
        val = Integer.toString(cal.get(Calendar.DAY_OF_MONTH)).toCharArray();
        if (val.length == 1)
        {
           res[7] = val[0];
        }    
        else
        {    
          res[6] = val[0];
          res[7] = val[1];
        }    
        
        // hour
        val = Integer.toString(cal.get(Calendar.HOUR_OF_DAY)).toCharArray();
        if (val.length == 1)
        {
           res[9] = val[0];
        }    
        else
        {    
          res[8] = val[0];
          res[9] = val[1];
        }    
        
        // minute
        val = Integer.toString(cal.get(Calendar.MINUTE)).toCharArray();
        if (val.length == 1)
        {
           res[11] = val[0];
        }    
        else
        {    
          res[10] = val[0];
          res[11] = val[1];
        }    
        
        // second
        val = Integer.toString(cal.get(Calendar.SECOND)).toCharArray();
        if (val.length == 1)
        {
           res[13] = val[0];
        }    
        else
        {    
          res[12] = val[0];
          res[13] = val[1];
        }    
        
        // milli sec
        val = Integer.toString(cal.get(Calendar.MILLISECOND)).toCharArray();
        if (val.length == 1)
        {
           res[17] = val[0];
        }    
        else if (val.length == 2)
        {    
          res[16] = val[0];
          res[17] = val[1];
        }    
        else
        {    
          res[15] = val[0];
          res[16] = val[1];
          res[17] = val[2];
        }    

        // micro sec
        val = Integer.toString(musec).toCharArray();
        int i = 0;
        // Pads the counter to three digits before copying. Example: 7 gives two zeros at 18 and 19
        // with '7' at 20; 42 gives '0' at 18 with "42" at 19 and 20, so a time of 07:05:09.042
        // with counter 42 ends "070509.0420420".
        for (i=0; i<3-val.length; i++)
        {
          res[18+i] = '0';
        }
        i = 18 + i;
        for (int j=0; i< 21; i++)
        {
          res[i] = val[j];
          j++;
        }    
        
        return new String(res);
    }
}
