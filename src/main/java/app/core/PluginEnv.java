package app.core;

import android.content.Context;
import android.net.Uri;

/**
 * Fixed names of the plugin framework's environment.
 */
public final class PluginEnv {
    private PluginEnv() {
    }

    /** Folder on external storage that holds the crash logs. */
    public static String getExternalRootName() {
        return "DroidPlugin";
    }

    /** The system's dalvik-cache, where an exempt apk's optimised dex is found. */
    public static String getSystemDalvikCache() {
        return "/data/dalvik-cache";
    }

    /** Content URI of the dex-optimisation provider that runs in InstallerService's process. */
    public static Uri getDexOptUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".droidplugin.installer");
    }
}
