package app.core;

import app.core.PluginComponents.PluginProvider;

/**
 * Intent resolver over plugin content providers.
 */
public class ProviderResolver extends PluginComponents.Resolver<PluginProvider> {
    public ProviderResolver(ApkVerifier verifier) {
        super(verifier);
    }

    /**
     * Adding and removing are thin names for the base resolver's component operations.
     */
    public void addProvider(PluginProvider provider) {
        addComponent(provider);
    }

    public void removeProvider(PluginProvider provider) {
        removeComponent(provider);
    }
}
