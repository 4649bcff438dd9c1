package app.core;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * Two nulls are equal; otherwise a's equals decides.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
