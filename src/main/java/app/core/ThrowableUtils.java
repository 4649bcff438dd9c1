package app.core;

/**
 * Errors are thrown here, not returned, so throw wrap(e) never hides one inside a
 * RuntimeException. A null e yields a RuntimeException with no cause.
 */
public final class ThrowableUtils {
    private ThrowableUtils() {
    }

    /** Rethrowable form of any failure: unchecked ones as they are, others wrapped. */
    public static RuntimeException wrap(Throwable e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        if (e instanceof Error) {
            throw (Error) e;
        }
        return new RuntimeException(e);
    }
}
