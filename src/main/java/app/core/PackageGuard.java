package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Access point of the host process to the plugin services, and what the system says about a
 * package installed outside the plugin framework.
 */
public final class PackageGuard {
    /**
     * Built when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final PackageGuard instance = new PackageGuard();

    private PackageGuard() {
    }

    public static PackageGuard getInstance() {
        return instance;
    }

    /** The plugin package service's client. */
    public PluginManager getPluginManager() {
        return PluginManager.getInstance();
    }

    /** The package is installed in the system. */
    public static boolean isInstalled(String packageName) {
        // An unknown package shows up as NameNotFoundException, which is read as not installed.
        try {
            return HostContext.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package is part of the system image. */
    public static boolean isSystemPackage(String packageName) {
        try {
            ApplicationInfo info = HostContext.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed never counts as a system package.
            return false;
        }
    }
}
