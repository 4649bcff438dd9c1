package app.core;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 统计被拒绝的权限：事件 permission_denied，带权限列表和是否已不再询问
 */
public class PermissionReporter {

    public static void reportDeniedPermissions(boolean neverAsk, String[] permissions) {
        HashMap<String, String> params = new HashMap<>();
        params.put("permissions", TextUtils.join(",", permissions));
        params.put("never_ask", String.valueOf(neverAsk));
        Analytics.trackEvent("permission_denied", params);
    }
}
