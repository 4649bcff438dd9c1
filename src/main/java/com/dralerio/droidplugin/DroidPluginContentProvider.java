package com.dralerio.droidplugin;

import app.core.BaseContentProvider;
import app.core.PluginContext;
import app.core.PluginContext.PluginInitThread;

import android.content.Context;

public class DroidPluginContentProvider extends BaseContentProvider {
    private PluginContext pluginManager;
    @Override
    public boolean onCreate() {
        boolean result = super.onCreate();
        try {
            pluginManager = new PluginContext(getContext().getApplicationContext());
            Context context = getContext();
            PluginServiceRegistry.register(context.getPackageName(), "com.dralerio.droidservice.droidplugin", pluginManager);
            new PluginInitThread(pluginManager, "IPluginManagerImplInitThread").start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

}
