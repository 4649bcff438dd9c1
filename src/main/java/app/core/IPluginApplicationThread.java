package app.core;

import android.os.RemoteException;

/** A plugin process as the ops service sees it: told of each change of its package's op modes. */
public interface IPluginApplicationThread {
    /**
     * Called across a binder, so it throws RemoteException when the plugin process cannot be
     * reached.
     */
    void setIdMapping(int[] ops, int[] modes) throws RemoteException;
}
