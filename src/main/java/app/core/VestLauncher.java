package app.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Readies the vest game on the splash: waits for the plugin framework to load its plugins, starts
 * the game's launcher activity when it is to be played and installed, then hands back to the
 * splash through onLaunched, on the main thread.
 */
public final class VestLauncher {
    private static final String TAG = "VestLauncher";

    public interface Callback {
        void onLaunched();
    }

    private VestLauncher() {
    }

    public static void launch(final String packageName, final Application application, final boolean isPlay, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // hasPackage is a remote call that can fail or wait, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean installed = false;
                try {
                    installed = PluginManager.getInstance().hasPackage(packageName);
                } catch (RemoteException e) {
                    Logger.d(TAG, "plugin framework not ready: " + e);
                }
                // If the framework is not ready, installed stays false: the game is not started,
                // but onLaunched still runs.
                final boolean play = isPlay && installed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (play) {
                            PluginManager.getInstance().launchPackage(application, packageName);
                        }
                        // Always reached exactly once, on the main thread, after launchPackage
                        // when there is one.
                        callback.onLaunched();
                    }
                });
            }
        }, "VestLauncher").start();
    }
}
