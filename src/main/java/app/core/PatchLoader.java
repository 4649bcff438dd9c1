package app.core;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** Which packages run under the plugin layer, and which processes the host declares for it. */
public final class PatchLoader {
    private PatchLoader() {
    }

    /** A package's system calls are redirected once it runs as a plugin in this process. */
    public static boolean isEnabled(String packageName) {
        return PluginHost.isPackageLoaded(packageName);
    }

    /** Only the host's own stub processes ("<host>:<name>") may be killed to make room. */
    public static boolean isRemovable(Context context, String processName) {
        // The colon is required. The main process, and names such as "<host>.x" that only share
        // the prefix, are never removable.
        return processName != null && processName.startsWith(context.getPackageName() + ":");
    }

    /** True when the host's manifest declares the process: its main process or a component's. */
    public static boolean isComponentInstalled(Context context, String processName) {
        // A null or empty name never matches.
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS);
            // A process name left unset is the package's own process.
            String main = TextUtils.isEmpty(info.applicationInfo.processName) ? info.packageName : info.applicationInfo.processName;
            if (processName.equals(main)) {
                return true;
            }
            // Kinds the manifest declares none of come back as null arrays, and the loop condition
            // skips them.
            ComponentInfo[][] all = {info.activities, info.services, info.providers, info.receivers};
            for (ComponentInfo[] components : all) {
                for (int i = 0; components != null && i < components.length; i++) {
                    // A component without a process of its own runs in the main process, so a null
                    // name is compared as the main process.
                    if (processName.equals(components[i].processName == null ? main : components[i].processName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }
}
