package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * App status.
 */
public class AppStatus {

    /**
     * True when the app's background data is restricted (the user turned on Data Saver and did not
     * whitelist this app); large file downloads are skipped in that case.
     */
    public static boolean isLimited() {
        // Background data restriction exists from API 24, so older devices count as unrestricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds half up. For example, 3 dp at density 1.5 is 4.5,
        // which gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
