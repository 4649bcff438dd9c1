package app.core;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * Class-loader context handed to dex optimisation (API 27+): the plugin is loaded by one
 * PathClassLoader whose classpath holds its shared libraries.
 */
public final class ClassLoaderContext {
    private ClassLoaderContext() {
    }

    public static String get(String abi, ApplicationInfo info) {
        String[] libraries = info != null ? info.sharedLibraryFiles : null;
        // For example, libraries /a.jar and /b.jar give PCL[/a.jar:/b.jar]. No info or no
        // libraries gives PCL[].
        return "PCL[" + (libraries == null ? "" : TextUtils.join(":", libraries)) + "]";
    }
}
