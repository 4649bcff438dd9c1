package com.lannevel.adx.sdk;

import android.content.Context;

import com.lannevel.adx.sdk.ad.AdxHelper;

/**
 * Global entry point of the ADX SDK: initialize saves the appId, the context and the debug switch,
 * and fetches the ad config.
 */
public class AdTool {

    private static AdTool adTool;

    /**
     * appId defaults to an empty string. context stays null unless the builder's setContext was
     * called.
     */
    private String appId = "";
    private boolean debug;
    private Context context;

    /**
     * Replaces any earlier tool. The config is fetched right away, so the tool must be fully built
     * before this call.
     */
    public static void initialize(AdTool tool) {
        adTool = tool;
        AdxHelper.loadAdConfig();
    }

    public static AdTool getAdTool() {
        return adTool;
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Always returns AdxManager.get(); nothing in this instance is used.
     */
    public LiquidAdManager getAdxManager() {
        return AdxManager.get();
    }

    public static class Builder {
        /**
         * All setters modify this one instance, and build returns that same object, so setters
         * called after build still change it.
         */
        private final AdTool tool = new AdTool();

        public Builder setAppId(String appId) {
            tool.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            tool.debug = debug;
            return this;
        }

        public Builder setContext(Context context) {
            // Only the application context is kept, so the static tool never holds an activity. A
            // null context throws here.
            tool.context = context.getApplicationContext();
            return this;
        }

        public AdTool build() {
            return tool;
        }
    }
}
