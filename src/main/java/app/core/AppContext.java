package app.core;

import android.content.Context;

/**
 * The Application context within the process, set by the Application at startup.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        // The application context is stored so no Activity is held. getContext and get return null
        // until init runs.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
