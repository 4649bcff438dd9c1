package app.core;

/**
 * Compares dotted version numbers (such as 1.0.0.5) segment by segment as numbers, treating missing
 * segments as 0; non-numeric segments are compared as strings.
 */
public class VersionComparator {

    /** Returns -1 if a is earlier than b, 0 if they are the same, 1 if a is later than b. */
    public static int compare(String a, String b) {
        // A null version has no segments, so every position reads as 0. This makes null equal to
        // "0" and "0.0".
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                // Segments compare as numbers: "1.2" vs "1.10" gives -1 (2 < 10), where a string
                // compare would give 1. A segment beyond the long range also falls back to
                // strings.
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
