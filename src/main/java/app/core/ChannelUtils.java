/*
 * Finds the app's distribution channel and keeps it in the static channel field. getChannel
 * returns the cached value when one is set. Otherwise readChannel scans the installed APK as a zip
 * for the first entry whose name starts with META-INF/channel, takes the text after its first
 * underscore and stores the result in the cache. When no entry is found, a manifest meta-data
 * value is tried instead. "unknown_channel" also marks the value as not yet known, so while it
 * stays cached every call scans the APK again.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.melneza.baseutils.GlobalConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    /**
     * Read once at class initialisation, so changing the debug flag later does not affect logging
     * here.
     */
    private static boolean logEnabled = GlobalConfig.isDebug;
    private static String channel = "unknown_channel";
    private static String readChannel(Context context) {
        channel = readChannelFromApk(context, "channel");
        return channel;
    }

    /**
     * Returns "unknown_channel" for a null context or when no entry matches. Example: the entry
     * META-INF/channel_store_a splits into META-INF/channel, store and a; the substring after the
     * first part and its underscore gives store_a. An entry named just META-INF/channel has no
     * underscore, so the result is an empty string.
     */
    private static String readChannelFromApk(Context context, String channelKey) {
        if (context == null) {
            return "unknown_channel";
        }
        long start = System.currentTimeMillis();
        String channelStr = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        String prefix = "META-INF/" + channelKey;
        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(prefix)) {
                    channelStr = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // An unreadable APK leaves channelStr empty, which leads to the unknown_channel result
            // below.
            e.printStackTrace();
        } finally {
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channel = "";
        if (!TextUtils.isEmpty(channelStr)) {
            String[] split = channelStr.split("_");
            if (split != null && split.length >= 2) {
                channel = channelStr.substring(split[0].length() + 1);
            }
            if (logEnabled) {
                Log.d("ChannelUtils", "-----------------------------");
                Log.d("ChannelUtils", "渠道号：" + channel + "，解压获取渠道号耗时:" + (System.currentTimeMillis() - start) + "ms");
                Log.d("ChannelUtils", "-----------------------------");
            }
        } else {
            if (logEnabled) {
                Log.d("ChannelUtils", "未解析到相应的渠道号，使用默认内部渠道号");
            }
            channel = "unknown_channel";
        }
        return channel;
    }



    public static String getChannel(Context context) {
        if ("unknown_channel".equals(channel) || TextUtils.isEmpty(channel)) {
            String ch = "";
            try {
                ch = readChannel(context);
                if (logEnabled) {
                    Log.d("ChannelUtils", "channel 2---------------=" + channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 读取失败，再读取 BUGLY_APP_CHANNEL ， 值均为空时，返回默认渠道
            if ("unknown_channel".equals(ch)) {
                // readChannel has just cached unknown_channel, so this check passes and the
                // manifest meta-data is tried. String.valueOf turns a key mapped to null into the
                // text "null", and whatever is found stays cached for later calls.
                if (TextUtils.equals("unknown_channel", channel)) {
                    if (context != null) {
                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        } catch (Exception e) {
                        }
                        try {
                            if (null != appInfo && (appInfo.metaData != null)) {
                                if (appInfo.metaData.containsKey("BUGLY_APP_CHANNEL")) {
                                    channel = String.valueOf(appInfo.metaData.get("BUGLY_APP_CHANNEL"));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                if (logEnabled) {
                    Log.d("ChannelUtils", "channel 3-------------=" + channel);
                }
                return channel;
            } else {
                // Reached with the channel taken from the APK entry. The value is an empty string
                // if readChannel threw before returning, or if the entry had no underscore.
                return ch;
            }
        } else {
            if (logEnabled) {
                Log.d("ChannelUtils", "channel 1---------------=" + channel);
            }
            return channel;
        }

    }

}
