package app.core;

import app.core.PluginComponents.PluginReceiver;

/**
 * Intent resolver over plugin content providers.
 */
public class PluginCallback extends PluginComponents.Resolver<PluginReceiver> {
    public PluginCallback(ApkVerifier verifier) {
        super(verifier);
    }

    public void addProvider(PluginReceiver provider) {
        addComponent(provider);
    }

    public void removeProvider(PluginReceiver provider) {
        removeComponent(provider);
    }
}
