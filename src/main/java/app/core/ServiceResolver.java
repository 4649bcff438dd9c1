package app.core;

import app.core.PluginComponents.PluginService;

/**
 * Intent resolver over plugin services.
 */
public class ServiceResolver extends PluginComponents.Resolver<PluginService> {
    public ServiceResolver(ApkVerifier verifier) {
        super(verifier);
    }

    /**
     * Intent matching is done by the base Resolver over the components added here.
     */
    public void addService(PluginService service) {
        addComponent(service);
    }

    public void removeService(PluginService service) {
        removeComponent(service);
    }
}
