package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * The plugin package service: package and component queries, intent resolution, install and
 * delete of plugin packages. PluginPackageService implements it through BaseStub.
 */
public interface IPluginPackageService {
    /**
     * Every method throws RemoteException because the service sits behind a binder.
     */
    ResultList<IntentFilter> queryIntentFilters(ActivityInfo info) throws RemoteException;

    ResultList<ActivityInfo> listPackageActivities(String packageName, int flags) throws RemoteException;

    PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException;

    boolean hasPlugin(String packageName) throws RemoteException;

    boolean isSpecialPackage(String packageName) throws RemoteException;

    boolean isPersistent(String packageName) throws RemoteException;

    ActivityInfo getActivityInfo(ComponentName name, int flags) throws RemoteException;

    ActivityInfo getReceiverInfo(ComponentName name, int flags) throws RemoteException;

    ServiceInfo getServiceInfo(ComponentName name, int flags) throws RemoteException;

    ProviderInfo getProviderInfo(ComponentName name, int flags) throws RemoteException;

    /**
     * queryFlags is passed alongside flags as a separate argument, not merged into the
     * PackageManager flags.
     */
    ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int queryFlags) throws RemoteException;

    ResultList<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int queryFlags) throws RemoteException;

    ResultList<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags) throws RemoteException;

    ResolveInfo resolveService(Intent intent, String resolvedType, int flags) throws RemoteException;

    ResultList<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags) throws RemoteException;

    ResultList<ResolveInfo> queryIntentProviders(Intent intent, String resolvedType, int flags) throws RemoteException;

    ResultList queryContentProviders(String processName, int uid, int flags) throws RemoteException;

    ResultList<PackageInfo> getInstalledPackages(int flags) throws RemoteException;

    ResultList<ApplicationInfo> getInstalledApplications(int flags) throws RemoteException;

    PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException;

    ResultList<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws RemoteException;

    PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws RemoteException;

    ResultList<PermissionGroupInfo> getAllPermissionGroups(int flags) throws RemoteException;

    ProviderInfo resolveContentProvider(String authority, int flags) throws RemoteException;

    /**
     * Completion is reported through observer.onRemoveComplete, with the package name and whether
     * the clear succeeded.
     */
    void clearApplicationCache(String packageName, DataObserver observer) throws RemoteException;

    void clearApplicationData(String packageName, DataObserver observer) throws RemoteException;

    ApplicationInfo getApplicationInfo(String packageName, int flags) throws RemoteException;

    /**
     * preinstallPackage and installPackage take the same arguments. Only installPackageWithFlags
     * adds a thread count, which performDexOpt also takes.
     */
    void preinstallPackage(String filePath, IPackageInstallObserver observer, int flags) throws RemoteException;

    void installPackage(String filePath, IPackageInstallObserver observer, int flags) throws RemoteException;

    void installPackageWithFlags(String filePath, IPackageInstallObserver observer, int flags, int threadCount) throws RemoteException;

    /**
     * Takes a package name, not a file path, because a dual plugin runs from the apk already
     * installed in the system.
     */
    void installDualPackage(String packageName, IPackageInstallObserver observer, int flags) throws RemoteException;

    boolean performDexOpt(String packageName, boolean fastMode, String compilerFilter, int threadCount) throws RemoteException;

    void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) throws RemoteException;

    int deleteAllPlugins() throws RemoteException;

    int deletePluginFiles(String packageName) throws RemoteException;

    /**
     * getPackageActivities has the same signature as listPackageActivities, and
     * getIntentFiltersChecked the same as queryIntentFilters.
     */
    ResultList<ActivityInfo> getPackageActivities(String packageName, int flags) throws RemoteException;

    ResultList<ProviderInfo> getPackageProviders(String packageName, int flags) throws RemoteException;

    ResultList<IntentFilter> getIntentFiltersChecked(ActivityInfo info) throws RemoteException;

    int checkSignatures(String firstPackage, String secondPackage) throws RemoteException;

    /**
     * The state and flags are ints as PackageManager.setComponentEnabledSetting takes them.
     * getComponentEnabledSetting reads the state back.
     */
    void setComponentEnabledSetting(ComponentName name, int state, int flags) throws RemoteException;

    int getComponentEnabledSetting(ComponentName name) throws RemoteException;

    Bundle getPluginBundle(String packageName) throws RemoteException;

    /**
     * Takes several permissions at once and returns one boolean: whether the package requests any
     * of them.
     */
    boolean isAnyPermissionRequested(String packageName, String[] permissions) throws RemoteException;

    boolean isPackageHidden(String packageName) throws RemoteException;
}
