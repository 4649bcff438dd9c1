package app.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The host's own view of the system: its PackageManager as the system answers it, and the name
 * of the process it runs in. The plugin framework sets the host context when it starts.
 */
public final class HostContext {
    /**
     * volatile, so a context set on one thread is seen by readers on other threads without a lock.
     */
    static volatile Context hostContext;

    private HostContext() {
    }

    /** The host context, or the application's context before the plugin framework sets it. */
    static Context context() {
        return hostContext != null ? hostContext : AppContext.get();
    }

    public static PackageManager getPackageManager() {
        return context().getPackageManager();
    }

    public static String getRealProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28. Earlier versions go through
            // ActivityThread instead.
            return Application.getProcessName();
        }
        try {
            return ActivityThreadHelper.getCurrentProcessName();
        } catch (Exception e) {
            // ApplicationInfo.processName is the declared default process, which need not be the
            // one this code runs in.
            return context().getApplicationInfo().processName;
        }
    }
}
