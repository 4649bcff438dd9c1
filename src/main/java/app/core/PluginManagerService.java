package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Host side of the plugin framework: owns the plugin package service (PluginPackageService), the ops
 * table and the process manager. PluginInitThread builds and loads them; callers block in await
 * until loading has finished.
 */
public class PluginManagerService implements IPluginManager {
    private static final String TAG = "PluginManagerService";
    public final Context context;
    public final ProcessActivityManager processManager;
    public volatile IPluginPackageService packageService;
    public final ListenerHub listenerHub = new ListenerHub();
    private volatile OpTable opTable;
    /**
     * The count is 1 and it is released once, in init's finally block, so waiters wake up whether
     * loading succeeded or not.
     */
    private final CountDownLatch loaded = new CountDownLatch(1);

    public PluginManagerService(Context context) {
        this.context = context;
        // The static host context is set before anything else is built, because the package
        // service later reads the system package manager through HostContext.
        HostContext.hostContext = context;
        PluginCrashHandler.install(context);
        ResourceService.init();
        this.processManager = ProcessActivityManager.getInstance(PackageGuard.getInstance());
    }

    /** Builds the package service, loads every installed plugin and follows system package events. */
    final void init() {
        try {
            PluginPackageService service = new PluginPackageService(context, this);
            // The service is published before loading. A failure later in init therefore still
            // leaves packageService non-null, and callers then see a registry that is only partly
            // loaded.
            packageService = service;
            service.addListener(new PluginProcessCallback());
            // The op table is created and loaded before loadAllPlugins, because each plugin loaded
            // there is handed to register.
            opTable = new OpTable(context, this);
            opTable.load();
            // read first: cleaning up a broken plugin while loading rewrites the states file
            service.readComponentStates();
            service.loadAllPlugins(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addDataScheme("package");
            // The receiver is registered only after every plugin is loaded, so system package
            // events are not handled against an empty registry.
            context.registerReceiver(service.packageReceiver, filter);
        } catch (Exception e) {
            // A failure is only logged. The finally block still releases waiters.
            Logger.d(TAG, "plugin service failed to start: " + e);
        } finally {
            // Releasing here rather than at the end of the try is what keeps callers of await from
            // waiting forever after a failed start.
            loaded.countDown();
        }
    }

    /** A plugin loaded at start: its ops are brought in line with its permissions. */
    public void register(PackageEntry entry) {
        OpTable.registerPackage(entry);
    }

    /** Waits until the plugins are loaded; 0 waits without limit. */
    public void await(long timeoutMs) {
        try {
            // A negative timeout also waits without limit.
            if (timeoutMs <= 0) {
                loaded.await();
            } else {
                // Whether the timeout expired is not reported. The method returns in both cases.
                loaded.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the method returns even though
            // loading may not have finished.
            Thread.currentThread().interrupt();
        }
    }

    public void waitForPlugins(long timeoutMs) {
        await(timeoutMs);
    }

    /** The host's sub-services by name: "PluginOpsService" is the ops table. */
    @Override
    public IBinder getServiceBinder(String name) {
        // Any other name gives null, and so does this one before init has created the op table.
        return "PluginOpsService".equals(name) ? opTable : null;
    }

    /**
     * Runs init on its own thread. Callers that need the plugins wait in await instead of joining
     * this thread.
     */
    public static class PluginInitThread extends Thread {
        private final PluginManagerService service;

        public PluginInitThread(PluginManagerService service, String name) {
            super(name);
            this.service = service;
        }

        @Override
        public void run() {
            service.init();
        }
    }
}
