package app.core;

/**
 * Callbacks of the plugin client API.
 */
public interface PluginManagerApi {
    /**
     * Called once per install request, on the package service's install thread.
     */
    interface InstallObserver {
        /** returnCode is 1 on success, else a PackageManager INSTALL_FAILED_* code. */
        void onInstalled(String packageName, int returnCode);
    }
}
