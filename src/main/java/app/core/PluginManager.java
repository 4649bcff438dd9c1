package app.core;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.dralerio.droidplugin.PluginServiceRegistry;

import java.util.List;

/**
 * Client of the plugin package service that DroidPluginContentProvider starts in the host
 * process: queries, installs, and the launch of a plugin's launcher activity.
 */
public final class PluginManager {
    private static final String TAG = "PluginManager";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PluginManager instance = new PluginManager();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return instance;
    }

    /** The package service once every installed plugin is loaded. */
    private IPluginPackageService service() throws RemoteException {
        // Null until DroidPluginContentProvider has created the service and registered it.
        PluginManagerService manager = PluginServiceRegistry.get(PluginServiceRegistry.PLUGIN_SERVICE);
        if (manager == null) {
            // The system starts DroidPluginContentProvider, and with it the service, on first use.
            Context host = AppContext.get();
            // Acquiring the client is what makes the system create the provider. The authority is
            // the host package name plus ".droidplugin", so the host manifest has to declare that
            // provider.
            ContentProviderClient client = host.getContentResolver().acquireContentProviderClient(host.getPackageName() + ".droidplugin");
            if (client != null) {
                // The client is only needed for its side effect, so it is released right away. A
                // null client means no provider answers the authority.
                client.close();
            }
            // A second lookup is needed, because the registry entry appears only while the
            // provider is being created.
            manager = PluginServiceRegistry.get(PluginServiceRegistry.PLUGIN_SERVICE);
        }
        if (manager == null) {
            throw new RemoteException("plugin service is not started");
        }
        // 0 waits without limit. The call returns once init has finished, whether it succeeded or
        // failed, and it blocks the caller until then.
        manager.await(0L);
        // packageService stays null only when init threw before the package service was
        // constructed. A failure later in init still leaves it set.
        if (manager.packageService == null) {
            throw new RemoteException("plugin service failed to start");
        }
        // This runs on every service() call, not only on the first one.
        PluginOpsManager.init(manager.context, manager);
        return manager.packageService;
    }

    public boolean hasPackage(String packageName) throws RemoteException {
        return service().hasPlugin(packageName);
    }

    /** Flags: 2 replaces an installed package. The observer hears the result on the install thread. */
    public void installPackageWithCallback(String path, final PluginManagerApi.InstallObserver observer, int flags) throws RemoteException {
        // The plugin-side observer is adapted to the framework interface. A null observer is
        // passed as null so the service reports to no one.
        service().installPackage(path, observer == null ? null : new IPackageInstallObserver() {
            @Override
            public void packageInstalled(String packageName, int returnCode) {
                observer.onInstalled(packageName, returnCode);
            }
        }, flags);
    }

    /**
     * Starts the plugin's launcher activity. Running it needs the activity-manager hook and the
     * stub activities of a plugin host, which this build does not have: the intent is handed to
     * the system as it is. False when the package has no launcher activity.
     */
    public boolean launchPackage(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            // queryFlags 0 includes activities contributed by dual packages. Only the first match
            // is launched.
            List<ResolveInfo> list = service().queryIntentActivities(intent, null, 0, 0).list;
            if (list == null || list.isEmpty()) {
                return false;
            }
            // The class is set explicitly so the system is handed a fully explicit intent.
            intent.setClassName(packageName, list.get(0).activityInfo.name);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an activity requires NEW_TASK,
                // and the system throws without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.d(TAG, "launch " + packageName + " failed: " + e);
            return false;
        }
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        return service().getPackageInfo(packageName, flags);
    }

    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags) throws RemoteException {
        // queryFlags 0 keeps the activities of dual packages in the result.
        return service().queryIntentActivities(intent, resolvedType, flags, 0).list;
    }

    public ProviderInfo resolveContentProvider(String authority, int flags) throws RemoteException {
        return service().resolveContentProvider(authority, flags);
    }

    public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags) throws RemoteException {
        // The result is the list of the service's ResultList and can be null.
        return service().queryIntentServices(intent, resolvedType, flags).list;
    }
}
