package app.core;

import app.core.PluginComponents.PluginActivity;

/**
 * Intent resolver over plugin activities (and, in a second instance, receivers).
 */
public class ActivityResolver extends PluginComponents.Resolver<PluginActivity> {
    public ActivityResolver(ApkVerifier verifier) {
        super(verifier);
    }

    /**
     * add and remove only pass the activity on to the base Resolver's addComponent and
     * removeComponent.
     */
    public void add(PluginActivity activity) {
        addComponent(activity);
    }

    public void remove(PluginActivity activity) {
        removeComponent(activity);
    }
}
