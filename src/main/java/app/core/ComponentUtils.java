/*
 * Static helpers that inspect Activity and Service metadata. The two translucency checks resolve
 * the window attributes of the activity's theme through StyledAttributesCache, using the index set
 * from WindowStyleable. One reads the flags directly and the other passes the attributes to a
 * hidden ActivityInfo method by reflection; the orientation check calls another hidden method.
 * getTaskKey derives the key an activity is grouped into a task by, isIntentEquivalent compares
 * two intents field by field, and isLegacyService checks an application's target SDK.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

public final class ComponentUtils {
    static boolean hasTransparentFlags(Context context, ActivityInfo activityInfo) {
        // All three flags start false, so a failed lookup, missing attributes or any thrown error
        // results in false.
        boolean translucent = false;
        boolean floating = false;
        boolean wallpaper = false;
        try {
            int[] styleId = WindowStyleable.getWindowStyleableIds();
            int translucentKey = WindowStyleable.getWindowIsTranslucent();
            int floatingKey = WindowStyleable.getWindowIsFloating();
            int wallpaperKey = WindowStyleable.getWindowShowWallpaper();

            StyledAttributesCache.Entry wnd = StyledAttributesCache.getInstance(context)
                    .getAttributes(activityInfo.packageName, activityInfo.theme, styleId);
            if (wnd != null && wnd.metaData != null) {
                translucent = wnd.metaData.getBoolean(translucentKey, false);
                floating = wnd.metaData.getBoolean(floatingKey, false);
                wallpaper = wnd.metaData.getBoolean(wallpaperKey, false);
            }

        } catch (Throwable ignored) {
        }
        // For example, a theme that sets only the floating-window flag yields true.
        return translucent || floating || wallpaper;
    }

    /**
     * 判断Activity是透明的 是否透明的
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isTranslucent(Context context, ActivityInfo activityInfo) {
        // Starts true and is replaced only when the attributes resolve and the reflective call
        // succeeds, so any failure counts as translucent, the opposite default from
        // hasTransparentFlags.
        boolean result = true;
        try {
            StyledAttributesCache reg = StyledAttributesCache.getInstance(context);
            StyledAttributesCache.Entry wnd = reg.getAttributes(activityInfo.packageName
                    , activityInfo.theme, WindowStyleable.getWindowStyleableIds());
            if (wnd != null) {
                result = ((boolean) ReflectInvoker.invoke(ActivityInfo.class, "isTranslucentOrFloating", new Object[]{wnd.metaData}));
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isOrientationFixed(int screenOrientation) {
        try {
            // Any failure, including the hidden method being absent, is reported as a fixed
            // orientation.
            return (boolean) ReflectInvoker.invoke(ActivityInfo.class, "isFixedOrientation", new Object[]{screenOrientation});
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * 获取Activity的taskKey
     */
    static String getTaskKey(ActivityInfo info) {
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            // Each single-instance activity gets its own key; for example, package a.b with
            // activity a.b.Main gives "_#SI#_a.b/a.b.Main".
            return "_#SI#_" + info.packageName + "/" + info.name;
        } else {
            // When the activity or its application declares an affinity, the activity's own
            // affinity is the key, else the application's. With neither, the package name is the
            // key.
            return info.taskAffinity != null || info.applicationInfo.taskAffinity != null
                    ? (info.taskAffinity != null ? info.taskAffinity : info.applicationInfo.taskAffinity)
                    : info.packageName;
        }
    }

    static boolean isIntentEquivalent(Intent intent, Intent other) {
        // A null on either side counts as equivalent, and no field is compared.
        if (intent == null) {
            return true;
        } else if (other == null) {
            return true;
        }
        if (!ObjectUtils.equal(intent.getAction(), other.getAction())) {
            return false;
        }
        if (!ObjectUtils.equal(intent.getData(), other.getData())) {
            return false;
        }
        if (!ObjectUtils.equal(intent.getType(), other.getType())) {
            return false;
        }
        String packageName;
        // An intent with no explicit package falls back to its component's package, so one intent
        // set by package and another set by a component in that package pass this step; both names
        // stay null when neither intent sets a package or component.
        if (((packageName = intent.getPackage()) == null) && intent.getComponent() != null) {
            packageName = intent.getComponent().getPackageName();
        }

        String otherPackageName;
        if ((otherPackageName = other.getPackage()) == null && other.getComponent() != null) {
            otherPackageName = other.getComponent().getPackageName();
        }
        if (!ObjectUtils.equal(packageName, otherPackageName)) {
            return false;
        }

        if (!ObjectUtils.equal(intent.getComponent(), other.getComponent())) {
            return false;
        }

        if (!ObjectUtils.equal(intent.getCategories(), other.getCategories())) {
            return false;
        }

        // Extras on one side only make the intents differ.
        if ((intent.getExtras() == null) != (other.getExtras() == null)) {
            return false;
        }

        if (intent.getExtras() != null && other.getExtras() != null) {
            try {
                // Only the key sets of the extras are compared, not their values, so {id=1} and
                // {id=2} are equivalent; if reading the extras throws, the intents also count as
                // equivalent.
                return ObjectUtils.equal(intent.getExtras().keySet(), other.getExtras().keySet());
            } catch (Exception e) {
                return true;
            }
        }

        return true;
    }

    static boolean isLegacyService(ServiceInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // A service is legacy when its app targets an SDK below Eclair (API 5). A missing
            // applicationInfo counts as not legacy, and on devices older than Eclair every service
            // is legacy.
            return info.applicationInfo != null && info.applicationInfo.targetSdkVersion < Build.VERSION_CODES.ECLAIR;
        } else {
            return true;
        }
    }
}
