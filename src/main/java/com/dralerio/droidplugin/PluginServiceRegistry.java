package com.dralerio.droidplugin;

import app.core.PluginManagerService;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin services of this process by name, registered by DroidPluginContentProvider when the
 * host starts.
 */
public final class PluginServiceRegistry {
    public static final String PLUGIN_SERVICE = "com.dralerio.droidservice.droidplugin";
    private static final Map<String, PluginManagerService> services = new HashMap<>();

    private PluginServiceRegistry() {
    }

    /**
     * hostPackageName is not used. Registering the same name again replaces the earlier service.
     */
    public static synchronized void register(String hostPackageName, String name, PluginManagerService service) {
        services.put(name, service);
    }

    /**
     * Gives null for a name never registered.
     */
    public static synchronized PluginManagerService get(String name) {
        return services.get(name);
    }
}
