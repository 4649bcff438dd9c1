package app.core;

/** Reads the platform's system properties. */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String getProperty(String key, String defaultValue) {
        // The hidden API is reached directly. Any failure, including its absence, returns the
        // default.
        try {
            return android.os.SystemProperties.get(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
