package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * 应用状态。
 */
public class AppStatus {

    /**
     * 应用的后台流量受限（用户开启了省流量模式且未把本应用加入白名单）时为 true，此时不做大文件下载。
     */
    public static boolean isLimited() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
