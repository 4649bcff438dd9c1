package app.core;

import android.os.Binder;

/**
 * Binder base of the plugin package service; the service is called in the host process.
 */
public abstract class BaseStub extends Binder implements IPluginPackageService {
}
