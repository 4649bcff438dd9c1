package com.dralerio.droidplugin;

import app.core.PluginContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin services of this process by name, registered by DroidPluginContentProvider when the
 * host starts.
 */
public final class PluginServiceRegistry {
    public static final String PLUGIN_SERVICE = "com.dralerio.droidservice.droidplugin";
    private static final Map<String, PluginContext> services = new HashMap<>();

    private PluginServiceRegistry() {
    }

    public static synchronized void register(String hostPackageName, String name, PluginContext context) {
        services.put(name, context);
    }

    public static synchronized PluginContext get(String name) {
        return services.get(name);
    }
}
