package app.core;

import android.content.Context;

/**
 * Screen width and height (in pixels).
 */
public class ScreenUtils {

    /**
     * Reads the context's current display metrics each time; nothing is cached.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
