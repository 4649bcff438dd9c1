/*
 * Lazily loads android.content.res.CompatibilityInfo and its static DEFAULT_COMPATIBILITY_INFO,
 * caching both in static fields after the first successful read.
 * ActivityThreadHelper.getPackageInfoNoCheck passes the default instance on HONEYCOMB and later.
 */
package app.core;

/**
 * android.content.res.CompatibilityInfo的反射辅助类
 */
final public class CompatibilityInfoHelper {
    /**
     * @see "android.content.res.CompatibilityInfo"
     */
    private static Class compatibilityInfoClass;
    /**
     * @see "android.content.res.CompatibilityInfo#DEFAULT_COMPATIBILITY_INFO"
     */
    private static Object defaultCompatibilityInfo;

    /**
     * 获取 CompatibilityInfo类<br/>
     */
    public static Class getCompatibilityInfoClass() throws ClassNotFoundException {
        // On ClassNotFoundException the cache stays null, so the next call retries the load.
        if (compatibilityInfoClass == null) {
            compatibilityInfoClass = ReflectResolver.loadClass("android.content.res.CompatibilityInfo");
        }
        return compatibilityInfoClass;
    }

    /**
     * 获取{@linkplain android.content.res.CompatibilityInfo#DEFAULT_COMPATIBILITY_INFO}
     */
    public static Object getDefaultCompatibilityInfo() throws IllegalAccessException, ClassNotFoundException {
        if (defaultCompatibilityInfo == null) {
            // A null field value is not cached, so the next call reads the field again.
            defaultCompatibilityInfo = FieldAccessor.readStaticField(getCompatibilityInfoClass(), "DEFAULT_COMPATIBILITY_INFO");
        }
        return defaultCompatibilityInfo;
    }
}
