package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：结果按 requestCode 分发到 Activity 上标注了 PermissionGranted、
 * PermissionRationale 或 PermissionNeverAsk 的方法。
 */
public class PermissionRequest {
    private final Activity activity;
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
     * 只申请尚未授予的权限；全部已授予时直接调用 PermissionGranted 方法
     */
    public void request() {
        List<String> denied = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            dispatch(activity, PermissionGranted.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 全部授予 -> PermissionGranted；有被拒绝的权限且其中有不再弹出申请框的（勾选了不再询问）
     * -> PermissionNeverAsk；否则 -> PermissionRationale
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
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
                if (annotation != null && (int) type.getMethod("requestCode").invoke(annotation) == requestCode) {
                    method.invoke(target);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
