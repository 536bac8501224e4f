// Stand-in for the engine's activity tracing: the trace flags of the current thread's activity.
package com.sap.engine.services.apptracing.session.activity;

public class ActivityManager {
    private static final ThreadLocal<Integer> flags = new ThreadLocal<Integer>() {
        protected Integer initialValue() {
            return 0;
        }
    };

    public static void updateTraceFlags(int bits) {
        flags.set(flags.get() | bits);
    }

    /** The flags set on the current thread so far. */
    public static int getTraceFlags() {
        return flags.get();
    }
}
