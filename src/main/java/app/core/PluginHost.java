package app.core;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The plugin runtime of this process: the plugin packages it has loaded (a plugin process of a
 * device's host loads them; this build runs none in-process), and the host's services.
 */
public final class PluginHost {
    private final IPluginManager manager;

    public PluginHost(IPluginManager manager) {
        this.manager = manager;
    }

    /**
     * Always false, whatever the package name, because no plugin package is loaded into this
     * process.
     */
    public static boolean isPackageLoaded(String packageName) {
        return false;
    }

    public IBinder getService(String name) throws RemoteException {
        // The name is passed straight to the manager. PluginManagerService answers only
        // "PluginOpsService" and gives null for every other name.
        return manager.getServiceBinder(name);
    }
}
