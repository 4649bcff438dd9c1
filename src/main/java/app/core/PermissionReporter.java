package app.core;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Reports denied permissions to analytics: event permission_denied, with the permission list and
 * whether never ask again is set
 */
public class PermissionReporter {

    public static void reportDeniedPermissions(boolean neverAsk, String[] permissions) {
        HashMap<String, String> params = new HashMap<>();
        // The permissions are joined with commas, so {"a","b"} becomes "a,b". never_ask is sent as
        // "true" or "false".
        params.put("permissions", TextUtils.join(",", permissions));
        params.put("never_ask", String.valueOf(neverAsk));
        Analytics.trackEvent("permission_denied", params);
    }
}
