package com.melneza.baseutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Global config of the base library: debug switch, UA, and device and channel info. The
 * Application calls init at startup.
 */
public class GlobalConfig {

    /** Debug switch; Logger reads it once when its class loads. */
    public static boolean isDebug = false;

    private static final GlobalConfig instance = new GlobalConfig();
    private static boolean supportOaid;

    /**
     * Built once, when the singleton is created, from the OS release string; later changes to the
     * field are not rebuilt.
     */
    public String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    private Context context;
    private String channelName = "";
    private String updateConfig = "";

    public static GlobalConfig getInstance() {
        return instance;
    }

    /**
     * Records the context, the channel name and the update config (reported as the channel
     * parameter when checking for updates).
     */
    public void init(Context context, String channelName, String updateConfig) {
        // Keeps only the application context, so an Activity passed here is not held by this
        // process-wide singleton.
        this.context = context.getApplicationContext();
        this.channelName = channelName;
        this.updateConfig = updateConfig;
    }

    public String getUpdateConfig() {
        return updateConfig;
    }

    public static void setSupportOaid(boolean support) {
        supportOaid = support;
    }

    public static String getPackName(Context context) {
        return context.getPackageName();
    }

    /** Device id (ANDROID_ID). */
    public String getDeviceId() {
        // Before init there is no context, so the id is empty rather than a failure.
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** IMEI; empty without the read phone state permission or when the system forbids reading it. */
    @SuppressWarnings("deprecation")
    public String getImei() {
        try {
            // Without the read phone state permission the call throws. A null context before init
            // also lands in the catch, and both give empty.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** Channel name. */
    public String getChannelName() {
        return channelName;
    }

    /** Client version name. */
    public String getVersionName() {
        try {
            // Flags 0 asks for basic package info only. A missing package or a null context before
            // init gives empty.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
