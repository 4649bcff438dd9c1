package app.core;

import android.os.Trace;

/**
 * Named sections in the system trace (android.os.Trace). endSection ends the last section begun on
 * this thread; callers pass the name of that section.
 */
public final class Tracer {
    private Tracer() {
    }

    public static void beginSection(String section) {
        Trace.beginSection(section);
    }

    /**
     * The argument is ignored. Begin and end calls must pair up on each thread, or the nesting in
     * the trace is wrong.
     */
    public static void endSection(String section) {
        Trace.endSection();
    }
}
