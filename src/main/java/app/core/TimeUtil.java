package app.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time utilities used for analytics.
 */
public class TimeUtil {

    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long time, String pattern) {
        // A new SimpleDateFormat is built for each call because one instance cannot be shared
        // between threads. The pattern is applied in the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
