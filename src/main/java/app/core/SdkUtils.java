/*
 * Static helpers used across the SDK: a lazily built shared OkHttpClient, cache file paths, a
 * sanitized user agent, installed-package checks, telephony values read through reflection, and a
 * config lookup on a class loaded by name. Nearly every method swallows its exceptions and falls
 * back to "", null or false instead of throwing. getHttpClient feeds getDefaultTrustManager into
 * createSocketFactory, so the client's socket factory and trust manager come from the same
 * platform default. The public debugEnabled flag decides whether logDebug writes anything.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SdkUtils {


    /**
     * Public and mutable; logDebug is its only reader here.
     */
    public static boolean debugEnabled = false;
    /**
     * Created on the first getHttpClient call and returned to every later caller.
     */
    private static OkHttpClient client;

    public static void logWarning(String s) {
        Log.w("TGSDK", "\n********  TGSDK Warning!!!  ********\n**  " + s + "\n************************************\n");
    }

    /**
     * Connect, read and write timeouts are all three minutes, and the logging interceptor uses the
     * same tag as logWarning.
     */
    public static OkHttpClient getHttpClient() {
        if (client == null) {
            X509TrustManager trustManager = getDefaultTrustManager();
            client = new OkHttpClient().newBuilder().addInterceptor(new LogInterceptor("TGSDK", true)).connectTimeout(3L, TimeUnit.MINUTES).readTimeout(3L, TimeUnit.MINUTES).sslSocketFactory(createSocketFactory(trustManager), trustManager).writeTimeout(3L, TimeUnit.MINUTES).build();
        }
        return client;
    }


    /**
     * Chooses the app's external files subfolder when external storage is mounted or not
     * removable. If a lookup throws, for example when the directory call returns null and
     * getAbsolutePath fails, it falls back to the external cache dir and then the internal cache
     * dir. For file "a.mp4" the result is that directory plus separator plus "a.mp4".
     */
    public static String getCacheFilePath(Activity c, String file) {
        String cachePath; //保存目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                cachePath = c.getExternalFilesDir("TGSDKCACHE").getAbsolutePath();
            } catch (Exception e) {
                try {
                    cachePath = c.getExternalCacheDir().getAbsolutePath();
                } catch (Exception e1) {
                    cachePath = c.getCacheDir().getAbsolutePath();
                }
            }
        } else {
            cachePath = c.getCacheDir().getAbsolutePath();
        }


        return cachePath + File.separator + file;
    }


    /**
     * 系统默认的证书校验
     */
    private static X509TrustManager getDefaultTrustManager() {
        // Initialising with a null KeyStore makes the factory use the platform's default trusted
        // certificates. The first X509TrustManager found is returned; null comes back when none
        // exists or initialisation throws.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取User Agent,兼容Android 4.2以下问题
     */
    public static String getUserAgent(Context context) {
        // On API 17 and above WebSettings.getDefaultUserAgent is tried first, with the http.agent
        // system property as the fallback, and that property is also used on older versions. A
        // null context gives "".
        if (context == null) {
            return "";
        }

        String userAgent = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        StringBuilder sb = null;
        try {
            sb = new StringBuilder();
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        } catch (Exception e) {
        }


        return sb.toString();
    }

    /**
     * Passing null trust managers to SSLContext.init makes it use the default ones, so a null
     * trustManager still produces a factory. Returns null if any step throws.
     */
    private static SSLSocketFactory createSocketFactory(X509TrustManager trustManager) {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");

            ctx.init(null, trustManager != null ? new TrustManager[]{trustManager} : null, new SecureRandom());

            socketFactory = ctx.getSocketFactory();
        } catch (Exception e) {
        }
        return socketFactory;
    }


    /**
     * Writes nothing unless debugEnabled is true.
     */
    public static void logDebug(String msg) {
        if (debugEnabled)
            Log.d("TGSDKAD", msg);
    }

    /**
     * Scans getInstalledPackages(0) linearly for an exact package name match. Returns false for a
     * null context, an empty name, an empty or null list, or any exception.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {

            List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
            if (pkgList == null || pkgList.size() == 0) {
                return false;
            }
            for (int i = 0; i < pkgList.size(); i++) {
                if (pkgName.equals(pkgList.get(i).packageName)) {
                    return true;
                }
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 通过反射调用getImei(0)和getImei(1)获取IMEI，优先返回第一个
     *
     * @param aty 上下文
     * @return 返回imei
     */
    public static String getImei(Context aty) {
        // Returns "" below API 21 before any reflection runs. getDeclaredMethod only sees methods
        // declared on the manager's runtime class, not inherited ones. A permission failure inside
        // getImei arrives wrapped in InvocationTargetException and is swallowed by the inner
        // catch, so it also yields "".
        try {
            // A null aty throws here and is caught by the outer handler, giving "".
            TelephonyManager manager = (TelephonyManager) aty.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return "";
            }
            if (manager != null) {
                Class<?> cls = manager.getClass();
                try {
                    // getImei(int) is looked up by reflection. Slot 0 wins and slot 1 is asked
                    // only when it has none; any failure before an IMEI is found yields "".
                    Method method = cls.getDeclaredMethod("getImei", int.class);
                    Object imei0 = method.invoke(manager, 0);
                    if (imei0 != null)
                        return String.valueOf(imei0);
                    Object imei1 = method.invoke(manager, 1);
                    if (imei1 != null)
                        return String.valueOf(imei1);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取国际移动用户识别码
     *
     * @param aty 上下文
     * @return 返回国际移动用户识别码
     */
    public static String getSubscriberId(Context aty) {
        // Same reflective pattern as getImei, without a slot argument: "" below API 21, when the
        // method is missing, on any failure, or when it returns null.
        try {
            TelephonyManager manager = (TelephonyManager) aty.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return "";
            }

            if (manager != null) {
                Class<?> cls = manager.getClass();
                try {
                    Method method = cls.getDeclaredMethod("getSubscriberId");
                    Object result = method.invoke(manager);
                    if (result != null)
                        return String.valueOf(result);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取sim卡的运营商
     *
     * @param aty 上下文
     * @return 返回运营商代码
     */
    public static String getSimOperator(Context aty) {
        // Same reflective pattern again; a non-null result is converted with String.valueOf.
        try {
            TelephonyManager manager = (TelephonyManager) aty.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return "";
            }
            if (manager != null) {
                Class<?> cls = manager.getClass();
                try {
                    Method method = cls.getDeclaredMethod("getSimOperator");
                    Object result = method.invoke(manager);
                    if (result != null)
                        return String.valueOf(result);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Looks up a static getSDKConfig(String) on a class loaded by name, so invoke takes null as
     * its target. Returns null when the class or method is absent, when the call fails, or when it
     * returns null. Catching Throwable also covers linkage errors such as NoClassDefFoundError.
     */
    public static String getSdkConfig(String key) {
        String value = null;
        try {
            Class<?> cls = SdkUtils.class.getClassLoader().loadClass("com.ixderia.sgsdk.tgsdklib.TGSDK");
            try {
                Method method = cls.getDeclaredMethod("getSDKConfig", String.class);
                Object result = method.invoke(null, key);
                if (result != null)
                    value = String.valueOf(result);


            } catch (Throwable e) {
            }

        } catch (Throwable e) {

        }
        return value;
    }

}
