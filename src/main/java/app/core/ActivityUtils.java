package app.core;

import android.app.Activity;

public class ActivityUtils {

    /** ClickUtils.isActivityInvalid 的反面：activity 不为空、未在结束、未销毁。 */
    public static boolean isActivityAlive(Activity activity) {
        return !ClickUtils.isActivityInvalid(activity);
    }
}
