package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.PluginComponents.PluginActivity;
import app.core.PluginComponents.PluginProvider;
import app.core.PluginComponents.PluginService;

/**
 * One parsed plugin apk. Its application runs from the plugin's own directories: the apk path,
 * the data directory and the native library directory point into the plugin root.
 */
public class PackageEntry {
    private final Context context;
    private final File file;
    private final PackageParser.Package pkg;
    private final List<PluginActivity> activities = new ArrayList<>();
    private final List<PluginActivity> receivers = new ArrayList<>();
    private final List<PluginService> services = new ArrayList<>();
    private final List<PluginProvider> providers = new ArrayList<>();
    private Signature[] signatures;

    PackageEntry(Context context, File file, PackageParser.Package pkg) {
        this.context = context;
        this.file = file;
        this.pkg = pkg;
        ApplicationInfo info = pkg.applicationInfo;
        // Changes the parsed info in place, so every copy made later carries the plugin paths.
        info.sourceDir = file.getPath();
        info.publicSourceDir = file.getPath();
        info.dataDir = PluginPaths.getDataPath(context, pkg.packageName, false);
        info.nativeLibraryDir = PluginPaths.getLibPath(context, pkg.packageName, false);
        for (PackageParser.Activity activity : pkg.activities) {
            // Copies the parsed meta-data onto the info, so the infos copied later include it.
            activity.info.metaData = activity.metaData;
            activities.add(new PluginActivity(activity.info, activity.intents));
        }
        for (PackageParser.Activity receiver : pkg.receivers) {
            receiver.info.metaData = receiver.metaData;
            receivers.add(new PluginActivity(receiver.info, receiver.intents));
        }
        for (PackageParser.Service service : pkg.services) {
            service.info.metaData = service.metaData;
            services.add(new PluginService(service.info, service.intents));
        }
        for (PackageParser.Provider provider : pkg.providers) {
            provider.info.metaData = provider.metaData;
            providers.add(new PluginProvider(provider.info, provider.intents));
        }
    }

    /** Parses the apk; a dual (system-installed) package becomes a DualPluginPackage. */
    public static PackageEntry parse(Context context, File apk, boolean dual) throws Exception {
        PackageParser.Package pkg = new PackageParser().parsePackage(apk, 0);
        // Either way the constructor rewrites the application paths and collects the components.
        return dual ? new DualPluginPackage(context, apk, pkg) : new PackageEntry(context, apk, pkg);
    }

    /** Hands the components to the intent resolvers; the provider resolver may be null. */
    public void initialize(ActivityResolver activityResolver, ServiceResolver serviceResolver, ProviderResolver providerResolver, ActivityResolver receiverResolver) {
        for (PluginActivity activity : activities) {
            activityResolver.add(activity);
        }
        for (PluginService service : services) {
            // Receivers go to the separate receiverResolver, not the activity one.
            serviceResolver.addService(service);
        }
        for (PluginActivity receiver : receivers) {
            receiverResolver.add(receiver);
        }
        if (providerResolver != null) {
            for (PluginProvider provider : providers) {
                providerResolver.addProvider(provider);
            }
        }
    }

    public String getPackageName() {
        return pkg.packageName;
    }

    public File getFile() {
        return file;
    }

    /**
     * Synchronized so signatures are collected once. A null result isn't cached and is collected
     * again next time.
     */
    public synchronized Signature[] getSignatures() {
        if (signatures == null) {
            signatures = ApkVerifier.getInstance(context).collectSignatures(file);
        }
        return signatures;
    }

    public String getNativeAbi() {
        // Reads the apk again on every call.
        return NativeLibCopier.findAbi(file);
    }

    /** The apk carries its own native libraries. */
    public boolean isBundled() {
        return NativeLibCopier.hasNativeLibs(file);
    }

    public List<String> getRequestedPermissions() {
        // A copy, so callers can't change the parsed list.
        return new ArrayList<>(pkg.requestedPermissions);
    }

    public ApplicationInfo getApplicationInfo(int flags) {
        // A copy; meta-data is added only with GET_META_DATA (128).
        ApplicationInfo info = new ApplicationInfo(pkg.applicationInfo);
        if ((flags & 128) != 0) {
            info.metaData = pkg.mAppMetaData;
        }
        return info;
    }

