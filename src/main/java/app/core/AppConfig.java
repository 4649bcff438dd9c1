package app.core;

/**
 * The app an ad download waits for (read by PackageInstallReceiver when a package is added): its
 * package name, the downloaded APK, and whether to install that APK or launch the app.
 */
public class AppConfig {
    public String packageName;
    /**
     * All fields start as null or false until a caller sets them.
     */
    public boolean autoInstall;
    public String apkPath;
    public boolean launchAfterInstall;
}
