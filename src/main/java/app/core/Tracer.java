package app.core;

import android.os.Trace;

import java.util.ArrayDeque;

/**
 * Named sections in the system trace (android.os.Trace). endSection names the section it ends,
 * which must be the last one begun on this thread and not yet ended.
 */
public final class Tracer {
    private static final ThreadLocal<ArrayDeque<String>> open = new ThreadLocal<ArrayDeque<String>>() {
        @Override
        protected ArrayDeque<String> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static void beginSection(String section) {
        open.get().push(section);
        Trace.beginSection(section);
    }

    public static void endSection(String section) {
        String last = open.get().poll();
        if (!section.equals(last)) {
            throw new IllegalStateException("Ending trace section " + section + " while " + last + " is open");
        }
        Trace.endSection();
    }
}