    public PackageInfo getPackageInfo(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg.packageName;
        info.versionCode = pkg.mVersionCode;
        info.versionName = pkg.mVersionName;
        info.applicationInfo = getApplicationInfo(flags);
        // No install time is kept; the apk's modification time stands for both.
        info.firstInstallTime = file.lastModified();
        info.lastUpdateTime = file.lastModified();
        // Flag bits follow PackageManager: 1 activities, 2 receivers, 4 services, 8 providers, 64
        // signatures, 4096 permissions.
        if ((flags & 1) != 0) {
            info.activities = getActivities(flags).toArray(new ActivityInfo[0]);
        }
        if ((flags & 2) != 0) {
            List<ActivityInfo> list = new ArrayList<>();
            for (PluginActivity receiver : receivers) {
                // Copies, so callers can't change the stored infos.
                list.add(new ActivityInfo(receiver.info));
            }
            info.receivers = list.toArray(new ActivityInfo[0]);
        }
        if ((flags & 4) != 0) {
            List<ServiceInfo> list = new ArrayList<>();
            for (PluginService service : services) {
                list.add(new ServiceInfo(service.info));
            }
            info.services = list.toArray(new ServiceInfo[0]);
        }
        if ((flags & 8) != 0) {
            info.providers = getProviders(flags).toArray(new ProviderInfo[0]);
        }
        if ((flags & 64) != 0) {
            info.signatures = getSignatures();
        }
        if ((flags & 4096) != 0) {
            info.requestedPermissions = pkg.requestedPermissions.toArray(new String[0]);
            info.permissions = getPermissions(flags).toArray(new PermissionInfo[0]);
        }
        return info;
    }

    public List<ActivityInfo> getActivities(int flags) {
        List<ActivityInfo> list = new ArrayList<>();
        for (PluginActivity activity : activities) {
            list.add(new ActivityInfo(activity.info));
        }
        return list;
    }

    public List<ProviderInfo> getProviders(int flags) {
        List<ProviderInfo> list = new ArrayList<>();
        for (PluginProvider provider : providers) {
            list.add(new ProviderInfo(provider.info));
        }
        return list;
    }

    public ActivityInfo getActivityInfo(ComponentName name, int flags) {
        PluginActivity activity = find(activities, name);
        return activity == null ? null : new ActivityInfo(activity.info);
    }

    public ActivityInfo getReceiverInfo(ComponentName name, int flags) {
        PluginActivity receiver = find(receivers, name);
        return receiver == null ? null : new ActivityInfo(receiver.info);
    }

    public ServiceInfo getServiceInfo(ComponentName name, int flags) {
        PluginService service = find(services, name);
        return service == null ? null : new ServiceInfo(service.info);
    }

    public ProviderInfo getProviderInfo(ComponentName name, int flags) {
        PluginProvider provider = find(providers, name);
        return provider == null ? null : new ProviderInfo(provider.info);
    }

    /**
     * Matched by class name only; the package in name is ignored.
     */
    private static <C extends PluginComponents.Component<?>> C find(List<C> list, ComponentName name) {
        for (C component : list) {
            if (TextUtils.equals(component.info.name, name.getClassName())) {
                return component;
            }
        }
        return null;
    }

    /** The filters of an activity or receiver. */
    public List<IntentFilter> getIntentFilters(ActivityInfo info) {
        // An activity is looked up first, so an activity and a receiver with the same class name
        // resolve to the activity.
        PluginActivity activity = find(activities, new ComponentName(info.packageName, info.name));
        if (activity == null) {
            activity = find(receivers, new ComponentName(info.packageName, info.name));
        }
        // Null when neither list has the component; otherwise a copy of its filters.
        return activity == null ? null : new ArrayList<>(activity.filters);
    }

    public List<PluginActivity> getAllActivities() {
        // The live list, not a copy; changes reach this entry.
        return activities;
    }

    public List<PluginActivity> getAllReceivers() {
        return receivers;
    }

    public List<PluginService> getAllServices() {
        return services;
    }

    public List<PluginProvider> getAllProviders() {
        return providers;
    }

    public PermissionInfo getPermissionInfo(ComponentName name, int flags) {
        for (PackageParser.Permission permission : pkg.permissions) {
            // The permission name is carried in the class-name part of name.
            if (TextUtils.equals(permission.info.name, name.getClassName())) {
                return new PermissionInfo(permission.info);
            }
        }
        return null;
    }

    public List<PermissionInfo> getPermissions(int flags) {
        List<PermissionInfo> list = new ArrayList<>();
        for (PackageParser.Permission permission : pkg.permissions) {
            list.add(new PermissionInfo(permission.info));
        }
        return list;
    }

    public List<PermissionGroupInfo> getPermissionGroups(int flags) {
        List<PermissionGroupInfo> list = new ArrayList<>();
        for (PackageParser.PermissionGroup group : pkg.permissionGroups) {
            list.add(new PermissionGroupInfo(group.info));
        }
        return list;
    }

    /** The provider that serves the authority (one of its ';'-separated authorities). */
    public ProviderInfo resolveProvider(String authority, int flags) {
        for (PluginProvider provider : providers) {
            if (provider.info.authority != null) {
                // Example: authority "a.b;c.d" serves both "a.b" and "c.d".
                for (String name : provider.info.authority.split(";")) {
                    if (name.equals(authority)) {
                        return new ProviderInfo(provider.info);
                    }
                }
            }
        }
        return null;
    }
}
