package com.melneza.baseutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 基础库全局配置：调试开关、UA、设备与渠道信息。由 Application 在启动时 init。
 */
public class GlobalConfig {

    /** 调试开关，Logger 在类加载时读取一次。 */
    public static boolean isDebug = false;

    private static final GlobalConfig instance = new GlobalConfig();
    private static boolean supportOaid;

    public String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    private Context context;
    private String channelName = "";
    private String updateConfig = "";

    public static GlobalConfig getInstance() {
        return instance;
    }

    /**
     * 记录上下文、渠道名和更新配置（检查更新时作为 channel 参数上报）。
     */
    public void init(Context context, String channelName, String updateConfig) {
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

    /** 设备 id（ANDROID_ID）。 */
    public String q() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** IMEI：无读取电话状态权限或系统不允许读取时为空串。 */
    @SuppressWarnings("deprecation")
    public String r() {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** 渠道名。 */
    public String m() {
        return channelName;
    }

    /** 客户端版本名。 */
    public String l() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
