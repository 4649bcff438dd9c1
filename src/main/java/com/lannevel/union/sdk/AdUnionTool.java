package com.lannevel.union.sdk;

import android.content.Context;

/**
 * Global entry point of the aggregation SDK: holds the application context and the debug switch;
 * the app calls initialize at startup.
 */
public class AdUnionTool {

    private static AdUnionTool adTool;

    private final Context context;
    private final boolean debug;

    private AdUnionTool(Context context, boolean debug) {
        // Keeps the application context, so this static never holds an Activity.
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public static void initialize(Context context, boolean debug) {
        // Each call replaces the held instance. getAdTool returns null until the first call.
        adTool = new AdUnionTool(context, debug);
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }
}
