package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar utilities.
 */
public class StatusBarUtil {

    /**
     * Immersive status bar: content extends beneath the status bar. When useThemeColor is false the
     * status bar is transparent; when true it keeps the theme color. When hideStatusBar is true the
     * status bar is hidden. Existing systemUiVisibility flags are kept.
     */
    public static void setStatusBar(Activity activity, boolean useThemeColor, boolean hideStatusBar) {
        // The bar color and these layout flags need API 21. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // ORs onto the current flags, so flags set elsewhere, such as a light status bar, are
        // kept.
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (hideStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        decorView.setSystemUiVisibility(flags);
        if (!useThemeColor) {
            // setStatusBarColor takes effect only while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * When dark is true, the status bar text and icons use a dark color (API 23 and up).
     */
    public static void setStatusBarMode(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // AND NOT clears only the light-bar bit and leaves the other flags as they are.
        decorView.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
