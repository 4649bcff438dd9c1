package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Collection;

/** A running plugin process as the host's process table sees it. */
public interface PluginProcessClient extends IInterface {
    /**
     * Every getter may be a cross-process call, so each one can throw RemoteException.
     */
    String getProcessName() throws RemoteException;

    Collection<String> getRunningPackages() throws RemoteException;

    int getPid() throws RemoteException;

    int getUid() throws RemoteException;

    long getStartTime() throws RemoteException;
}
