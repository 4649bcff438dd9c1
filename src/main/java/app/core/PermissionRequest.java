package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request: the result is dispatched by requestCode to the Activity methods
 * annotated with PermissionGranted, PermissionRationale or PermissionNeverAsk.
 */
public class PermissionRequest {
    private final Activity activity;
    /**
     * Stays 0 unless setRequestCode is called.
     */
    private int requestCode;
    private String[] permissions;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest from(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Requests only the permissions not yet granted; when all are already granted, calls the
     * PermissionGranted methods directly
     */
    public void request() {
        // setPermissions must come first; a null array fails in the for-each of
        // getDeniedPermissions.
        List<String> denied = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            dispatch(activity, PermissionGranted.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * All granted -> PermissionGranted; some permissions denied and at least one of them no longer
     * shows the request dialog (never ask again was checked) -> PermissionNeverAsk; otherwise ->
     * PermissionRationale
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // grantResults and permissions pair up by index, so permissions must be at least as long
        // as grantResults.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            dispatch(activity, PermissionGranted.class, requestCode);
            return;
        }
        for (String permission : denied) {
            // For a denied permission, false means never ask again was checked. One such
            // permission is enough to choose PermissionNeverAsk.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                dispatch(activity, PermissionNeverAsk.class, requestCode);
                return;
            }
        }
        dispatch(activity, PermissionRationale.class, requestCode);
    }

    private static void dispatch(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            try {
                // requestCode is read by reflection because type may be any of the three
                // annotations. Every matching method is called, in getMethods() order.
                if (annotation != null && (int) type.getMethod("requestCode").invoke(annotation) == requestCode) {
                    method.invoke(target);
                }
            } catch (Exception e) {
                // Reflection failures and exceptions thrown by a handler come out as
                // RuntimeException and stop the loop.
                throw new RuntimeException(e);
            }
        }
    }
}
