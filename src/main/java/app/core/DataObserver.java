package app.core;

import android.os.RemoteException;

/**
 * Told when a plugin's cache or data has been cleared.
 */
public interface DataObserver {
    /**
     * succeeded tells whether the cache or data of packageName was removed.
     */
    void onRemoveComplete(String packageName, boolean succeeded) throws RemoteException;
}
