// Stand-in for the engine's thread system: runs a task on a daemon thread of its own.
package com.sap.engine.frame.core.thread;

public class ThreadSystem {
    public void startThread(Runnable task, boolean system) {
        Thread t = new Thread(task);
        t.setDaemon(true);
        t.start();
    }
}
