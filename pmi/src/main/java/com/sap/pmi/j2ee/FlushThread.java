/*
 * Background loop that calls Agent.flush(false) once per interval until quit is set. A
 * non-positive interval in the constructor falls back to one minute, and setSleepTime ignores
 * non-positive values.
 */
package com.sap.pmi.j2ee;

import com.sap.pmi.Agent;
import com.sap.pmi.misc.LogManager;
import com.sap.tc.logging.Location;

public class FlushThread extends Thread {

  private long sleepTime;
  /**
   * Volatile so a quit call from another thread is seen; the loop still finishes its current sleep
   * and one more flush before it stops.
   */
  private volatile boolean quit = false;

  private static final Location loc = LogManager.getLocation (FlushThread.class);

  /**
  * Creates a new instance.
  *
  * @param millis  wakeup interval [ms]
  */
  public FlushThread (long millis) {
    super ();
    if (millis <= 0)
      sleepTime = 60000; // default; 1 minute
    else
      sleepTime = millis;
  }

  public void run () {
    while (!quit) {
      try {
        sleep (sleepTime);
      } catch (InterruptedException e) {
      }
      loc.debugT ("wakeup");
      Agent.flush (false);
    }
  }

  public void quit () {
    quit = true;
    Agent.flush (false);
  }

  public long getSleepTime () {
    return sleepTime;
  }

  public void setSleepTime (long ms) {
    if (ms > 0)
      sleepTime = ms;
  }

}
