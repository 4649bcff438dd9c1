package app.core;

/**
 * Ends a plugin's processes when its package goes away, and before it is replaced.
 */
public class PluginProcessCallback implements PluginPackageService.ComponentCallback {
    @Override
    public void onPackageRemoved(String packageName) {
        // killPackage never ends the calling process, only other processes listing this package.
        ProcessActivityManager.getInstance(PackageGuard.getInstance()).killPackage(packageName);
    }

    @Override
    public void onPackageAdded(String packageName) {
    }
}
