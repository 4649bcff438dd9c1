package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The host's per-plugin settings service ("Settings_Service"), keyed by package and pid. */
public interface ISettingsService extends IInterface {
    String DESCRIPTOR = "app.core.ISettingsService";

    Factory factory = new Factory();

    String putString(String packageName, int pid, String namespace, String key, String value) throws RemoteException;

    String getString(String packageName, int pid, String namespace, String key) throws RemoteException;

    final class Factory {
        /** The service behind a binder of this process; null for any other binder. */
        public ISettingsService asInterface(IBinder binder) {
            // queryLocalInterface finds the object only when the binder lives in the calling
            // process. A remote binder returns null, and no proxy is built for it.
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISettingsService ? (ISettingsService) local : null;
        }
    }
}
