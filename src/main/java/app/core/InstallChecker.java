package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Decides whether a downloaded APK should still be installed over an installed package.
 */
public class InstallChecker {

    /**
     * True when the APK at apkPath is packageName and the installed copy of packageName is older
     * than versionCode. sdkVersion and flags are the caller's; nothing here depends on them.
     */
    public boolean check(Context context, String apkPath, String packageName, int sdkVersion, int versionCode, int flags) {
        try {
            PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            // getPackageInfo throws when packageName is not installed, and the catch then returns
            // false. A package with no installed copy is never approved.
            PackageInfo installed = context.getPackageManager().getPackageInfo(packageName, 0);
            // The check uses the versionCode passed in, not the archive's own version.
            return archive != null && packageName.equals(archive.packageName) && installed.versionCode < versionCode;
        } catch (Exception e) {
            Logger.log("InstallChecker", String.valueOf(e));
            return false;
        }
    }
}
