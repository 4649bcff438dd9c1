/*
 * Builds a plugin manager service over the application context when the provider is created,
 * registers it under the host package name with a fixed service key, and then starts a separate
 * thread that initializes the manager.
 */
package com.dralerio.droidplugin;

import app.core.BaseContentProvider;
import app.core.PluginManagerService;
import app.core.PluginManagerService.PluginInitThread;

import android.content.Context;

public class DroidPluginContentProvider extends BaseContentProvider {
    private PluginManagerService pluginManager;
    @Override
    public boolean onCreate() {
        boolean result = super.onCreate();
        try {
            pluginManager = new PluginManagerService(getContext().getApplicationContext());
            Context context = getContext();
            PluginServiceRegistry.register(context.getPackageName(), "com.dralerio.droidservice.droidplugin", pluginManager);
            new PluginInitThread(pluginManager, "IPluginManagerImplInitThread").start();
        } catch (Exception e) {
            // Any failure during setup is rethrown unchecked, so the provider fails to create
            // instead of running without a registered manager.
            throw new RuntimeException(e);
        }
        return result;
    }

}
