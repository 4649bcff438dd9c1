package app.core;

import android.os.IBinder;
import android.os.RemoteException;

/** The host's plugin service, which hands out the binders of its sub-services by name. */
public interface IPluginManager {
    /**
     * JobSchedulerNative treats a null return as a sub-service the host does not serve.
     */
    IBinder getServiceBinder(String name) throws RemoteException;
}
