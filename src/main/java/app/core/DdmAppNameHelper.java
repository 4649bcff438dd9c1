/*
 * Sets the application name reported to DDM by calling the static setAppName of
 * android.ddm.DdmHandleAppName, which is loaded and cached on first use. From JELLY_BEAN_MR1 the
 * call also passes the int pid argument; earlier versions pass the name alone. Any failure is
 * ignored.
 */
package app.core;

import android.os.Build;

/**
 * 通过反射设置DDM中显示的应用名称
 */
public class DdmAppNameHelper {
    private final static String TAG = "DdmAppNameHelper";
    private static Class ddmHandleClass;

    private static Class getDdmHandleClass() throws ClassNotFoundException {
        // A failed load leaves the cache null, so each later call tries the load again.
        if (ddmHandleClass == null) {
            ddmHandleClass = ReflectResolver.loadClass("android.ddm.DdmHandleAppName");
        }
        return ddmHandleClass;
    }

    /**
     * 设置DDM的应用名称,失败时忽略
     */
    public static void setAppName(String appName, int pid) {
        try {
            // The API level decides between the two-argument and the one-argument setAppName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ReflectInvoker.invokeStatic(getDdmHandleClass(), "setAppName",
                        appName, pid);
            } else {
                ReflectInvoker.invokeStatic(getDdmHandleClass(), "setAppName",
                        appName);
            }
        } catch (Exception ignored) {

        }
    }
}
