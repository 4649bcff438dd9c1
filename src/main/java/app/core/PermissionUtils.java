package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限查询工具
 */
public class PermissionUtils {

    /**
     * 返回 permissions 中尚未授予的权限
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * 本进程是否有定位权限：level 1 查精确定位，0 查粗略定位
     */
    public static boolean hasLocationPermission(int level) {
        String permission = level >= 1 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        return getDeniedPermissions(AppContext.getContext(), permission).isEmpty();
    }
}
