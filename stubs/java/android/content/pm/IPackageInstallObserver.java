/*
 * Own copy of the platform's hidden install-callback interface, which newer platforms (and the
 * android-all jar the build compiles against) no longer carry. Only the member the plugin
 * framework calls is declared.
 */
package android.content.pm;

import android.os.RemoteException;

public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;
}
