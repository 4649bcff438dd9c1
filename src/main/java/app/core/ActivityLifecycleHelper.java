/*
 * Registers an activity lifecycle callback on an Application after first reading the application's
 * private callback list through FieldAccessor, and skips registration when that list already holds
 * the callback. If reading the list throws, the failure is logged and the callback is registered
 * without that check.
 */
package app.core;

import android.app.Application;

import java.util.List;

/**
 * 注册{@link Application.ActivityLifecycleCallbacks}的辅助类
 */
public class ActivityLifecycleHelper {
    /**
     * Used only as the Logger tag in the failure path below.
     */
    private final static String TAG = "jh";

    /**
     * 注册{@link android.app.Application #registerActivityLifecycleCallbacks(android.app.Application.ActivityLifecycleCallbacks)},已注册的不重复注册
     */
    public static void registerLifecycleCallbacks(Application application,
                                                  Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        try {
            // The field is read reflectively, so a missing field or an access failure goes
            // straight to the catch block, which still registers the callback.
            final Object mActivityLifecycleCallbacks = FieldAccessor.readField(
                    application, "mActivityLifecycleCallbacks");
            List list = null;
            // A null or non-List value leaves list null, so the duplicate check below is skipped
            // and the callback is registered.
            if (mActivityLifecycleCallbacks != null && mActivityLifecycleCallbacks instanceof List) {
                list = (List) mActivityLifecycleCallbacks;
            }
            boolean isExist = false;
            // List.contains compares with equals, so an equal but distinct callback object also
            // counts as already registered.
            if (list != null && list.contains(activityLifecycleCallbacks)) {
                isExist = true;
            }
            if (!isExist) {
                application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
        } catch (Exception ex) {
            // The list could not be read: logged, and the callback is registered without a
            // duplicate check.
            StringBuilder sb = new StringBuilder("Failed to Add ActivityLifecycleCallbacks:Application=");
            sb.append(application.getClass());
            Logger.log(TAG, sb.append(", ").append(ex).toString());
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }
}
