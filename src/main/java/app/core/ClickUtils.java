package app.core;

import android.app.Activity;
import android.os.Build;

/**
 * 点击事件工具类
 */
public class ClickUtils {
    // 使用一个 long 型变量记录上次点击事件的时间
    private static long lastClickTime;

    /**
     * 判断是否快速点击
     */
    public static boolean isFastClick() {
        // lastClickTime starts at 0, so the first call is never fast. A backward wall-clock change
        // gives a negative interval, which also counts as fast.
        long currentClickTime = System.currentTimeMillis();// 记录当前按钮点击时间
        long timeInterval = currentClickTime - lastClickTime; // 记录点击按钮之间间隔的时间
        boolean isFast;
        // 判断是否快速点击
        if (timeInterval < 1000) {
            isFast = true;
        } else {
            isFast = false;
        }

        // This runs even for a fast click, so taps kept under 1000 ms apart stay blocked. All
        // callers share this one static value.
        lastClickTime = currentClickTime; // 本次点击事件结束后，将 currentClickTime 的值传递给
        // lastClickTime，用于下次点击事件使用
        return isFast;
    }

    /**
     * 判断 Activity 是否 Destroy
     *
     * @param activity 要检查的 Activity
     * @return activity 为空、正在结束或已销毁时返回 true
     */
    public static boolean isActivityInvalid(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed();  // isDestroyed 自 API 17 起可用
        }

        return false;
    }

}
