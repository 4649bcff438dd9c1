/*
 * Wraps a settings binder obtained from the plugin host under the name Settings_Service and
 * forwards string get and put calls to it. Each call is tagged with this app's package name and
 * process id. Before each call it checks that the binder is alive; if not, it asks the host for
 * the binder once more, and if that still fails the call throws a RuntimeException.
 */
package app.core;

import android.os.Process;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;

public final class SettingsService {

    /**
     * Package-visible shared slot; nothing in this class assigns it.
     */
    static SettingsService instance;

    private final PluginHost host;
    private ISettingsService settingsBinder;

    /**
     * Fetches the binder right away; a null result is tolerated here and handled by
     * ensureConnected on the first call.
     */
    SettingsService(PluginHost pluginHost) throws RemoteException {
        this.host = pluginHost;
        this.settingsBinder = ISettingsService.factory.asInterface(this.host.getService("Settings_Service"));
    }

    // Asks the host for the settings service again when the settings binder is not alive
    private boolean ensureConnected() throws RemoteException {
        // Short-circuits when already alive; otherwise it reassigns the field and checks again, so
        // a new binder that is null or already dead also yields false.
        return this.isAlive() || (settingsBinder = ISettingsService.factory.asInterface(host.getService("Settings_Service"))) != null && this.isAlive();
    }

    final boolean isAlive() {
        // Alive means a binder is present and its underlying IBinder still reports isBinderAlive.
        return settingsBinder != null && settingsBinder.asBinder().isBinderAlive();
    }

    public final String putString(String namespace, String key, String value) throws RemoteException {
        if (!this.ensureConnected()) {
            throw new RuntimeException("SettingsServiceNative.putString");
        } else {
            try {
                // Reflection failures from the call are wrapped in RuntimeException, while
                // RemoteException passes through to the caller.
                return this.settingsBinder.putString(ActivityThreadHelper.getPackageName(), Process.myPid(), namespace, key, value);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                     IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public final String getString(String namespace, String key) throws RemoteException {
        if (!this.ensureConnected()) {
            throw new RuntimeException("SettingsServiceNative.getString");
        }
        try {
            return this.settingsBinder.getString(ActivityThreadHelper.getPackageName(), Process.myPid(), namespace, key);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                 IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
