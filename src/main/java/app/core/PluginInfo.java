package app.core;

import app.core.PluginComponents.PluginActivity;

/**
 * Intent resolver over plugin activities (and, in a second instance, receivers).
 */
public class PluginInfo extends PluginComponents.Resolver<PluginActivity> {
    public PluginInfo(ApkVerifier verifier) {
        super(verifier);
    }

    public void add(PluginActivity activity) {
        addComponent(activity);
    }

    public void remove(PluginActivity activity) {
        removeComponent(activity);
    }
}
