package app.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.util.Xml;

import com.dralerio.droidplugin.DroidPluginResolverActivity;
import com.dralerio.droidplugin.InstallerService;
import com.dralerio.helper.NativeHelper;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.core.ApkVerifier.VerifyException;
import app.core.PluginComponents.PluginActivity;
import app.core.PluginComponents.PluginProvider;
import app.core.PluginComponents.PluginService;
import app.core.PluginStateStore.PluginOpMode;
import app.core.PluginStateStore.PluginState;
import app.core.PluginStateStore.PluginStateInfo;

public class PluginPackageService extends BaseStub {
    private static final String TAG = "PluginPackageService";
    /**
     * Names of entries under the plugin root that are host directories rather than plugin
     * directories; scanPlugins, inspectPluginDir and checkPluginDir skip them. The set is static
     * and is filled again by each constructor call, and a name added twice is kept once.
     */
    private static final LinkedHashSet<String> preservedNames = new LinkedHashSet<>();
    /**
     * Component enabled settings set through setComponentEnabledSetting, keyed by component; each
     * access synchronizes on the map itself. Values follow the PackageManager enabled-state
     * numbers, and isComponentEnabled reads 0 and 1 as enabled.
     */
    private final Map<ComponentName, Integer> componentStates = new HashMap<>();
    /**
     * Parsed plugin packages and their signature sets, by package name. Loader pool threads, both
     * install threads and binder calls all read or write it.
     */
    private final PackageRegistry pluginRegistry = new PackageRegistry();
    private final List<ComponentCallback> listeners = new ArrayList<>();
    /**
     * Answers for isPersistent by package name. updatePersistentFlag fills it for each loaded
     * package, isPersistent fills it lazily, and isPersistent drops an entry once the package is
     * no longer registered.
     */
    private final Map<String, Boolean> persistentCache = new HashMap<>();
    private final PluginManagerService host;
    private final ActivityResolver activityResolver;
    /**
     * Receivers are matched with the same resolver type as activities because both are described
     * by ActivityInfo; the two instances keep separate indexes.
     */
    private final ActivityResolver receiverResolver;
    public final PackageChangeReceiver packageReceiver = new PackageChangeReceiver();
    private final ServiceResolver serviceResolver;
    /**
     * Null below KITKAT, so removeResolversFor checks it for null and queryIntentProviders answers
     * empty on those versions.
     */
    private final ProviderResolver providerResolver;
    /**
     * Install, preinstall, file-replace and delete tasks run one at a time, in posting order, on
     * this handler's thread.
     */
    private final Handler installHandler;
    /**
     * Dual installs get their own thread: they run in order among themselves but can overlap with
     * tasks on installHandler.
     */
    private final Handler dualInstallHandler;
    /**
     * Serialises reads and writes of the component-state file; no shown method takes it while
     * holding the componentStates lock.
     */
    private final Object stateLock = new Object();
    public final Context context;
    /**
     * Created in loadAllPlugins and null until then, so installs, deletes and the startup helpers
     * all depend on loadAllPlugins having run first.
     */
    private PluginStateStore packageStates;
    /**
     * State entries that inspectPluginDir builds from disk during a rebuild; scanPlugins passes
     * the whole list to the store in one addStates call after its loop.
     */
    private ArrayList<PluginStateInfo> pendingStates = new ArrayList<>();
    /**
     * Time of the previous throttleCalls call; getAndSet updates it on every call, whether or not
     * a purge runs.
     */
    private AtomicLong lastCallTime = new AtomicLong(0L);
    /**
     * The host's chooser activity, looked up once in the constructor. It stays null if the lookup
     * fails, and resolveActivity copies it when the top candidates tie.
     */
    private ActivityInfo proxyActivityInfo;

    /**
     * Builds the resolvers and starts the two worker threads; plugin state is not loaded here,
     * since loadAllPlugins does that.
     */
    public PluginPackageService(Context context, PluginManagerService host) throws Exception {
        this.host = host;
        this.context = context;
        // Only the last path element of each host directory is kept, because plugin directories
        // are matched against it by File.getName.
        preservedNames.add(new File(PluginPaths.getAccountPath(context)).getName());
        preservedNames.add(new File(PluginPaths.getDataRootPath(context)).getName());
        preservedNames.add(new File(PluginPaths.getResCacheDir(context)).getName());
        preservedNames.add(new File(PluginPaths.getDalvikCachePath(context)).getName());
        preservedNames.add(PluginPaths.getPmDir(context).getName());
        preservedNames.add(PluginPaths.getPdbfDir(context).getName());
        preservedNames.add(PluginPaths.getJobConfigDir(context).getName());
        preservedNames.add(PluginPaths.getSettingsDir(context).getName());
        // All resolvers share this one verifier instance.
        ApkVerifier verifier = ApkVerifier.getInstance(this.context);
        this.activityResolver = new ActivityResolver(verifier);
        this.receiverResolver = new ActivityResolver(verifier);
        this.serviceResolver = new ServiceResolver(verifier);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.providerResolver = new ProviderResolver(verifier);
        } else {
            this.providerResolver = null;
        }

        // Each HandlerThread is started before its looper is requested, because getLooper returns
        // null for a thread that has not started; both threads stay alive for the life of the
        // service.
        HandlerThread installThread = new HandlerThread("PackageInstallOrDeleteThread");
        installThread.start();
        HandlerThread dualThread = new HandlerThread("PackageDoubleOpenThread");
        dualThread.start();
        this.installHandler = new Handler(installThread.getLooper());
        this.dualInstallHandler = new Handler(dualThread.getLooper());
        // The chooser activity is looked up through the system package manager under the host's
        // own package name; if it is not found, the error is ignored here.
        try {
            this.proxyActivityInfo = HostContext.getPackageManager().getActivityInfo(
                    new ComponentName(this.context.getPackageName(), DroidPluginResolverActivity.class.getName()), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Listeners are called under this same lock by notifyPackageAdded, notifyPackageRemoved and
     * replaceFile, so adding one waits for any notification in progress.
     */
    public final void addListener(ComponentCallback callback) {
        synchronized (this.listeners) {
            this.listeners.add(callback);
        }
    }

    /**
     * Brings the on-disk plugin directories and the state store into agreement, then fills entries
     * with each package whose opMode is none and whose state is NODUAL or DUAL. When rebuildStates
     * is true, states are first rebuilt from the files alone. Then each directory is checked
     * against the store, interrupted operations are resolved, and dual versions and native
     * libraries are synced. Any exception, including one from a null directory listing, is
     * swallowed, so entries may be partial or empty.
     */
    private void scanPlugins(Context context, List<PluginEntry> entries, boolean rebuildStates) {
        long startTime = System.currentTimeMillis();
        try {
            // Each child of the plugin root is treated as one plugin directory named after its
            // package, with its apk files under apk/.
            File[] files = new File(PluginPaths.getPluginRootPath(context)).listFiles();
            if (rebuildStates) {
                for (File file : files) {
                    if (!preservedNames.contains(file.getName())) {
                        try {
                            this.inspectPluginDir(context, file, new File(file, "apk/"));
                        } catch (Throwable e) {
                        }
                    }
                }

                // The rebuilt entries reach the store only after every directory has been
                // inspected, so the checkPluginDir pass below compares against them.
                this.packageStates.addStates(this.pendingStates);
            }

            // The store's first-run mark file is deleted under the store's own lock, after any
            // rebuild.
            PluginStateStore store = this.packageStates;
            synchronized (store.lock) {
                if (store.firstMarkFile.exists()) {
                    store.firstMarkFile.delete();
                }
            }

            // Second pass over the same listing: any directory whose files disagree with its
            // stored state is marked for removal and its apk files are deleted.
            for (File file : files) {
                if (!preservedNames.contains(file.getName())) {
                    try {
                        this.checkPluginDir(context, file, new File(file, "apk/"));
                    } catch (Throwable e) {
                    }
                }
            }

            // Order matters. reconcileStates clears or completes pending operations first, because
            // syncVersions and syncNativeLibs skip every entry whose opMode is not none, and both
            // of them can start removals that cleanupPackage finishes at once.
            this.reconcileStates(context);
            this.syncVersions(context);
            this.syncNativeLibs(context);
            HashMap<String, PluginStateInfo> states = this.packageStates.getAllStates();
            // An entry that still carries an opMode, or has state NONE, is not loaded. For a DUAL
            // package apkName is the system apk path; for NODUAL it is the copy in the plugin's
            // apk directory.
            for (String key : states.keySet()) {
                PluginStateInfo info = states.get(key);
                if (info != null && !TextUtils.isEmpty(info.packageName) && PluginOpMode.isNone(info.opMode)) {
                    if (info.state == PluginState.NODUAL) {
                        entries.add(new PluginEntry(new File(info.apkName), false));
                        continue;
                    }

                    if (info.state == PluginState.DUAL) {
                        entries.add(new PluginEntry(new File(info.apkName), true));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            Object[] logArgs = {System.currentTimeMillis() - startTime};
        }
    }

    /**
     * One package to load: the normalized apk file, and whether it is parsed as a dual package.
     */
    static final class PluginEntry {
        final File file;
        final boolean dual;

        PluginEntry(File file, boolean dual) {
            this.file = PluginFileUtils.normalizeFile(file);
            this.dual = dual;
        }
    }

    /**
     * Acts on each stored state according to its opMode. Removing modes are finished by
     * cleanupPackage, interrupted installs are rolled back, and preinstalls are either completed
     * or undone. States with no package name, and states with opMode none, are left alone.
     */
    private void reconcileStates(Context context) {
        HashMap<String, PluginStateInfo> states = this.packageStates.getAllStates();
        for (String key : states.keySet()) {
            PluginStateInfo info = states.get(key);
            if (info == null || TextUtils.isEmpty(info.packageName)) {
                continue;
            }

            if (info.opMode == PluginOpMode.REMOVING || info.opMode == PluginOpMode.REMOVING_KEEP_DATA) {
                this.cleanupPackage(context, info);
            } else if (info.opMode == PluginOpMode.INSTALLING_DUAL || info.opMode == PluginOpMode.INSTALLING_NODUAL) {
                // an install that was interrupted is rolled back
                try {
                    // A non-none state means an earlier install exists beneath the interrupted
                    // one, so its data is kept; without one, everything including data is deleted.
                    if (!PluginState.isNone(info.state)) {
                        this.packageStates.setState(info.packageName, PluginOpMode.REMOVING_KEEP_DATA, null, null, null);
                        this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                    } else {
                        this.packageStates.setState(info.packageName, PluginOpMode.REMOVING, null, null, null);
                        this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                    }

                    Object[] logArgs = {info.toString()};
                } catch (Throwable e) {
                    Object[] logArgs = {info.toString(), e.toString()};
                }
            } else if (info.opMode == PluginOpMode.PREINSTALLING_OK) {
                // A finished preinstall is promoted here, at startup: the dual link file and its
                // mark are deleted, and the pending NODUAL copy becomes the current install.
                try {
                    // The link file and its .installed mark form the dual layout that
                    // inspectPluginDir recognises; once both are gone, the copied apk and its mark
                    // are the only layout left.
                    File apkFile = new File(PluginPaths.getApkDir(context, info.packageName), PluginPaths.getLinkName(info.packageName));
                    File markFile = new File(apkFile.getPath() + ".installed");
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    if (markFile.exists()) {
                        markFile.delete();
                    }

                    PluginFileUtils.deletePath(PluginPaths.getSignaturePath(this.context, info.packageName, false));
                    // Native libraries come from the new apk here, because copyPluginNativeLibs
                    // returns without copying during a preinstall.
                    copyNativeLibs(context, info.packageName, new File(info.newApkName));
                    // The pending version, state and apk path move into the current slots, the
                    // pending slots are cleared, and opMode becomes none. For example, a DUAL
                    // entry at version 7 with a pending NODUAL copy at version 7 becomes a plain
                    // NODUAL entry at version 7.
                    this.packageStates.updateState(new PluginStateInfo(info.packageName, info.newVersion, info.newState, info.newApkName, PluginOpMode.NONE, PluginState.NONE, null, null));
                    Object[] logArgs = {info.toString()};
                } catch (Throwable e) {
                    // If promotion fails, the package is removed with its data kept.
                    this.packageStates.setState(info.packageName, PluginOpMode.REMOVING_KEEP_DATA, null, null, null);
                    this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                    Object[] logArgs = {info.toString(), e.toString()};
                }
            } else if (info.opMode == PluginOpMode.PREINSTALLING) {
                // An interrupted preinstall is undone. The half-made copy and its mark are
                // deleted, plugin data and the signature file are cleared, and the earlier
                // version, state and apk path are written back with the pending slots empty, so a
                // DUAL install stays as it was.
                try {
                    File apkFile = new File(info.newApkName);
                    File markFile = new File(info.newApkName + ".installed");
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    if (markFile.exists()) {
                        markFile.delete();
                    }

                    PluginFileUtils.deletePluginData(context, info.packageName);
                    PluginFileUtils.deletePath(PluginPaths.getSignaturePath(context, info.packageName, false));
                    this.packageStates.updateState(new PluginStateInfo(info.packageName, info.version, info.state, info.apkName, PluginOpMode.NONE, PluginState.NONE, null, null));
                    Object[] logArgs = {info.toString()};
                } catch (Throwable e) {
                    this.packageStates.setState(info.packageName, PluginOpMode.REMOVING_KEEP_DATA, null, null, null);
                    this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                    Object[] logArgs = {info.toString(), e.toString()};
                }
            }
        }
    }

    /**
     * Deletes the files of a package whose state is already marked for removal, then its component
     * states and its store entry. Data and the resource cache survive only for REMOVING_KEEP_DATA.
     * It does not touch the registry or resolvers; during startup those are filled only after
     * scanPlugins returns. If any step throws, the rest are skipped and the store entry keeps its
     * removing opMode for a later reconcileStates pass.
     */
    private void cleanupPackage(Context context, PluginStateInfo info) {
        try {
            PluginFileUtils.deletePluginData(context, info.packageName);
            PluginFileUtils.deletePath(PluginPaths.getPluginPath(context, info.packageName, false));
            PluginPaths.clearMacFiles(context, info.packageName);
            PluginPaths.clearMmcblkFiles(context, info.packageName);
            PluginPaths.clearBidFiles(context, info.packageName);
            if (info.opMode != PluginOpMode.REMOVING_KEEP_DATA) {
                PluginFileUtils.deletePath(PluginPaths.getDataPath(context, info.packageName, false));
                PluginFileUtils.deletePath(PluginPaths.getResCachePath(context, info.packageName));
            }

            // Component states are removed before the store entry, so a failure between the two
            // still leaves the entry marked for removal.
            this.removeComponentStates(info.packageName);
            this.packageStates.removeState(info.packageName);
            Object[] logArgs = {info.toString()};
        } catch (Throwable e) {
        }
    }

    // 文件存在情况
    //
    // baseApk1               package (!!!)
    // baseApk1.installed     (!!!)
    // baseApk2               package (!!!)
    // baseApk2.installed     (!!!)
    // packagename.link
    // packagename.link.installed
    // otherfile.apk / otherfile
    private void inspectPluginDir(Context context, File pluginDir, File apkDir) {
        // Rebuilds one state entry from the files in the apk directory alone and adds it to
        // pendingStates. Three layouts are accepted: the first base apk with its mark, the second
        // base apk with its mark, or a link file with its mark; unrecognised extra files do not
        // spoil a match. Any other mix, including an empty directory, is recorded for full removal
        // and its recognised files are deleted.
        if (preservedNames.contains(pluginDir.getName())) {
            return;
        }

        // A missing apk directory gives a null listing, which throws in the loop below;
        // scanPlugins swallows the throw, and no entry is added for this directory.
        File[] files = apkDir.listFiles();
        File linkMarkFile = null;
        boolean hasApk1 = false;
        boolean hasApk1Mark = false;
        boolean hasApk2 = false;
        boolean hasApk2Mark = false;
        boolean hasLink = false;
        boolean hasLinkMark = false;
        File apk1File = null;
        File apk1MarkFile = null;
        File apk2File = null;
        File apk2MarkFile = null;
        File linkFile = null;
        boolean hasOtherFile = false;
        // Names are classified in order, so the exact base names and their marks are tested before
        // the suffix tests. A name such as x.link.installed does not end with .link, so it falls
        // through to the second suffix test.
        for (File file : files) {
            String fileName = file.getName();
            if (PluginPaths.getBaseApk1Name().equals(fileName)) {
                apk1File = file;
                hasApk1 = true;
            } else if ((PluginPaths.getBaseApk1Name() + ".installed").equals(fileName)) {
                apk1MarkFile = file;
                hasApk1Mark = true;
            } else if (PluginPaths.getBaseApk2Name().equals(fileName)) {
                apk2File = file;
                hasApk2 = true;
            } else if ((PluginPaths.getBaseApk2Name() + ".installed").equals(fileName)) {
                apk2MarkFile = file;
                hasApk2Mark = true;
            } else if (fileName.endsWith(".link")) {
                linkFile = file;
                hasLink = true;
            } else if (fileName.endsWith(".link.installed")) {
                linkMarkFile = file;
                hasLinkMark = true;
            } else {
                hasOtherFile = true;
            }
        }

        // The plugin-side package manager reads apk archives; the system one answers whether a
        // dual package is still installed.
        PackageManager packageManager = context.getPackageManager();
        PackageManager systemManager = HostContext.getPackageManager();
        String name = pluginDir.getName();
        // Example: a directory holding only the first base apk, its .installed mark and a stray
        // temp file matches here and, if the archive parses, yields a NODUAL entry at the
        // archive's version.
        if (hasApk1 && hasApk1Mark && !hasApk2 && !hasApk2Mark && !hasLink && !hasLinkMark) {
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk1File.getAbsolutePath(), 0);
            // An unreadable archive is recorded under the directory name for removal with data
            // kept, and both of its files are deleted at once.
            if (archiveInfo == null) {
                PluginStateInfo info = new PluginStateInfo(name, null, PluginState.NODUAL, apk1File.getAbsolutePath(), PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
                this.pendingStates.add(info);
                apk1MarkFile.delete();
                apk1File.delete();
                Object[] logArgs = {info.toString()};
                return;
            }

            // A readable archive is keyed by the package name inside it, not by the directory
            // name.
            PluginStateInfo info = new PluginStateInfo(archiveInfo.packageName, archiveInfo.versionCode, PluginState.NODUAL, apk1File.getAbsolutePath(), PluginOpMode.NONE, PluginState.NONE, null, null);
            this.pendingStates.add(info);
            Object[] logArgs = {info.toString()};
            return;
        }

        if (!hasApk1 && !hasApk1Mark && hasApk2 && hasApk2Mark && !hasLink && !hasLinkMark) {
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk2File.getAbsolutePath(), 0);
            if (archiveInfo == null) {
                PluginStateInfo info = new PluginStateInfo(name, null, PluginState.NODUAL, apk2File.getAbsolutePath(), PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
                this.pendingStates.add(info);
                apk2MarkFile.delete();
                apk2File.delete();
                Object[] logArgs = {info.toString()};
                return;
            }

            PluginStateInfo info = new PluginStateInfo(archiveInfo.packageName, archiveInfo.versionCode, PluginState.NODUAL, apk2File.getAbsolutePath(), PluginOpMode.NONE, PluginState.NONE, null, null);
            this.pendingStates.add(info);
            Object[] logArgs = {info.toString()};
            return;
        }

        // A dual layout holds no apk. The directory name is looked up as an installed system
        // package, and that package's public source path becomes apkName.
        if (!hasApk1 && !hasApk1Mark && !hasApk2 && !hasApk2Mark && hasLink && hasLinkMark) {
            PackageInfo installedInfo = null;
            try {
                installedInfo = systemManager.getPackageInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (installedInfo != null) {
                PluginStateInfo info = new PluginStateInfo(installedInfo.packageName, installedInfo.versionCode, PluginState.DUAL, installedInfo.applicationInfo.publicSourceDir, PluginOpMode.NONE, PluginState.NONE, null, null);
                this.pendingStates.add(info);
                Object[] logArgs = {info.toString()};
                return;
            }

            // The system package is gone, so the link files are deleted and the entry is marked
            // for removal with data kept.
            PluginStateInfo info = new PluginStateInfo(name, null, PluginState.DUAL, null, PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
            this.pendingStates.add(info);
            linkMarkFile.delete();
            linkFile.delete();
            Object[] logArgs = {info.toString()};
            return;
        }

        // Mixed or empty layouts, such as both base apks present, are marked REMOVING, which
        // deletes data too. Marks are deleted before apk files, so an interruption leaves apk
        // files without marks, and that layout never matches.
        PluginStateInfo info = new PluginStateInfo(name, null, PluginState.NONE, null, PluginOpMode.REMOVING, PluginState.NONE, null, null);
        this.pendingStates.add(info);
        if (apk1MarkFile != null && apk1MarkFile.exists()) {
            apk1MarkFile.delete();
        }

        if (apk2MarkFile != null && apk2MarkFile.exists()) {
            apk2MarkFile.delete();
        }

        if (linkMarkFile != null && linkMarkFile.exists()) {
            linkMarkFile.delete();
        }

        if (apk1File != null && apk1File.exists()) {
            apk1File.delete();
        }

        if (apk2File != null && apk2File.exists()) {
            apk2File.delete();
        }

        if (linkFile != null && linkFile.exists()) {
            linkFile.delete();
        }

        Object[] logArgs = {info.toString(),
                apk1File == null ? "null" : apk1File.getAbsolutePath(),
                apk1MarkFile == null ? "null" : apk1MarkFile.getAbsolutePath(),
                apk2File == null ? "null" : apk2File.getAbsolutePath(),
                apk2MarkFile == null ? "null" : apk2MarkFile.getAbsolutePath(),
                linkFile == null ? "null" : linkFile.getAbsolutePath(),
                linkMarkFile == null ? "null" : linkMarkFile.getAbsolutePath(),
                hasOtherFile ? "true" : "false"};
    }

    /**
     * Rebuilds a package's native library directory from an apk. The old directory is removed, and
     * if it cannot be removed the method fails with code -110; NativeLibCopier then copies the
     * libraries in. Negative results other than -114 fail: from LOLLIPOP on, -1 is raised as -110,
     * while below LOLLIPOP it is raised as -1. On JELLY_BEAN_MR1 and later, the lib entry in the
     * package's data directory is also removed before NativeHelper.d is called with the lib path
     * and that entry.
     */
    private static void copyNativeLibs(Context context, String packageName, File apkFile) throws VerifyException {
        String libPath = PluginPaths.getLibPath(context, packageName, false);
        File libDir = new File(libPath);
        if (NativeHelper.i(libPath)) {
            NativeHelper.o(libPath);
        }

        if (libDir.exists()) {
            PluginFileUtils.deletePath(libPath);
        }

        // A directory still present after deletePath makes the method throw before anything is
        // copied.
        if (libDir.exists()) {
            throw new VerifyException(-110, "copyNativeLibs failed: cannot delete existed nativeLibraryDir ".concat(String.valueOf(libDir)));
        }

        // Called with true and its result ignored, before the copy into the same path.
        PluginPaths.getLibPath(context, packageName, true);
        int result = NativeLibCopier.copyLibs(apkFile, new File(libPath));
        // A result of -114 counts as success on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (result < 0 && result != -114) {
                if (result == -1) {
                    throw new VerifyException(-110, "copyNativeLibs");
                }

                throw new VerifyException(result, "copyNativeLibs");
            }
        } else if (result < 0 && result != -114) {
            throw new VerifyException(result, "copyNativeLibs");
        }

        // From JELLY_BEAN_MR1, the data directory's lib entry, whether file or directory, must be
        // removable; if it survives, code -4 is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            File dataLibDir = new File(PluginPaths.getDataDir(context, packageName), "lib");
            String path = dataLibDir.getPath();
            if (NativeHelper.i(path)) {
                NativeHelper.o(path);
            }

            if (dataLibDir.exists()) {
                if (dataLibDir.isFile()) {
                    dataLibDir.delete();
                } else {
                    PluginFileUtils.deletePath(path);
                }

                if (dataLibDir.exists()) {
                    throw new VerifyException(-4, "copyNativeLibs can not delete old file:".concat(String.valueOf(path)));
                }
            }

            // NativeHelper.d runs only when NativeHelper.a is false for the data lib path and true
            // for the lib path. Any exception it raises is rethrown unchecked rather than as a
            // VerifyException.
            if (!NativeHelper.a(path, 0) && NativeHelper.a(libPath, 0)) {
                try {
                    NativeHelper.d(libPath, path);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Compares one plugin directory with its stored state. A directory with no state and no
     * recognised files is left alone, a state with a pending opMode is left for reconcileStates,
     * and a layout that matches its state is kept. Everything else, including recognised files
     * with no state, is marked REMOVING_KEEP_DATA under the directory name, and its recognised
     * files are deleted, marks first.
     */
    private void checkPluginDir(Context context, File pluginDir, File apkDir) {
        String name = pluginDir.getName();
        if (preservedNames.contains(name)) {
            return;
        }

        File[] files = apkDir.listFiles();
        File apk1File = null;
        File apk2File = null;
        File apk1MarkFile = null;
        File apk2MarkFile = null;
        File linkFile = null;
        File linkMarkFile = null;
        boolean hasApk1 = false;
        boolean hasApk1Mark = false;
        boolean hasApk2 = false;
        boolean hasApk2Mark = false;
        boolean hasLink = false;
        boolean hasLinkMark = false;
        boolean hasOtherFile = false;
        for (File file : files) {
            String fileName = file.getName();
            if (PluginPaths.getBaseApk1Name().equals(fileName)) {
                apk1File = file;
                hasApk1 = true;
            } else if ((PluginPaths.getBaseApk1Name() + ".installed").equals(fileName)) {
                apk1MarkFile = file;
                hasApk1Mark = true;
            } else if (PluginPaths.getBaseApk2Name().equals(fileName)) {
                apk2File = file;
                hasApk2 = true;
            } else if ((PluginPaths.getBaseApk2Name() + ".installed").equals(fileName)) {
                apk2MarkFile = file;
                hasApk2Mark = true;
            } else if (fileName.endsWith(".link")) {
                linkFile = file;
                hasLink = true;
            } else if (fileName.endsWith(".link.installed")) {
                linkMarkFile = file;
                hasLinkMark = true;
            } else {
                hasOtherFile = true;
            }
        }

        context.getPackageManager();
        HostContext.getPackageManager();
        PluginStateInfo info = this.packageStates.getState(name);
        if (info == null) {
            if (!hasApk1 && !hasApk1Mark && !hasApk2 && !hasApk2Mark && !hasLink && !hasLinkMark) {
                Object[] logArgs = {name};
                return;
            }
        } else {
            if (!PluginOpMode.isNone(info.opMode)) {
                return;
            }

            // Example: state NODUAL with apkName equal to the first base apk's path keeps the
            // directory. If the disk holds the second base apk pair instead, the paths differ and
            // the directory is marked for removal.
            if (hasApk1 && hasApk1Mark && !hasApk2 && !hasApk2Mark && !hasLink && !hasLinkMark) {
                if (info.state == PluginState.NODUAL && apk1File.getAbsolutePath().equals(info.apkName)) {
                    return;
                }
            } else if (!hasApk1 && !hasApk1Mark && hasApk2 && hasApk2Mark && !hasLink && !hasLinkMark) {
                if (info.state == PluginState.NODUAL && apk2File.getAbsolutePath().equals(info.apkName)) {
                    return;
                }
            } else if (!hasApk1 && !hasApk1Mark && !hasApk2 && !hasApk2Mark && hasLink && hasLinkMark
                    && info.state == PluginState.DUAL && !TextUtils.isEmpty(info.apkName)) {
                return;
            }
        }

        // The state is written before any file is deleted, so an interruption still leaves a
        // removal for reconcileStates.
        this.packageStates.updateState(new PluginStateInfo(name, null, PluginState.NONE, null, PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null));
        if (apk1MarkFile != null && apk1MarkFile.exists()) {
            apk1MarkFile.delete();
        }

        if (apk2MarkFile != null && apk2MarkFile.exists()) {
            apk2MarkFile.delete();
        }

        if (linkMarkFile != null && linkMarkFile.exists()) {
            linkMarkFile.delete();
        }

        if (apk1File != null && apk1File.exists()) {
            apk1File.delete();
        }

        if (apk2File != null && apk2File.exists()) {
            apk2File.delete();
        }

        if (linkFile != null && linkFile.exists()) {
            linkFile.delete();
        }

        Object[] logArgs = {info == null ? "null" : info.toString(),
                apk1File == null ? "null" : apk1File.getAbsolutePath(),
                apk1MarkFile == null ? "null" : apk1MarkFile.getAbsolutePath(),
                apk2File == null ? "null" : apk2File.getAbsolutePath(),
                apk2MarkFile == null ? "null" : apk2MarkFile.getAbsolutePath(),
                linkFile == null ? "null" : linkFile.getAbsolutePath(),
                linkMarkFile == null ? "null" : linkMarkFile.getAbsolutePath(),
                hasOtherFile ? "true" : "false"};
    }

    /**
     * Checks each DUAL entry with opMode none against the system package of the same name. If the
     * system package or the stored version is missing, the entry is removed with data kept. A
     * lower stored version is reinstalled against the newer system copy, and a higher stored
     * version is removed along with its data. With equal versions, a changed system apk path only
     * updates apkName.
     */
    private void syncVersions(Context context) {
        PackageManager systemManager = HostContext.getPackageManager();
        HashMap<String, PluginStateInfo> states = this.packageStates.getAllStates();
        for (String key : states.keySet()) {
            PluginStateInfo info = states.get(key);
            if (info == null || TextUtils.isEmpty(info.packageName) || info.state != PluginState.DUAL
                    || !PluginOpMode.isNone(info.opMode)) {
                continue;
            }

            PackageInfo installedInfo = null;
            try {
                installedInfo = systemManager.getPackageInfo(info.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (installedInfo == null) {
                this.packageStates.setState(info.packageName, PluginOpMode.REMOVING_KEEP_DATA, null, null, null);
                this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                Object[] logArgs = {info.toString()};
                continue;
            }

            if (info.version == null) {
                this.packageStates.setState(info.packageName, PluginOpMode.REMOVING_KEEP_DATA, null, null, null);
                this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                Object[] logArgs = {info.toString()};
                continue;
            }

            Integer installedVersion = installedInfo.versionCode;
            // Example: stored version 10 with system version 12 takes this branch. Stored 12 with
            // system 10 takes the REMOVING branch below, and 12 against 12 only compares the apk
            // paths.
            if (info.version.intValue() < installedVersion.intValue()) {
                // the system copy was upgraded, relink the dual plugin to it
                Object[] logArgs = {info.toString()};
                String packageName = info.packageName;
                boolean stateWritten = false;
                try {
                    if (TextUtils.isEmpty(packageName)) {
                        throw new VerifyException(-3, "filepath is null");
                    }

                    Integer newVersion = installedInfo.versionCode;
                    String apkDirPath = PluginPaths.getApkPath(context, packageName, false);
                    File linkFile = new File(apkDirPath, PluginPaths.getLinkName(packageName));
                    File markFile = new File(linkFile.getAbsolutePath() + ".installed");
                    String publicSourceDir = installedInfo.applicationInfo.publicSourceDir;
                    // INSTALLING_DUAL with the new version is written before any file changes, so
                    // if this run dies, reconcileStates rolls it back at the next start.
                    this.packageStates.setState(packageName, PluginOpMode.INSTALLING_DUAL, PluginState.DUAL, publicSourceDir, newVersion);
                    stateWritten = true;
                    PluginFileUtils.deletePluginData(context, packageName);
                    PluginFileUtils.deletePath(apkDirPath);
                    PluginPaths.getApkPath(context, packageName, true);
                    if (!linkFile.exists() && !linkFile.createNewFile()) {
                        throw new VerifyException(-4, "Can not create file:" + linkFile.getPath());
                    }

                    // On LOLLIPOP and later, a system apk that carries native libraries gets them
                    // copied into the lib directory. Otherwise the system's nativeLibraryDir is
                    // passed to NativeHelper.d for the lib directory, falling back to a copy when
                    // that directory cannot be read.
                    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && NativeLibCopier.hasNativeLibs(new File(publicSourceDir)))) {
                        File libDir = new File(PluginPaths.getLibPath(context, packageName, false));
                        if (NativeHelper.i(libDir.getPath())) {
                            NativeHelper.o(libDir.getPath());
                        }

                        if (libDir.exists()) {
                            if (libDir.isFile()) {
                                libDir.delete();
                            } else {
                                PluginFileUtils.deletePath(libDir.getPath());
                            }

                            if (libDir.exists()) {
                                throw new VerifyException(-4, "Can not delete old file:" + libDir.getPath());
                            }
                        }

                        String nativeLibraryDir = installedInfo.applicationInfo.nativeLibraryDir;
                        File nativeDir = new File(nativeLibraryDir);
                        if (nativeDir.exists() && nativeDir.canRead() && nativeDir.isDirectory()) {
                            if (NativeHelper.d(nativeLibraryDir, libDir.getPath()) != 0) {
                                throw new VerifyException(-4, String.format("Can not link %s to %s", nativeLibraryDir, libDir.getPath()));
                            }

                            // From JELLY_BEAN_MR1, the data directory's lib entry is cleared and
                            // passed to NativeHelper.d the same way; a nonzero result throws code
                            // -4.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                File dataLibDir = new File(PluginPaths.getDataDir(context, packageName), "lib");
                                if (NativeHelper.i(dataLibDir.getPath())) {
                                    NativeHelper.o(dataLibDir.getPath());
                                }

                                if (dataLibDir.exists()) {
                                    if (dataLibDir.isFile()) {
                                        dataLibDir.delete();
                                    } else {
                                        PluginFileUtils.deletePath(dataLibDir.getPath());
                                    }

                                    if (dataLibDir.exists()) {
                                        throw new VerifyException(-4, "Can not delete old file:" + dataLibDir.getPath());
                                    }
                                }

                                if (NativeHelper.d(nativeLibraryDir, dataLibDir.getPath()) != 0) {
                                    throw new VerifyException(-4, String.format("Can not link %s to %s", nativeLibraryDir, dataLibDir.getPath()));
                                }
                            }
                        } else {
                            copyNativeLibs(context, packageName, new File(publicSourceDir));
                        }
                    } else {
                        copyNativeLibs(context, packageName, new File(publicSourceDir));
                    }

                    // The old signature file and config directory are cleared before the system
                    // apk is parsed as a dual package and its components are added to the
                    // resolvers.
                    PluginFileUtils.deletePath(PluginPaths.getSignaturePath(context, packageName, false));
                    PluginFileUtils.deletePath(PluginPaths.getConfigDir(context, packageName));
                    PackageEntry entry = PackageEntry.parse(context, new File(publicSourceDir), true);
                    entry.initialize(this.activityResolver, this.serviceResolver, this.providerResolver, this.receiverResolver);
                    Signature[] signatures = entry.getSignatures();
                    if (signatures == null || signatures.length < 0) {
                        throw new VerifyException(-103, String.format("Read Signature fail:%s", packageName));
                    }

                    this.checkRequestedPermissions(context.getPackageManager(), entry);
                    // The mark is created only after parsing and the checks succeed, so the link
                    // pair becomes a valid layout only once everything before it has worked.
                    if (!markFile.exists() && !markFile.createNewFile()) {
                        throw new VerifyException(-4, String.format("INSTALL_FAILED_MARK_INSTALLED:%s", markFile.getAbsoluteFile()));
                    }

                    // Final state: DUAL at the system's version and path, with opMode none. The
                    // package is registered later, in loadAllPlugins.
                    this.packageStates.updateState(new PluginStateInfo(packageName, newVersion, PluginState.DUAL, publicSourceDir, PluginOpMode.NONE, PluginState.NONE, null, null));
                    Object[] resultArgs = {info.toString(), newVersion.toString()};
                } catch (VerifyException e) {
                    // Rollback happens only after the state write; an earlier failure, such as an
                    // empty package name, leaves the entry unchanged.
                    if (stateWritten) {
                        this.packageStates.setState(packageName, PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
                        this.cleanupPackage(context, this.packageStates.getState(packageName));
                        Object[] errorArgs = {e.toString(), info.toString()};
                    }
                } catch (Throwable e) {
                    if (stateWritten) {
                        this.packageStates.setState(packageName, PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
                        this.cleanupPackage(context, this.packageStates.getState(packageName));
                        Object[] errorArgs = {e.toString(), info.toString()};
                    }
                }

                continue;
            }

            if (info.version.intValue() > installedVersion.intValue()) {
                this.packageStates.setState(info.packageName, PluginOpMode.REMOVING, null, null, null);
                this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                Object[] logArgs = {info.toString()};
                continue;
            }

            // Same version but a different system apk path: updateState receives only the name,
            // version and new path, with nulls in the other slots.
            if (info.version.equals(installedVersion) && !installedInfo.applicationInfo.publicSourceDir.equals(info.apkName)) {
                this.packageStates.updateState(new PluginStateInfo(info.packageName, info.version, null, installedInfo.applicationInfo.publicSourceDir, null, null, null, null));
                Object[] logArgs = {info.toString(), installedInfo.applicationInfo.publicSourceDir};
            }
        }
    }

    /**
     * Repairs native libraries for each loaded state with opMode none, after first deleting
     * leftover lib_pre and lib_tmp directories. For DUAL packages, the lib directory is either
     * copied from the apk or passed with the system nativeLibraryDir to NativeHelper. For NODUAL
     * packages it is copied again when it is missing or when NativeHelper.i is true for it. A
     * failure that even the copy fallback cannot fix removes the package, keeping data.
     */
    private void syncNativeLibs(Context context) {
        PackageManager systemManager = HostContext.getPackageManager();
        HashMap<String, PluginStateInfo> states = this.packageStates.getAllStates();
        for (String key : states.keySet()) {
            PluginStateInfo info = states.get(key);
            if (info == null || TextUtils.isEmpty(info.packageName) || PluginState.isNone(info.state)
                    || !PluginOpMode.isNone(info.opMode)) {
                continue;
            }

            String pluginPath = PluginPaths.getPluginPath(context, info.packageName, true);
            File libDir = new File(pluginPath, "lib");
            File tmpLibDir = new File(pluginPath, "lib_tmp");
            File preLibDir = new File(pluginPath, "lib_pre");
            try {
                if (preLibDir.exists()) {
                    PluginFileUtils.deletePath(preLibDir.getAbsolutePath());
                }

                if (tmpLibDir.exists()) {
                    PluginFileUtils.deletePath(tmpLibDir.getAbsolutePath());
                }
            } catch (Throwable e) {
            }

            // A DUAL package absent from the system is skipped here; syncVersions, which runs
            // first, has already handled DUAL packages the system lacked at that time.
            if (info.state == PluginState.DUAL) {
                try {
                    PackageInfo installedInfo = null;
                    try {
                        installedInfo = systemManager.getPackageInfo(info.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    if (installedInfo == null) {
                        continue;
                    }

                    String publicSourceDir = installedInfo.applicationInfo.publicSourceDir;
                    // Example: on LOLLIPOP or later, a system apk with native libraries gets a
                    // copy only when the lib directory is missing or NativeHelper.i is true for
                    // it; an existing lib directory for which NativeHelper.i is false is left as
                    // is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && NativeLibCopier.hasNativeLibs(new File(publicSourceDir))) {
                        if (!libDir.exists()) {
                            copyNativeLibs(context, info.packageName, new File(publicSourceDir));
                            continue;
                        }

                        if (NativeHelper.i(libDir.getAbsolutePath())) {
                            NativeHelper.o(libDir.getAbsolutePath());
                            libDir.delete();
                            copyNativeLibs(context, info.packageName, new File(publicSourceDir));
                        }

                        continue;
                    }

                    // Without bundled libraries, or below LOLLIPOP, lib is tied to
                    // nativeLibraryDir in one of three ways. When NativeHelper.i is false for lib,
                    // it is deleted and NativeHelper.d is called. When its canonical path already
                    // equals nativeLibraryDir, nothing changes. Otherwise NativeHelper.o is
                    // applied and NativeHelper.d is called again.
                    String nativeLibraryDir = installedInfo.applicationInfo.nativeLibraryDir;
                    try {
                        boolean relinked;
                        if (!NativeHelper.i(libDir.getAbsolutePath())) {
                            PluginFileUtils.deletePath(libDir.getAbsolutePath());
                            if (NativeHelper.d(nativeLibraryDir, libDir.getAbsolutePath()) != 0) {
                                throw new VerifyException(-4, String.format("Can not link %s to %s", nativeLibraryDir, libDir.getPath()));
                            }

                            relinked = true;
                        } else if (TextUtils.equals(libDir.getCanonicalPath(), nativeLibraryDir)) {
                            relinked = false;
                        } else {
                            NativeHelper.o(libDir.getAbsolutePath());
                            if (NativeHelper.d(nativeLibraryDir, libDir.getAbsolutePath()) != 0) {
                                throw new VerifyException(-4, String.format("Can not link %s to %s", nativeLibraryDir, libDir.getPath()));
                            }

                            relinked = true;
                        }

                        // The data directory's lib entry is redone only when lib itself was redone
                        // in this pass.
                        if (relinked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            File dataLibDir = new File(PluginPaths.getDataDir(context, info.packageName), "lib");
                            if (NativeHelper.i(dataLibDir.getPath())) {
                                NativeHelper.o(dataLibDir.getPath());
                            }

                            if (dataLibDir.exists()) {
                                if (dataLibDir.isFile()) {
                                    dataLibDir.delete();
                                } else {
                                    PluginFileUtils.deletePath(dataLibDir.getPath());
                                }

                                if (dataLibDir.exists()) {
                                    throw new VerifyException(-4, "Can not delete old file:" + dataLibDir.getPath());
                                }
                            }

                            if (NativeHelper.d(nativeLibraryDir, dataLibDir.getPath()) != 0) {
                                throw new VerifyException(-4, String.format("Can not link %s to %s", nativeLibraryDir, dataLibDir.getPath()));
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure in the steps above falls back to copying from the system
                        // apk; if that copy throws too, the outer catch removes the package.
                        copyNativeLibs(context, info.packageName, new File(publicSourceDir));
                    }
                } catch (Throwable e) {
                    this.packageStates.setState(info.packageName, PluginOpMode.REMOVING_KEEP_DATA, null, null, null);
                    this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                    Object[] logArgs = {e.toString(), info.toString()};
                }
            } else if (info.state == PluginState.NODUAL) {
                // NODUAL packages copy from their own apk, both when NativeHelper.i is true for
                // lib and when lib is missing.
                try {
                    if (NativeHelper.i(libDir.getAbsolutePath())) {
                        NativeHelper.o(libDir.getAbsolutePath());
                        libDir.delete();
                        copyNativeLibs(context, info.packageName, new File(info.apkName));
                        continue;
                    }

                    if (!libDir.exists()) {
                        copyNativeLibs(context, info.packageName, new File(info.apkName));
                    }
                } catch (Throwable e) {
                    this.packageStates.setState(info.packageName, PluginOpMode.REMOVING_KEEP_DATA, null, null, null);
                    this.cleanupPackage(context, this.packageStates.getState(info.packageName));
                    Object[] logArgs = {e.toString(), info.toString()};
                }
            }
        }
    }

    /**
     * Creates the state store, scans plugin directories, then parses each loadable entry on a
     * temporary pool and waits for all of them before returning. The pool has min(entries, max(10,
     * processors)) threads: 4 entries on an 8-core device use 4 threads, while 30 entries use 10.
     */
    public final void loadAllPlugins(Context context) throws IOException {
        long startTime = System.currentTimeMillis();
        this.packageStates = new PluginStateStore(context);
        ArrayList<PluginEntry> entries = new ArrayList<>();
        // The result of loadStates decides whether scanPlugins rebuilds states from the files.
        this.scanPlugins(context, entries, this.packageStates.loadStates());
        int size = entries.size();
        if (size > 0) {
            int poolSize = Math.min(size, Math.max(10, Runtime.getRuntime().availableProcessors()));
            ExecutorService executor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger counter = new AtomicInteger(1);

                @Override
                public final Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    thread.setName("LoadAllPlugin-" + this.counter.getAndIncrement() + "-" + thread.getId());
                    return thread;
                }
            });

            // Each task releases one permit in its finally block, so acquiring size permits waits
            // for every task, including failed ones.
            final Semaphore finished = new Semaphore(0, true);
            for (final PluginEntry entry : entries) {
                executor.submit(new Runnable() {
                    @Override
                    public final void run() {
                        long taskStart = System.currentTimeMillis();
                        try {
                            // Entries are parsed with their own dual flag, and the host's own
                            // package is skipped without being registered.
                            PackageEntry parsed = PackageEntry.parse(PluginPackageService.this.context, entry.file, entry.dual);
                            if (TextUtils.equals(parsed.getPackageName(), PluginPackageService.this.context.getPackageName())) {
                                return;
                            }

                            parsed.initialize(PluginPackageService.this.activityResolver, PluginPackageService.this.serviceResolver, PluginPackageService.this.providerResolver, PluginPackageService.this.receiverResolver);
                            Signature[] signatures = parsed.getSignatures();
                            if (signatures == null || signatures.length < 0) {
                                throw new RuntimeException(String.format("Can not read signature form %s,skip it", entry.file));
                            }

                            // Signatures are stored for each parsed entry before the registry
                            // check.
                            PluginPackageService.this.pluginRegistry.putSignatures(parsed.getPackageName(), signatures);
                            // If the package is already registered, a NODUAL entry replaces it and
                            // a DUAL entry does not; each registration also notifies the host and
                            // sets the persistent flag.
                            if (!PluginPackageService.this.pluginRegistry.contains(parsed.getPackageName())) {
                                PluginPackageService.this.pluginRegistry.put(parsed.getPackageName(), parsed);
                                PluginPackageService.this.host.register(parsed);
                                PluginPackageService.this.updatePersistentFlag(parsed);
                            } else if (!entry.dual) {
                                PluginPackageService.this.pluginRegistry.put(parsed.getPackageName(), parsed);
                                PluginPackageService.this.host.register(parsed);
                                PluginPackageService.this.updatePersistentFlag(parsed);
                            }
                        } catch (Throwable e) {
                            String tag = TAG;
                            Object[] logArgs = {entry.file.getPath()};
                            // When parsing or the signature read fails, delete is called on the
                            // entry's file; for a DUAL entry, that path is the system apk's.
                            entry.file.delete();
                        } finally {
                            finished.release(1);
                            String tag = TAG;
                            Object[] logArgs = {entry.file.getPath(), System.currentTimeMillis() - taskStart};
                        }
                    }
                });
            }

            try {
                // An interrupt while waiting is swallowed and loading returns early; the pool is
                // then shut down, but its queued tasks still run.
                finished.acquire(size);
            } catch (Exception e) {
            }

            executor.shutdown();
        }

        Object[] logArgs = {System.currentTimeMillis() - startTime};
    }

    private void touchHost() {
        this.host.await(0L);
    }

    // purges stale plugins, at most once per 5 s (10 s with more than 15 plugins)
    private void throttleCalls() throws RemoteException {
        // Example: with 20 plugins registered and the previous call 12 s ago, uninstallMissing
        // runs; if the previous call was 8 s ago, it does not. The gap is measured from the
        // previous call, not the previous purge, so calls arriving every 3 s never trigger it.
        long lastCall = this.lastCallTime.getAndSet(System.currentTimeMillis());
        long elapsed = System.currentTimeMillis() - lastCall;
        if (this.pluginRegistry.size() > 15) {
            if (elapsed > 10000L) {
                this.pluginRegistry.uninstallMissing(this);
            }
        } else if (elapsed > 5000L) {
            this.pluginRegistry.uninstallMissing(this);
        }
    }

    /**
     * Errors are reported only for calls from another process, and not when the cause is a
     * TransactionTooLargeException or DeadObjectException.
     */
    private void reportError(int pid, Throwable error) {
        if (pid != android.os.Process.myPid()) {
            Throwable cause = error.getCause();
            if (!(cause instanceof TransactionTooLargeException) && !(cause instanceof DeadObjectException)) {
                this.host.processManager.onRemoteError(pid, error);
            }
        }
    }

    @Override
    public final ResultList<IntentFilter> queryIntentFilters(ActivityInfo info) throws RemoteException {
        try {
            PackageEntry entry = this.pluginRegistry.get(info.packageName);
            if (entry != null) {
                List filters = entry.getIntentFilters(info);
                if (filters != null && filters.size() > 0) {
                    return new ResultList<>(filters);
                }
            }

            return ResultList.empty();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Results pass through two filters: local enabled states in filterComponents, then the
     * per-caller filter in PackageInfoHook.
     */
    @Override
    public final ResultList<ActivityInfo> listPackageActivities(String packageName, int flags) throws RemoteException {
        try {
            if (packageName != null) {
                PackageEntry entry = this.pluginRegistry.get(packageName);
                if (entry != null) {
                    return new ResultList<>(PackageInfoHook.filterComponents(this.context, getCallingPid(), this.filterComponents(entry.getActivities(flags), flags)));
                }
            }

            return ResultList.empty();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Returns null for the host's own package, for unknown packages and on error. Flag 0x40 is
     * GET_SIGNATURES: when it is set and the entry's PackageInfo has no signatures, the set stored
     * at load or install time is filled in.
     */
    @Override
    public final PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        try {
            if (packageName != null && !TextUtils.equals(packageName, this.context.getPackageName()) && this.pluginRegistry.contains(packageName)) {
                this.touchHost();
                this.throttleCalls();
                PackageEntry entry = this.pluginRegistry.get(packageName);
                if (entry != null) {
                    PackageInfo info = entry.getPackageInfo(flags);
                    if (info != null && (flags & 0x40) != 0 && info.signatures == null) {
                        info.signatures = this.pluginRegistry.getSignatures(packageName);
                    }

                    return PackageInfoHook.filterPackageInfo(this.context, getCallingPid(), info);
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    @Override
    public final boolean hasPlugin(String packageName) throws RemoteException {
        try {
            this.touchHost();
            this.throttleCalls();
            return this.pluginRegistry.contains(packageName);
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return false;
        }
    }

    /**
     * True only for registered packages whose entry is a DualPluginPackage.
     */
    @Override
    public final boolean isSpecialPackage(String packageName) throws RemoteException {
        try {
            this.touchHost();
            this.throttleCalls();
            PackageEntry entry = this.pluginRegistry.get(packageName);
            if (entry != null) {
                return entry instanceof DualPluginPackage;
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return false;
    }

    /**
     * A package counts as persistent when its manifest has FLAG_PERSISTENT, or when its meta-data
     * holds a boolean under the host's persistence key; the answer is cached per package. The
     * host's own package is never persistent here, and a package not in the registry loses its
     * cached answer.
     */
    @Override
    public final boolean isPersistent(String packageName) throws RemoteException {
        try {
            if (TextUtils.equals(packageName, this.context.getPackageName())) {
                return false;
            }

            if (this.pluginRegistry.contains(packageName)) {
                Boolean persistent = this.persistentCache.get(packageName);
                // On a cache miss, the answer is computed from getPackageInfo with GET_META_DATA,
                // and a null PackageInfo caches false.
                if (persistent == null) {
                    persistent = Boolean.FALSE;
                    PackageInfo info = this.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    if (info != null) {
                        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
                            persistent = Boolean.TRUE;
                        } else if (info.applicationInfo.metaData != null
                                && info.applicationInfo.metaData.containsKey("com.game.trmoney.EXTRA_APP_PERSISTENT")) {
                            persistent = info.applicationInfo.metaData.getBoolean("com.game.trmoney.EXTRA_APP_PERSISTENT");
                        }
                    }

                    this.persistentCache.put(packageName, persistent);
                }

                return persistent;
            }

            this.persistentCache.remove(packageName);
            return false;
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return false;
        }
    }

    /**
     * Returns null for a disabled activity unless flags include MATCH_DISABLED_COMPONENTS or
     * MATCH_DISABLED_UNTIL_USED_COMPONENTS; getComponentEnabledSetting relies on this to find
     * disabled components.
     */
    @Override
    public final ActivityInfo getActivityInfo(ComponentName name, int flags) throws RemoteException {
        if (name == null) {
            return null;
        }

        try {
            String packageName = name.getPackageName();
            if (packageName != null && this.pluginRegistry.contains(packageName)) {
                this.touchHost();
                this.throttleCalls();
                PackageEntry entry = this.pluginRegistry.get(name.getPackageName());
                if (entry != null) {
                    ActivityInfo info = PackageInfoHook.filterComponent(this.context, getCallingPid(), entry.getActivityInfo(name, flags));
                    if (info != null && this.isComponentEnabled(info, flags)) {
                        return info;
                    }

                    return null;
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    /**
     * Same rules as getActivityInfo, applied to the entry's receivers.
     */
    @Override
    public final ActivityInfo getReceiverInfo(ComponentName name, int flags) throws RemoteException {
        if (name == null) {
            return null;
        }

        try {
            String packageName = name.getPackageName();
            if (packageName != null && this.pluginRegistry.contains(packageName)) {
                this.touchHost();
                this.throttleCalls();
                PackageEntry entry = this.pluginRegistry.get(name.getPackageName());
                if (entry != null) {
                    ActivityInfo info = PackageInfoHook.filterComponent(this.context, getCallingPid(), entry.getReceiverInfo(name, flags));
                    if (info != null && this.isComponentEnabled(info, flags)) {
                        return info;
                    }

                    return null;
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    /**
     * Same rules as getActivityInfo, applied to the entry's services.
     */
    @Override
    public final ServiceInfo getServiceInfo(ComponentName name, int flags) throws RemoteException {
        if (name == null) {
            return null;
        }

        try {
            String packageName = name.getPackageName();
            if (packageName != null && this.pluginRegistry.contains(packageName)) {
                this.touchHost();
                this.throttleCalls();
                PackageEntry entry = this.pluginRegistry.get(name.getPackageName());
                if (entry != null) {
                    ServiceInfo info = PackageInfoHook.filterComponent(this.context, getCallingPid(), entry.getServiceInfo(name, flags));
                    if (info != null && this.isComponentEnabled(info, flags)) {
                        return info;
                    }

                    return null;
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    /**
     * Same rules as getActivityInfo, applied to the entry's providers.
     */
    @Override
    public final ProviderInfo getProviderInfo(ComponentName name, int flags) throws RemoteException {
        if (name == null) {
            return null;
        }

        try {
            String packageName = name.getPackageName();
            if (packageName != null && this.pluginRegistry.contains(packageName)) {
                this.touchHost();
                this.throttleCalls();
                PackageEntry entry = this.pluginRegistry.get(name.getPackageName());
                if (entry != null) {
                    ProviderInfo info = PackageInfoHook.filterComponent(this.context, getCallingPid(), entry.getProviderInfo(name, flags));
                    if (info != null && this.isComponentEnabled(info, flags)) {
                        return info;
                    }

                    return null;
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    /**
     * Picks one activity for an intent. A single match is returned as is. With several matches the
     * first is returned, unless the first two tie on priority, preferredOrder and isDefault, in
     * which case a copy of the chooser activity is returned. Example: priorities 0 and 0 with
     * equal order and default flags give the chooser; priorities 1 and 0 give the first match.
     */
    @Override
    public final ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int queryFlags) throws RemoteException {
        try {
            List<ResolveInfo> list = this.queryIntentActivities(intent, resolvedType, flags, queryFlags).list;
            this.filterResolveInfos(list, flags);
            Context hostContext = this.context;
            int callingPid = getCallingPid();
            ResolveInfo resolved;
            if (list != null) {
                int size = list.size();
                if (size == 1) {
                    resolved = list.get(0);
                } else if (size > 1) {
                    ResolveInfo first = list.get(0);
                    ResolveInfo second = list.get(1);
                    // equally ranked candidates go to the chooser activity
                    if (first.priority == second.priority && first.preferredOrder == second.preferredOrder
                            && first.isDefault == second.isDefault) {
                        resolved = new ResolveInfo();
                        // Both the ActivityInfo and its ApplicationInfo are copied, so later
                        // changes to the result do not reach proxyActivityInfo; if
                        // proxyActivityInfo is null, this line throws and the call returns null.
                        resolved.activityInfo = new ActivityInfo(this.proxyActivityInfo);
                        resolved.activityInfo.applicationInfo = new ApplicationInfo(this.proxyActivityInfo.applicationInfo);
                    } else {
                        resolved = list.get(0);
                    }
                } else {
                    resolved = null;
                }
            } else {
                resolved = null;
            }

            return PackageInfoHook.filterResolveInfo(hostContext, callingPid, resolved);
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return null;
        }
    }

    /**
     * Resolves an intent against plugin activities in one of three ways. An explicit component is
     * looked up directly; an intent with no package is matched against all plugins; an intent with
     * a package is matched against that package's activities only. Matches from
     * DualPluginPackage.addActivities are added unless bit 1 of queryFlags is set. Results then
     * pass through the enabled filter, PackageInfoHook and filterVideoIntents.
     */
    @Override
    public final ResultList<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int queryFlags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            // Bit 1 of queryFlags keeps the entries from DualPluginPackage.addActivities out of
            // the result.
            boolean skipDualPackages = (queryFlags & 1) != 0;
            ComponentName component = intent.getComponent();
            // The selector is used only when the intent names no component; from then on the
            // selector, with its own component and package, is what gets matched.
            if (component == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
                intent = intent.getSelector();
                component = intent.getComponent();
            }

            // An explicit component yields zero or one result and skips the enabled-state list
            // filter, because getActivityInfo has already checked it.
            if (component != null) {
                List list = new ArrayList<>(1);
                ActivityInfo info = this.getActivityInfo(component, flags);
                if (info != null) {
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.activityInfo = info;
                    list.add(resolveInfo);
                }

                return new ResultList<>(this.filterVideoIntents(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), list), intent));
            }

            String packageName = intent.getPackage();
            if (packageName == null) {
                List list = this.activityResolver.query(intent, resolvedType, flags);
                if (!skipDualPackages) {
                    DualPluginPackage.addActivities(list, intent, flags);
                }

                return new ResultList<>(this.filterVideoIntents(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), this.filterResolveInfos(list, flags)), intent));
            }

            PackageEntry entry = this.pluginRegistry.get(packageName);
            if (entry != null) {
                List list = this.activityResolver.queryWithList(intent, resolvedType, flags, entry.getAllActivities());
                if (!skipDualPackages) {
                    DualPluginPackage.addActivities(list, intent, flags);
                }

                return new ResultList<>(this.filterVideoIntents(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), this.filterResolveInfos(list, flags)), intent));
            }

            return ResultList.empty();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Resolves receivers the way queryIntentActivities resolves activities, except that no
     * DualPluginPackage entries are added to the list and no video filter is applied.
     */
    @Override
    public final ResultList<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            ComponentName component = intent.getComponent();
            if (component == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
                intent = intent.getSelector();
                component = intent.getComponent();
            }

            if (component != null) {
                List list = new ArrayList<>(1);
                ActivityInfo info = this.getReceiverInfo(component, flags);
                if (info != null) {
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.activityInfo = info;
                    list.add(resolveInfo);
                }

                return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), list));
            }

            String packageName = intent.getPackage();
            if (packageName == null) {
                List list = this.receiverResolver.query(intent, resolvedType, flags);
                DualPluginPackage.onQueryReceivers();
                return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), this.filterResolveInfos(list, flags)));
            }

            PackageEntry entry = this.pluginRegistry.get(packageName);
            if (entry != null) {
                List list = this.receiverResolver.queryWithList(intent, resolvedType, flags, entry.getAllReceivers());
                DualPluginPackage.onQueryReceivers();
                return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), this.filterResolveInfos(list, flags)));
            }

            return ResultList.empty();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Returns the first service match after the caller filter, or null when there is none.
     */
    @Override
    public final ResolveInfo resolveService(Intent intent, String resolvedType, int flags) throws RemoteException {
        try {
            List<ResolveInfo> list = this.queryIntentServices(intent, resolvedType, flags).list;
            if (list != null && list.size() > 0) {
                return PackageInfoHook.filterResolveInfo(this.context, getCallingPid(), list.get(0));
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    /**
     * Resolves services like activities, but here the enabled filter runs before
     * DualPluginPackage.addServices, so services added there are not filtered by enabled state.
     */
    @Override
    public final ResultList<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            ComponentName component = intent.getComponent();
            if (component == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
                intent = intent.getSelector();
                component = intent.getComponent();
            }

            if (component != null) {
                List list = new ArrayList<>(1);
                ServiceInfo info = this.getServiceInfo(component, flags);
                if (info != null) {
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.serviceInfo = info;
                    list.add(resolveInfo);
                }

                return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), list));
            }

            String packageName = intent.getPackage();
            if (packageName == null) {
                List<ResolveInfo> list = this.filterResolveInfos(this.serviceResolver.query(intent, resolvedType, flags), flags);
                DualPluginPackage.addServices(list, intent, flags);
                return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), list));
            }

            PackageEntry entry = this.pluginRegistry.get(packageName);
            if (entry != null) {
                List<ResolveInfo> list = this.filterResolveInfos(this.serviceResolver.queryWithList(intent, resolvedType, flags, entry.getAllServices()), flags);
                DualPluginPackage.addServices(list, intent, flags);
                return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), list));
            }

            return ResultList.empty();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Below KITKAT this answers with an empty list, matching the null providerResolver on those
     * versions; from KITKAT on, providers resolve like activities.
     */
    @Override
    public final ResultList<ResolveInfo> queryIntentProviders(Intent intent, String resolvedType, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ComponentName component = intent.getComponent();
                if (component == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
                    intent = intent.getSelector();
                    component = intent.getComponent();
                }

                if (component != null) {
                    List list = new ArrayList<>(1);
                    ProviderInfo info = this.getProviderInfo(component, flags);
                    if (info != null) {
                        ResolveInfo resolveInfo = new ResolveInfo();
                        resolveInfo.providerInfo = info;
                        list.add(resolveInfo);
                    }

                    return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), list));
                }

                String packageName = intent.getPackage();
                if (packageName == null) {
                    List list = this.providerResolver.query(intent, resolvedType, flags);
                    DualPluginPackage.addProviders(list, intent, flags);
                    return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), this.filterResolveInfos(list, flags)));
                }

                PackageEntry entry = this.pluginRegistry.get(packageName);
                if (entry != null) {
                    List list = this.providerResolver.queryWithList(intent, resolvedType, flags, entry.getAllProviders());
                    DualPluginPackage.addProviders(list, intent, flags);
                    return new ResultList<>(PackageInfoHook.filterResolveInfos(this.context, getCallingPid(), this.filterResolveInfos(list, flags)));
                }
            }

            return ResultList.empty();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Collects providers from each package running in the calling process. It keeps those that
     * have an authority, are not owned by the host and, when processName is given, are declared
     * for that process. Example: a null processName returns all such providers of those packages.
     */
    @Override
    public final ResultList queryContentProviders(String processName, int uid, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            List<String> packageNames = this.host.processManager.getProcessPackages(getCallingPid());
            List providers = new ArrayList<>();
            for (String packageName : packageNames) {
                List<ProviderInfo> list = this.getPackageProviders(packageName, flags).list;
                if (list != null && list.size() > 0) {
                    for (ProviderInfo info : list) {
                        if (info.authority != null && !TextUtils.equals(info.packageName, this.context.getPackageName())
                                && (processName == null || processName.equals(info.processName))) {
                            providers.add(info);
                        }
                    }
                }
            }

            if (providers.size() == 0) {
                return ResultList.empty();
            }

            return new ResultList<>(providers);
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Builds one PackageInfo per registered package, then lets PackageInfoHook filter the list for
     * the caller.
     */
    @Override
    public final ResultList<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            List list = new ArrayList<>();
            for (PackageEntry entry : this.pluginRegistry.values()) {
                list.add(entry.getPackageInfo(flags));
            }

            return new ResultList<>(PackageInfoHook.filterPackageInfos(this.context, getCallingPid(), list));
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    @Override
    public final ResultList<ApplicationInfo> getInstalledApplications(int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            List list = new ArrayList<>();
            for (PackageEntry entry : this.pluginRegistry.values()) {
                list.add(entry.getApplicationInfo(flags));
            }

            return new ResultList<>(PackageInfoHook.filterApplicationInfos(this.context, getCallingPid(), list));
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Returns the first registered package that declares the permission name, trying entries in
     * registry order; an entry that throws is skipped.
     */
    @Override
    public final PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            for (PackageEntry entry : this.pluginRegistry.values()) {
                ComponentName componentName = new ComponentName(entry.getPackageName(), name);
                try {
                    PermissionInfo info = entry.getPermissionInfo(componentName, flags);
                    if (info != null) {
                        getCallingPid();
                        return PackageInfoHook.passThrough(info);
                    }
                } catch (Exception e) {
                }
            }

            return null;
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return null;
        }
    }

    /**
     * Collects the permissions of every plugin whose group equals the requested one;
     * TextUtils.equals makes a null group match permissions that have no group. An info already in
     * the list is not added twice.
     */
    @Override
    public final ResultList<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            List list = new ArrayList<>();
            for (PackageEntry entry : this.pluginRegistry.values()) {
                for (PermissionInfo info : entry.getPermissions(flags)) {
                    if (TextUtils.equals(info.group, group) && !list.contains(info)) {
                        list.add(info);
                    }
                }
            }

            getCallingPid();
            List result = PackageInfoHook.passThroughList(list);
            return new ResultList<>(result);
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return null;
        }
    }

    /**
     * Returns the first permission group with that name across all plugins, or null.
     */
    @Override
    public final PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            for (PackageEntry entry : this.pluginRegistry.values()) {
                for (PermissionGroupInfo info : entry.getPermissionGroups(flags)) {
                    if (TextUtils.equals(info.name, name)) {
                        getCallingPid();
                        return PackageInfoHook.passThrough(info);
                    }
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    @Override
    public final ResultList<PermissionGroupInfo> getAllPermissionGroups(int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            List list = new ArrayList<>();
            for (PackageEntry entry : this.pluginRegistry.values()) {
                for (PermissionGroupInfo info : entry.getPermissionGroups(flags)) {
                    if (!list.contains(info)) {
                        list.add(info);
                    }
                }
            }

            getCallingPid();
            List result = PackageInfoHook.passThroughList(list);
            return new ResultList<>(result);
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * The first plugin that resolves the authority decides the answer: if its provider is
     * disabled, null is returned without trying the other plugins.
     */
    @Override
    public final ProviderInfo resolveContentProvider(String authority, int flags) throws RemoteException {
        this.touchHost();
        try {
            this.throttleCalls();
            for (PackageEntry entry : this.pluginRegistry.values()) {
                ProviderInfo info = entry.resolveProvider(authority, flags);
                if (info != null && !this.isComponentEnabled(info, flags)) {
                    return null;
                }

                if (info != null) {
                    return PackageInfoHook.filterComponent(this.context, getCallingPid(), info);
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    /**
     * Deletes the cache subdirectory of the plugin's data directory. The observer is told in the
     * finally block, so it hears false for an empty name, an unknown package or an error.
     */
    @Override
    public final void clearApplicationCache(String packageName, DataObserver observer) throws RemoteException {
        boolean cleared = false;
        try {
            try {
                if (!TextUtils.isEmpty(packageName)) {
                    PackageEntry entry = this.pluginRegistry.get(packageName);
                    if (entry != null) {
                        ApplicationInfo info = entry.getApplicationInfo(0);
                        PluginFileUtils.deletePath(new File(info.dataDir, "cache").getPath());
                        cleared = true;
                    }
                }
            } catch (Throwable e) {
                this.reportError(Binder.getCallingPid(), e);
            }
        } finally {
            if (observer != null) {
                observer.onRemoveComplete(packageName, cleared);
            }
        }
    }

    /**
     * Deletes the plugin's whole data directory; the observer is told the same way as in
     * clearApplicationCache.
     */
    @Override
    public final void clearApplicationData(String packageName, DataObserver observer) throws RemoteException {
        boolean cleared = false;
        try {
            try {
                if (!TextUtils.isEmpty(packageName)) {
                    PackageEntry entry = this.pluginRegistry.get(packageName);
                    if (entry != null) {
                        PluginFileUtils.deletePath(entry.getApplicationInfo(0).dataDir);
                        cleared = true;
                    }
                }
            } catch (Throwable e) {
                this.reportError(Binder.getCallingPid(), e);
            }
        } finally {
            if (observer != null) {
                observer.onRemoveComplete(packageName, cleared);
            }
        }
    }

    /**
     * The host's own package and unknown packages give null.
     */
    @Override
    public final ApplicationInfo getApplicationInfo(String packageName, int flags) throws RemoteException {
        this.touchHost();
        try {
            if (TextUtils.equals(packageName, this.context.getPackageName())) {
                return null;
            }

            PackageEntry entry = this.pluginRegistry.get(packageName);
            if (entry != null) {
                return PackageInfoHook.filterApplicationInfo(this.context, getCallingPid(), entry.getApplicationInfo(flags));
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    /**
     * Lists the requested permissions the host may not be able to supply. These are permissions
     * defined by a package other than the plugin and the host, not granted to the host, and not a
     * dangerous permission that the host itself requests while both the device and the host target
     * are at API 23 or above. Permissions the package manager does not know are skipped.
     */
    private boolean checkRequestedPermissions(PackageManager manager, PackageEntry entry) throws Exception {
        PackageInfo info = entry.getPackageInfo(4096);
        if (info != null && info.requestedPermissions != null && info.requestedPermissions.length > 0) {
            List<String> missing = new ArrayList<>();
            int targetSdkVersion = this.context.getApplicationInfo().targetSdkVersion;
            List<String> hostPermissions = new ArrayList<>();
            try {
                PackageInfo hostInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (hostInfo != null && hostInfo.requestedPermissions != null && hostInfo.requestedPermissions.length > 0) {
                    hostPermissions.addAll(Arrays.asList(hostInfo.requestedPermissions));
                }
            } catch (Exception e) {
            }

            for (String permission : info.requestedPermissions) {
                try {
                    PermissionInfo permissionInfo = manager.getPermissionInfo(permission, 0);
                    // Example: on API 30 with a host targeting 30, a dangerous permission the host
                    // requests is not listed even when it is not yet granted. Below API 23, the
                    // same ungranted permission is listed.
                    if (permissionInfo != null && !TextUtils.equals(permissionInfo.packageName, info.packageName)
                            && !TextUtils.equals(permissionInfo.packageName, this.context.getPackageName())
                            && this.context.checkCallingOrSelfPermission(permission) != 0
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || targetSdkVersion < 23 || permissionInfo.protectionLevel != 1
                            || !hostPermissions.contains(permission))) {
                        missing.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            if (missing.size() > 0) {
                for (String permission : missing) {
                    Object[] logArgs = {permission};
                }
            }
        }

        return true;
    }

    /**
     * Runs dex optimisation for a plugin apk in the InstallerService process. Returns 0 when done
     * or not needed, 1 on error or no reply, and otherwise the result the worker reports. The
     * request is built as a Bundle; the service is started and given 100 ms, then the request goes
     * through ContentResolverCompat.callWithRetry on the dex-opt URI. Afterwards the service is
     * stopped and the worker's reported pid is killed. Failures while preparing paths, and
     * throwables that are not Exceptions, are rethrown.
     */
    private int dexOptWithService(Context context, String filePath, PackageEntry pluginEntry, boolean fastMode, String compilerFilter, int threadCount, String classLoaderContext) throws Exception {
        long currentTime = System.currentTimeMillis();
        String dexPath;
        String sourceOatPath = null;
        String targetOatPath = null;
        try {
            ApplicationInfo pluginAppInfo = pluginEntry.getApplicationInfo(0);
            // Exempt plugins that are not DualPluginPackage entries optimise a separate exempt
            // apk. The worker is given a redirect map from that apk's dalvik-cache name to
            // filePath's name, and from dexPath to filePath.
            if (PackageInfoHook.isExempt(pluginAppInfo) && !(pluginEntry instanceof DualPluginPackage)) {
                dexPath = PluginPaths.getExemptApkPath(context, pluginAppInfo.packageName);
                String relativeDexPath = dexPath.startsWith("/") ? dexPath.substring(1) : dexPath;
                String dexKey = relativeDexPath.replaceAll(File.separator, "@");
                String relativeFilePath = filePath.startsWith("/") ? filePath.substring(1) : filePath;
                String fileKey = relativeFilePath.replaceAll(File.separator, "@");
                // dalvik-cache entries are named after the path with separators replaced by '@'
                sourceOatPath = PluginEnv.getSystemDalvikCache() + "/" + dexKey;
                targetOatPath = PluginPaths.getDalvikCachePath(context) + "/" + fileKey;
            } else {
                dexPath = pluginAppInfo.publicSourceDir;
            }
        } catch (Throwable e) {
            ProcessStatsLogger.log("IPackageManagerService.dexOpt", "CoreDexOpt", 1, pluginEntry.getPackageName(), null, null, System.currentTimeMillis() - currentTime, null, null);
            Object[] logArgs = {pluginEntry.getPackageName(), filePath, System.currentTimeMillis() - currentTime};
            throw e;
        }

        int result;
        try {
            // When DexFile.isDexOptNeeded is false, 0 is returned without starting the worker.
            if (!DexFile.isDexOptNeeded(dexPath)) {
                ProcessStatsLogger.log("IPackageManagerService.dexOpt", "CoreDexOpt", 1, pluginEntry.getPackageName(), null, null, System.currentTimeMillis() - currentTime, null, null);
                Object[] logArgs = {pluginEntry.getPackageName(), filePath, System.currentTimeMillis() - currentTime};
                return 0;
            }

            Bundle args = new Bundle();
            args.putString("com.game.trmoney.EXTRA_FILE_NAME", dexPath);
            args.putString("com.game.trmoney.EXTRA_LIBRARY_NAME", "/system/lib");
            args.putBoolean("com.game.trmoney.EXTRA_FAST_MODE", fastMode);
            if (!TextUtils.isEmpty(compilerFilter)) {
                args.putString("com.game.trmoney.EXTRA_DEX2OAT_COMPILER_FILTER", compilerFilter);
            }

            if (!TextUtils.isEmpty(classLoaderContext)) {
                args.putString("com.game.trmoney.EXTRA_CLASSLOADER_CONTEXT", classLoaderContext);
            }

            // A negative threadCount leaves the thread-count extra out; installPackage and
            // installDualPackage pass -1.
            if (threadCount >= 0) {
                args.putInt("com.game.trmoney.EXTRA_THREAD_COUNT", threadCount);
            }

            if (sourceOatPath != null) {
                Bundle redirectMap = new Bundle();
                redirectMap.putString(sourceOatPath, targetOatPath);
                redirectMap.putString(dexPath, filePath);
                args.putBundle("com.game.trmoney.EXTRA_REDIRECT_MAP", redirectMap);
            }

            Intent intent = new Intent(this.context, InstallerService.class);
            Bundle reply;
            try {
                try {
                    // Starting the service is attempted first and given 100 ms; a failure to start
                    // is ignored and the provider call goes ahead.
                    this.context.startService(intent);
                    Thread.sleep(100L);
                } catch (Throwable e) {
                }

                reply = ContentResolverCompat.callWithRetry(this.context.getContentResolver(), PluginEnv.getDexOptUri(this.context), "com.game.trmoney.METHOD_DEXOPT", args, false, true);
            } finally {
                try {
                    // The service is stopped even when the provider call throws.
                    this.context.stopService(intent);
                } catch (Exception e) {
                }
            }

            // Only a positive pid is killed; a missing reply or missing pid gives -1, and nothing
            // is killed.
            int pid = reply != null ? reply.getInt("com.game.trmoney.EXTRA_PID", -1) : -1;
            // the dexopt worker process is not needed anymore
            if (pid > 0) {
                android.os.Process.killProcess(pid);
            }

            // A missing reply or a missing result extra counts as 1.
            result = reply == null ? 1 : reply.getInt("com.game.trmoney.METHOD_DEXOPT_RESULT", 1);
        } catch (Exception e) {
            ProcessStatsLogger.log("IPackageManagerService.dexOpt", "CoreDexOpt", 1, pluginEntry.getPackageName(), null, null, System.currentTimeMillis() - currentTime, null, e.toString());
            Object[] logArgs = {pluginEntry.getPackageName(), filePath, System.currentTimeMillis() - currentTime};
            // Ordinary exceptions, including a failed provider call, become result 1 instead of
            // propagating.
            return 1;
        } catch (Throwable e) {
            ProcessStatsLogger.log("IPackageManagerService.dexOpt", "CoreDexOpt", 1, pluginEntry.getPackageName(), null, null, System.currentTimeMillis() - currentTime, null, null);
            Object[] logArgs = {pluginEntry.getPackageName(), filePath, System.currentTimeMillis() - currentTime};
            throw e;
        }

        ProcessStatsLogger.log("IPackageManagerService.dexOpt", "CoreDexOpt", 1, pluginEntry.getPackageName(), null, null, System.currentTimeMillis() - currentTime, null, null);
        Object[] logArgs = {pluginEntry.getPackageName(), filePath, System.currentTimeMillis() - currentTime};
        return result;
    }

    @Override
    public final void preinstallPackage(String filePath, IPackageInstallObserver observer, int flags) throws RemoteException {
        // Queued on installHandler as a preinstall with threadCount 1.
        this.installHandler.post(new PackageInstallTask(filePath, observer, flags, false, true, 1));
    }

    @Override
    public final void installPackage(String filePath, IPackageInstallObserver observer, int flags) throws RemoteException {
        this.installHandler.post(new PackageInstallTask(filePath, observer, flags, false, false, -1));
    }

    @Override
    public final void installPackageWithFlags(String filePath, IPackageInstallObserver observer, int flags, int threadCount) throws RemoteException {
        // Like installPackage, but dex optimisation uses the caller's thread count.
        this.installHandler.post(new PackageInstallTask(filePath, observer, flags, false, false, threadCount));
    }

    @Override
    public final void installDualPackage(String packageName, IPackageInstallObserver observer, int flags) throws RemoteException {
        // The package name is the source here; the task reads the package from the system package
        // manager rather than from a file.
        this.dualInstallHandler.post(new PackageInstallTask(packageName, observer, flags, true, false, -1));
    }

    @Override
    public final boolean performDexOpt(String packageName, boolean fastMode, String compilerFilter, int threadCount) throws RemoteException {
        try {
            // Unknown packages and exceptions give false.
            PackageEntry entry = this.pluginRegistry.get(packageName);
            if (entry != null) {
                // True only for result 0. On API 27+ a class-loader context from ClassLoaderContext is passed
                // along as well.
                return this.dexOptWithService(this.context, entry.getFile().getPath(), entry, fastMode, compilerFilter, threadCount,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? ClassLoaderContext.get(entry.getNativeAbi(), entry.getApplicationInfo(0)) : null) == 0;
            }

            return false;
        } catch (Exception e) {
            Object[] logArgs = {packageName};
            return false;
        }
    }

    /**
     * Takes every activity, service, receiver and provider of the registered entry out of its
     * resolver; an unregistered package changes nothing.
     */
    private void removeResolversFor(String packageName) throws Exception {
        PackageEntry entry = this.pluginRegistry.getEntry(packageName);
        if (entry != null) {
            List<PluginActivity> activities = entry.getAllActivities();
            if (activities != null && !activities.isEmpty()) {
                for (PluginActivity activity : activities) {
                    this.activityResolver.remove(activity);
                }
            }

            List<PluginService> services = entry.getAllServices();
            if (services != null && !services.isEmpty()) {
                for (PluginService service : services) {
                    this.serviceResolver.removeService(service);
                }
            }

            List<PluginActivity> receivers = entry.getAllReceivers();
            if (receivers != null && !receivers.isEmpty()) {
                for (PluginActivity receiver : receivers) {
                    this.receiverResolver.remove(receiver);
                }
            }

            if (this.providerResolver != null) {
                List<PluginProvider> providers = entry.getAllProviders();
                if (providers != null && !providers.isEmpty()) {
                    for (PluginProvider provider : providers) {
                        this.providerResolver.removeProvider(provider);
                    }
                }
            }
        }
    }

    @Override
    public final void deletePackage(final String packageName, final IPackageDeleteObserver observer, final int flags) throws RemoteException {
        // Runs on installHandler, so a delete waits for earlier installs and deletes; exceptions
        // from deletePackageInternal are swallowed after the observer has been told.
        this.installHandler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    PluginPackageService.this.deletePackageInternal(packageName, observer, flags);
                } catch (Exception e) {
                    String tag = TAG;
                }
            }
        });
    }

    @Override
    public final int deleteAllPlugins() throws RemoteException {
        // Deletes only the plugin dalvik-cache directory and returns 1; registered plugins and
        // their other files are untouched.
        PluginFileUtils.deletePath(PluginPaths.getDalvikCachePath(this.context));
        return 1;
    }

    @Override
    public final int deletePluginFiles(String packageName) throws RemoteException {
        return PluginFileUtils.deletePluginData(this.context, packageName) ? 1 : 0;
    }

    private void notifyPackageRemoved(String packageName) {
        synchronized (this.listeners) {
            for (ComponentCallback callback : this.listeners) {
                try {
                    callback.onPackageRemoved(packageName);
                } catch (Throwable e) {
                }
            }
        }

        Intent intent = new Intent("com.game.trmoney.PACKAGE_REMOVED");
        intent.setData(Uri.parse("package://" + packageName));
        intent.setPackage("com.game.trmoney");
        this.context.sendBroadcast(intent);
    }

    /**
     * Deletes a registered plugin and returns 1; an unknown package returns -1 and the observer
     * gets -1. Flag bit 1 keeps data and the resource cache. Removal is marked in the store first.
     * Then processes are killed, and the resolvers, files, registry entry, op table entry and
     * component states are removed before the store entry. A failure tells the observer -1 and
     * rethrows.
     */
    private int deletePackageInternal(String packageName, IPackageDeleteObserver observer, int flags) throws RemoteException {
        try {
            if (!this.pluginRegistry.contains(packageName)) {
                if (observer != null) {
                    try {
                        observer.packageDeleted(packageName, -1);
                    } catch (Throwable e) {
                    }
                }

                return -1;
            }

            boolean keepData = (flags & 1) != 0;
            // The removing opMode is written before any file goes, so an interrupted delete is
            // completed by reconcileStates at the next start.
            this.packageStates.setState(packageName, keepData ? PluginOpMode.REMOVING_KEEP_DATA : PluginOpMode.REMOVING, null, null, null);
            ProcessActivityManager.getInstance(PackageGuard.getInstance()).killPackage(packageName);
            // Resolvers are emptied while the registry entry still exists, because
            // removeResolversFor finds the components through it.
            this.removeResolversFor(packageName);
            PluginFileUtils.deletePluginData(this.context, packageName);
            PluginFileUtils.deletePath(PluginPaths.getPluginPath(this.context, packageName, false));
            PluginPaths.clearMacFiles(this.context, packageName);
            PluginPaths.clearMmcblkFiles(this.context, packageName);
            PluginPaths.clearBidFiles(this.context, packageName);
            if (!keepData) {
                PluginFileUtils.deletePath(PluginPaths.getDataPath(this.context, packageName, false));
                PluginFileUtils.deletePath(PluginPaths.getResCachePath(this.context, packageName));
            }

            this.pluginRegistry.remove(packageName);
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    // The op table entry is removed and saved under its write lock; a failure
                    // there is swallowed and does not stop the delete.
                    OpTable.lock.writeLock().lock();
                    OpTable.opsByPackage.remove(packageName);
                    OpTable.save();
                } catch (Throwable e) {
                } finally {
                    OpTable.lock.writeLock().unlock();
                }
            }

            this.notifyPackageRemoved(packageName);
            this.removeComponentStates(packageName);
            this.packageStates.removeState(packageName);
        } catch (Throwable e) {
            // On failure the observer gets -1, and the store entry keeps its removing opMode.
            if (observer != null) {
                try {
                    observer.packageDeleted(packageName, -1);
                } catch (Throwable e1) {
                }
            }

            throw ThrowableUtils.wrap(e);
        }

        if (observer != null) {
            try {
                observer.packageDeleted(packageName, 1);
            } catch (Throwable e) {
            }
        }

        return 1;
    }

    /**
     * Same as listPackageActivities, but without the throttled purge.
     */
    @Override
    public final ResultList<ActivityInfo> getPackageActivities(String packageName, int flags) throws RemoteException {
        try {
            this.touchHost();
            if (packageName != null) {
                PackageEntry entry = this.pluginRegistry.get(packageName);
                if (entry != null) {
                    return new ResultList<>(PackageInfoHook.filterComponents(this.context, getCallingPid(), this.filterComponents(entry.getActivities(flags), flags)));
                }
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return ResultList.empty();
    }

    @Override
    public final ResultList<ProviderInfo> getPackageProviders(String packageName, int flags) throws RemoteException {
        if (packageName != null) {
            try {
                this.touchHost();
                PackageEntry entry = this.pluginRegistry.get(packageName);
                if (entry != null) {
                    return new ResultList<>(PackageInfoHook.filterComponents(this.context, getCallingPid(), this.filterComponents(entry.getProviders(flags), flags)));
                }
            } catch (Throwable e) {
                this.reportError(Binder.getCallingPid(), e);
            }
        }

        return ResultList.empty();
    }

    @Override
    public final ResultList<IntentFilter> getIntentFiltersChecked(ActivityInfo info) throws RemoteException {
        try {
            if (info.packageName != null) {
                this.touchHost();
                PackageEntry entry = this.pluginRegistry.get(info.packageName);
                if (entry != null) {
                    List filters = entry.getIntentFilters(info);
                    if (filters != null && filters.size() > 0) {
                        return new ResultList<>(filters);
                    }
                }
            }

            return ResultList.empty();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return ResultList.empty();
        }
    }

    /**
     * Returns the PackageManager signature-check codes: 0 match, 1 neither signed, -1 first
     * unsigned, -2 second unsigned, -3 mismatch or error, -4 either package not found. Comparison
     * is by position, so [A, B] against [B, A] gives -3, and arrays of different sizes also give
     * -3.
     */
    @Override
    public final int checkSignatures(String firstPackage, String secondPackage) throws RemoteException {
        try {
            PackageManager packageManager = this.context.getPackageManager();
            Signature[] firstSignatures;
            try {
                firstSignatures = this.getSignatures(firstPackage, packageManager);
            } catch (Exception e) {
                return -4;
            }

            Signature[] secondSignatures;
            try {
                secondSignatures = this.getSignatures(secondPackage, packageManager);
            } catch (Exception e) {
                return -4;
            }

            boolean firstSigned = firstSignatures != null && firstSignatures.length > 0;
            boolean secondSigned = secondSignatures != null && secondSignatures.length > 0;
            if (!firstSigned && !secondSigned) {
                return 1;
            }

            if (!firstSigned) {
                return -1;
            }

            if (!secondSigned) {
                return -2;
            }

            if (firstSignatures.length == secondSignatures.length) {
                for (int i = 0; i < firstSignatures.length; i++) {
                    if (!Arrays.equals(firstSignatures[i].toByteArray(), secondSignatures[i].toByteArray())) {
                        return -3;
                    }
                }

                return 0;
            }

            return -3;
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return -3;
        }
    }

    /**
     * Loads the component-state file into componentStates, merging with what is already there
     * instead of replacing it. A missing file changes nothing, and a parse error drops the whole
     * file's contents, because the map is updated only after the loop.
     */
    public final void readComponentStates() {
        synchronized (this.stateLock) {
            FileInputStream stream = null;
            try {
                File file = new File(PluginPaths.getComponentStatesPath(this.context));
                if (!file.exists() || !file.isFile()) {
                    return;
                }

                XmlPullParser parser = Xml.newPullParser();
                stream = new FileInputStream(file);
                parser.setInput(stream, "UTF-8");
                int eventType = parser.getEventType();
                Map<ComponentName, Integer> states = new HashMap<>();
                // Parser events 1 and 2 are END_DOCUMENT and START_TAG; only ComponentName start
                // tags are read.
                for (; eventType != 1; eventType = parser.next()) {
                    if (eventType != 0 && eventType == 2) {
                        String tagName = parser.getName();
                        if (!"ComponentNameStates".equalsIgnoreCase(tagName) && "ComponentName".equalsIgnoreCase(tagName)) {
                            String name = parser.getAttributeValue(null, "name");
                            String state = parser.getAttributeValue(null, "state");
                            // An entry needs a name and an all-digit state, so a stored "-1" or
                            // "x" is skipped; short names such as pkg/.Cls are expanded by
                            // unflattenFromString.
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(state) && TextUtils.isDigitsOnly(state)) {
                                states.put(ComponentName.unflattenFromString(name), Integer.parseInt(state));
                            }
                        }
                    }
                }

                synchronized (this.componentStates) {
                    this.componentStates.putAll(states);
                }
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Rewrites the whole file from a snapshot of componentStates, holding the map lock only while
     * copying. On any failure the file is deleted, so the next read finds no file rather than a
     * partial one.
     */
    private void writeComponentStates() {
        synchronized (this.stateLock) {
            File file = new File(PluginPaths.getComponentStatesPath(this.context));
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(stream, "UTF-8");
                serializer.startDocument(null, Boolean.TRUE);
                serializer.startTag(null, "ComponentNameStates");
                Map<ComponentName, Integer> snapshot;
                synchronized (this.componentStates) {
                    snapshot = new HashMap<>(this.componentStates);
                }

                for (ComponentName name : snapshot.keySet()) {
                    Integer state = snapshot.get(name);
                    serializer.startTag(null, "ComponentName");
                    serializer.attribute(null, "name", name.flattenToShortString());
                    serializer.attribute(null, "state", String.valueOf(state));
                    serializer.endTag(null, "ComponentName");
                }

                serializer.endTag(null, "ComponentNameStates");
                serializer.endDocument();
                serializer.flush();
            } catch (Exception e) {
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Drops every state for the package and rewrites the file, even when nothing matched; a null
     * package name removes nothing.
     */
    private void removeComponentStates(String packageName) {
        synchronized (this.componentStates) {
            List<ComponentName> toRemove = new ArrayList<>();
            for (ComponentName name : this.componentStates.keySet()) {
                if (name != null && packageName != null && TextUtils.equals(name.getPackageName(), packageName)) {
                    toRemove.add(name);
                }
            }

            for (ComponentName name : toRemove) {
                this.componentStates.remove(name);
            }
        }

        this.writeComponentStates();
    }

    /**
     * Stores the state for any component, plugin or not, and rewrites the file; the flags argument
     * is not used.
     */
    @Override
    public final void setComponentEnabledSetting(ComponentName name, int state, int flags) throws RemoteException {
        try {
            synchronized (this.componentStates) {
                this.componentStates.put(name, state);
            }

            this.writeComponentStates();
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }
    }

    /**
     * Returns the stored setting if there is one. Otherwise it looks the component up as an
     * activity, service, receiver and provider, in that order, with MATCH_DISABLED_COMPONENTS so
     * disabled ones are found, and returns 0 (default) if its manifest flag is enabled or 2
     * (disabled) if not. An unknown component gives 0. The nested lookups re-enter the
     * componentStates lock, which Java monitors allow.
     */
    @Override
    public final int getComponentEnabledSetting(ComponentName name) throws RemoteException {
        try {
            synchronized (this.componentStates) {
                if (this.componentStates.containsKey(name)) {
                    return this.componentStates.get(name).intValue();
                }

                ActivityInfo activityInfo;
                try {
                    activityInfo = this.getActivityInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS);
                } catch (Exception e) {
                    activityInfo = null;
                }

                if (activityInfo != null) {
                    return activityInfo.enabled ? 0 : 2;
                }

                ServiceInfo serviceInfo;
                try {
                    serviceInfo = this.getServiceInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS);
                } catch (Exception e) {
                    serviceInfo = null;
                }

                if (serviceInfo != null) {
                    return serviceInfo.enabled ? 0 : 2;
                }

                ActivityInfo receiverInfo;
                try {
                    receiverInfo = this.getReceiverInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS);
                } catch (RemoteException e) {
                    receiverInfo = null;
                }

                if (receiverInfo != null) {
                    return receiverInfo.enabled ? 0 : 2;
                }

                ProviderInfo providerInfo;
                try {
                    providerInfo = this.getProviderInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS);
                } catch (RemoteException e) {
                    providerInfo = null;
                }

                if (providerInfo != null) {
                    return providerInfo.enabled ? 0 : 2;
                }

                return 0;
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
            return 0;
        }
    }

    @Override
    public final Bundle getPluginBundle(String packageName) throws RemoteException {
        try {
            PackageEntry entry = this.pluginRegistry.get(packageName);
            if (entry != null) {
                ApplicationInfo info = entry.getApplicationInfo(0);
                Bundle bundle = new Bundle();
                bundle.putString("com.game.trmoney.EXTRA_REAL_APK_FILE", entry.getFile().getPath());
                bundle.putString("com.game.trmoney.EXTRA_REAL_DATA_FILE", PluginPaths.getDataPath(this.context, packageName, false));
                if (this.isSpecialPackage(packageName) && !entry.isBundled()) {
                    bundle.putString("com.game.trmoney.EXTRA_REAL_NATIVE_LIB_FILE", info.nativeLibraryDir);
                } else {
                    bundle.putString("com.game.trmoney.EXTRA_REAL_NATIVE_LIB_FILE", PluginPaths.getLibPath(this.context, packageName, false));
                }

                if (PackageInfoHook.isExempt(info) && !(entry instanceof DualPluginPackage)) {
                    String exemptPath = PluginPaths.getExemptApkPath(this.context, packageName);
                    bundle.putString("com.game.trmoney.EXTRA_REAL_DEX_OPT_FILE", PluginPaths.getDexPath(this.context, exemptPath));
                } else {
                    bundle.putString("com.game.trmoney.EXTRA_REAL_DEX_OPT_FILE", PluginPaths.getDexPath(this.context, entry.getFile().getPath()));
                }

                return bundle;
            }
        } catch (Throwable e) {
            this.reportError(Binder.getCallingPid(), e);
        }

        return null;
    }

    @Override
    public final boolean isAnyPermissionRequested(String packageName, String[] permissions) throws RemoteException {
        if (packageName != null && permissions != null) {
            try {
                if (permissions.length < 0) {
                    return false;
                }

                PackageEntry entry = this.pluginRegistry.get(packageName);
                if (entry != null) {
                    List<String> requested = entry.getRequestedPermissions();
                    for (String permission : permissions) {
                        if (requested.contains(permission)) {
                            return true;
                        }
                    }

                    return false;
                }

                return false;
            } catch (Throwable e) {
                this.reportError(Binder.getCallingPid(), e);
                return false;
            }
        }

        return false;
    }

    /**
     * A component counts as enabled when the flags ask for disabled components, when info is null,
     * when its stored setting is 0 or 1, or, with no stored setting, when its manifest enabled
     * flag is set. Any other stored value, such as 2, disables it.
     */
    private boolean isComponentEnabled(ComponentInfo info, int flags) {
        if ((flags & PackageManager.MATCH_DISABLED_COMPONENTS) != 0) {
            return true;
        }

        if ((flags & PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS) != 0) {
            return true;
        }

        if (info == null) {
            return true;
        }

        synchronized (this.componentStates) {
            ComponentName name = new ComponentName(info.packageName, info.name);
            if (this.componentStates.containsKey(name)) {
                int state = this.componentStates.get(name).intValue();
                return state == 1 || state == 0;
            }
        }

        return info.enabled;
    }

    /**
     * Removes disabled components from the list in place and returns the same list. The list comes
     * back unchanged when it is null or empty, when flags include MATCH_DISABLED_COMPONENTS, or
     * when either of the two lowest flag bits is set.
     */
    private List<ResolveInfo> filterResolveInfos(List<ResolveInfo> list, int flags) {
        if (list == null) {
            return list;
        }

        if (list.isEmpty()) {
            return list;
        }

        if ((flags & PackageManager.MATCH_DISABLED_COMPONENTS) != 0) {
            return list;
        }

        if ((flags & 3) != 0) {
            return list;
        }

        Iterator<ResolveInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            if (info.activityInfo != null && !this.isComponentEnabled(info.activityInfo, flags)) {
                iterator.remove();
            }

            if (info.serviceInfo != null && !this.isComponentEnabled(info.serviceInfo, flags)) {
                iterator.remove();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && info.providerInfo != null && !this.isComponentEnabled(info.providerInfo, flags)) {
                iterator.remove();
            }
        }

        return list;
    }

    // keeps the video plugin from taking web links and mp4 files opened by other callers
    private List<ResolveInfo> filterVideoIntents(List<ResolveInfo> list, Intent intent) {
        // The calling process's packages decide the exemption. If the lookup fails, the list stays
        // empty and the filter applies to the caller. Example: for any other caller, a VIEW of an
        // https link drops the video package's activity, and so does a VIEW of a file URI with
        // type video/mp4.
        if (list == null) {
            return list;
        }

        if (list.isEmpty()) {
            return list;
        }

        List<String> callerPackages = new ArrayList<>();
        try {
            callerPackages = this.host.processManager.getProcessPackages(getCallingPid());
        } catch (Throwable e) {
        }

        Iterator<ResolveInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            if ("com.ss.android.article.video".equals(iterator.next().activityInfo.packageName)
                    && !callerPackages.contains("com.ss.android.article.video")) {
                Uri data = intent.getData();
                if (data != null && "android.intent.action.VIEW".equals(intent.getAction())) {
                    if ("http".equals(data.getScheme()) || "https".equals(data.getScheme())) {
                        iterator.remove();
                    }

                    if (("file".equals(data.getScheme()) || "content".equals(data.getScheme()))
                            && "video/mp4".equals(intent.getType())) {
                        iterator.remove();
                    }
                }
            }
        }

        return list;
    }

    /**
     * Removes disabled components in place, unless flags include MATCH_DISABLED_COMPONENTS or
     * 0x8000, which is MATCH_DISABLED_UNTIL_USED_COMPONENTS.
     */
    private <T extends ComponentInfo> List<T> filterComponents(List<T> list, int flags) {
        if (list == null) {
            return list;
        }

        if (list.isEmpty()) {
            return list;
        }

        if ((flags & PackageManager.MATCH_DISABLED_COMPONENTS) != 0) {
            return list;
        }

        if ((0x8000 & flags) != 0) {
            return list;
        }

        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            ComponentInfo info = iterator.next();
            if (info != null && !this.isComponentEnabled(info, flags)) {
                iterator.remove();
            }
        }

        return list;
    }

    /**
     * Plugin packages answer first; otherwise the given package manager is asked. A package
     * unknown to both ends in NameNotFoundException, which checkSignatures turns into -4.
     */
    private Signature[] getSignatures(String packageName, PackageManager manager) throws RemoteException, PackageManager.NameNotFoundException {
        PackageInfo info = this.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (info == null) {
            info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        }

        if (info == null) {
            throw new PackageManager.NameNotFoundException();
        }

        return info.signatures;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Sets the cached persistent answer at load time. When the manifest has neither the persistent
     * flag nor the meta-data key, nothing is stored, and isPersistent works the answer out later.
     */
    private void updatePersistentFlag(PackageEntry entry) throws Exception {
        String packageName = entry.getPackageName();
        PackageInfo info = entry.getPackageInfo(PackageManager.GET_META_DATA);
        synchronized (this.persistentCache) {
            if (info != null) {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
                    this.persistentCache.put(packageName, Boolean.TRUE);
                } else if (info.applicationInfo.metaData != null
                        && info.applicationInfo.metaData.containsKey("com.game.trmoney.EXTRA_APP_PERSISTENT")) {
                    this.persistentCache.put(packageName, info.applicationInfo.metaData.getBoolean("com.game.trmoney.EXTRA_APP_PERSISTENT"));
                }
            } else {
                this.persistentCache.put(packageName, Boolean.FALSE);
            }
        }
    }

    @Override
    public final boolean isPackageHidden(String packageName) throws RemoteException {
        return false;
    }

    /**
     * Listeners hear about packages added and removed. The calls come on the install threads under
     * the listeners lock, and exceptions the listeners throw are swallowed.
     */
    public interface ComponentCallback {
        void onPackageRemoved(String packageName);

        void onPackageAdded(String packageName);
    }

    /**
     * One queued install. In dual mode, source is the name of a package installed in the system;
     * otherwise it is an apk path, installed by installFile or, with flag bit 2, by replaceFile.
     * The observer gets 1 on success or an error code on failure, and each run is logged through
     * ProcessStatsLogger.
     */
    final class PackageInstallTask implements Runnable {
        private final String source;
        private final IPackageInstallObserver observer;
        private final int flags;
        private final boolean dual;
        private final boolean preinstall;
        /**
         * Passed to dex optimisation; a negative value leaves the thread-count extra out.
         */
        private final int threadCount;

        PackageInstallTask(String source, IPackageInstallObserver observer, int flags, boolean dual, boolean preinstall, int threadCount) {
            this.source = source;
            this.observer = observer;
            this.flags = flags;
            this.dual = dual;
            this.preinstall = preinstall;
            this.threadCount = threadCount;
        }

        @Override
        public final void run() {
            if (this.dual) {
                long startTime = System.currentTimeMillis();
                String packageName = this.source;
                // Flag bit 2 means replace an existing install.
                boolean replace = (this.flags & 2) != 0;
                boolean stateWritten = false;
                // Stats tag: a dual replace gives CoreInstallP_R, and a file install without flags
                // gives CoreInstallF.
                String statsTag = new StringBuilder("CoreInstallP").append(this.preinstall ? "_P" : "").append(replace ? "_R" : "").toString();
                try {
                    // A dual install cannot be a preinstall; it fails with -110.
                    if (this.preinstall) {
                        throw new VerifyException(-110, "cannot preformInstallPackage within PreInstall");
                    }

                    if (TextUtils.isEmpty(packageName)) {
                        throw new VerifyException(-3, "filepath is null");
                    }

                    // Two guards stop a dual install from replacing a non-dual one: PackageGuard's
                    // installed-and-not-system check, and a stored NODUAL state.
                    if (PackageGuard.isInstalled(packageName) && !PackageGuard.isSystemPackage(packageName)) {
                        throw new VerifyException(-1, "Do not allow dual to overwrite nodual 1!");
                    }

                    PluginStateInfo oldState = packageStates.getState(packageName);
                    if (oldState != null && oldState.state == PluginState.NODUAL) {
                        throw new VerifyException(-1, "Do not allow dual to overwrite nodual 2!");
                    }

                    PackageInfo packageInfo = HostContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
                    if (packageInfo == null) {
                        throw new VerifyException(-110, "Origin package is not be installed in system");
                    }

                    Integer version = packageInfo.versionCode;
                    String apkDirPath = PluginPaths.getApkPath(context, packageName, false);
                    File linkFile = new File(apkDirPath, PluginPaths.getLinkName(packageName));
                    File markFile = new File(linkFile.getAbsolutePath() + ".installed");
                    // A replace requires a stored state with a state, a version not above the
                    // system's, and opMode none or a removing mode; a pending removal is finished
                    // first. Example: stored 15 against system 14 fails with -25, while stored 14
                    // against 15 goes ahead.
                    if (replace) {
                        if (oldState == null) {
                            throw new VerifyException(-110, String.format("replace_Installed_Dual error oldStateInfo:null, pkg:%s", packageName));
                        }

                        if (PluginState.isNone(oldState.state)) {
                            throw new VerifyException(-110, String.format("replace_Installed_Dual error oldStateInfo.state:%s, pkg:%s",
                                    oldState.state == null ? "null" : oldState.state.code, packageName));
                        }

                        if (oldState.version == null) {
                            throw new VerifyException(-110, String.format("replace_Installed_Dual error oldStateInfo.version:null, pkg:%s", packageName));
                        }

                        if (oldState.version.intValue() > version.intValue()) {
                            throw new VerifyException(-25, String.format("replace_Installed_Dual error oldStateInfo.version:%s, newversion:%s, pkg:%s",
                                    oldState.version.toString(), version.toString(), packageName));
                        }

                        if (!PluginOpMode.isNone(oldState.opMode)) {
                            if (oldState.opMode != PluginOpMode.REMOVING_KEEP_DATA && oldState.opMode != PluginOpMode.REMOVING) {
                                throw new VerifyException(-110, String.format("replace_Installed_Dual oldStateInfo.opMode:%s, pkg:%s",
                                        oldState.opMode.code, packageName));
                            }

                            this.removePackage(context, oldState);
                        }
                    } else {
                        // A fresh dual install fails with -1 if the package is registered; a
                        // leftover state is accepted only when it is marked for removal, and it is
                        // cleaned up first.
                        if (pluginRegistry.contains(packageName)) {
                            throw new VerifyException(-1, "Installed_Dual error package has exists, pkg:".concat(String.valueOf(packageName)));
                        }

                        if (oldState != null) {
                            if (oldState.opMode != PluginOpMode.REMOVING_KEEP_DATA && oldState.opMode != PluginOpMode.REMOVING) {
                                throw new VerifyException(-110, String.format("Installed_Dual oldStateInfo is not null:%s, pkg:%s",
                                        oldState.toString(), packageName));
                            }

                            this.removePackage(context, oldState);
                        }
                    }

                    // The package's processes are killed before its files change.
                    ProcessActivityManager.getInstance(PackageGuard.getInstance()).killPackage(packageName);
                    String publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
                    if (replace) {
                        removeResolversFor(packageName);
                    }

                    // INSTALLING_DUAL, with the pending DUAL path and version, is written before
                    // files are touched: as a new entry when none exists, or by setState on the
                    // existing one.
                    if (oldState == null) {
                        packageStates.updateState(new PluginStateInfo(packageName, null, PluginState.NONE, null, PluginOpMode.INSTALLING_DUAL, PluginState.DUAL, publicSourceDir, version));
                    } else {
                        packageStates.setState(packageName, PluginOpMode.INSTALLING_DUAL, PluginState.DUAL, publicSourceDir, version);
                    }

                    // From here on, a VerifyException marks the package for removal instead of
                    // leaving the install half done.
                    stateWritten = true;
                    PluginFileUtils.deletePluginData(context, packageName);
                    PluginFileUtils.deletePath(apkDirPath);
                    PluginPaths.getApkPath(context, packageName, true);
                    if (!linkFile.exists() && !linkFile.createNewFile()) {
                        throw new VerifyException(-4, "Can not create file:" + linkFile.getPath());
                    }

                    // Native libraries are handled as in syncVersions: copied when the apk carries
                    // them on LOLLIPOP and later, and otherwise taken from the system's readable
                    // nativeLibraryDir through NativeHelper.d, with a copy as fallback.
                    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && NativeLibCopier.hasNativeLibs(new File(publicSourceDir)))) {
                        File libDir = new File(PluginPaths.getLibPath(context, packageName, false));
                        if (NativeHelper.i(libDir.getPath())) {
                            NativeHelper.o(libDir.getPath());
                        }

                        if (libDir.exists()) {
                            if (libDir.isFile()) {
                                libDir.delete();
                            } else {
                                PluginFileUtils.deletePath(libDir.getPath());
                            }

                            if (libDir.exists()) {
                                throw new VerifyException(-4, "Can not delete old file:" + libDir.getPath());
                            }
                        }

                        String nativeLibraryDir = packageInfo.applicationInfo.nativeLibraryDir;
                        File nativeDir = new File(nativeLibraryDir);
                        if (nativeDir.exists() && nativeDir.canRead() && nativeDir.isDirectory()) {
                            if (NativeHelper.d(nativeLibraryDir, libDir.getPath()) != 0) {
                                throw new VerifyException(-4, String.format("Can not link %s to %s", nativeLibraryDir, libDir.getPath()));
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                File dataLibDir = new File(PluginPaths.getDataDir(context, packageName), "lib");
                                if (NativeHelper.i(dataLibDir.getPath())) {
                                    NativeHelper.o(dataLibDir.getPath());
                                }

                                if (dataLibDir.exists()) {
                                    if (dataLibDir.isFile()) {
                                        dataLibDir.delete();
                                    } else {
                                        PluginFileUtils.deletePath(dataLibDir.getPath());
                                    }

                                    if (dataLibDir.exists()) {
                                        throw new VerifyException(-4, "Can not delete old file:" + dataLibDir.getPath());
                                    }
                                }

                                if (NativeHelper.d(nativeLibraryDir, dataLibDir.getPath()) != 0) {
                                    throw new VerifyException(-4, String.format("Can not link %s to %s", nativeLibraryDir, dataLibDir.getPath()));
                                }
                            }
                        } else {
                            this.copyPluginNativeLibs(context, publicSourceDir, packageInfo.applicationInfo);
                        }
                    } else {
                        this.copyPluginNativeLibs(context, publicSourceDir, packageInfo.applicationInfo);
                    }

                    PluginFileUtils.deletePath(PluginPaths.getSignaturePath(context, packageName, false));
                    PluginFileUtils.deletePath(PluginPaths.getConfigDir(context, packageName));
                    // The system apk is parsed in dual mode, and its components go into the
                    // resolvers before signatures and permissions are checked.
                    PackageEntry entry = PackageEntry.parse(context, new File(publicSourceDir), true);
                    entry.initialize(activityResolver, serviceResolver, providerResolver, receiverResolver);
                    Signature[] signatures = entry.getSignatures();
                    if (signatures == null || signatures.length < 0) {
                        throw new VerifyException(-103, String.format("Read Signature fail:%s", this.source));
                    }

                    pluginRegistry.putSignatures(entry.getPackageName(), signatures);
                    if (!checkRequestedPermissions(context.getPackageManager(), entry)) {
                        throw new VerifyException(-100001, String.format("INSTALL_FAILED_NO_REQUESTED_PERMISSION:%s", this.source));
                    }

                    // The registry entry is added before the mark file, the OpTable registration
                    // and the listener notice; the final DUAL state with opMode none is written
                    // last.
                    pluginRegistry.put(entry.getPackageName(), entry);
                    if (!markFile.exists() && !markFile.createNewFile()) {
                        throw new VerifyException(-4, String.format("INSTALL_FAILED_MARK_INSTALLED:%s", markFile.getAbsoluteFile()));
                    }

                    OpTable.registerPackage(entry);
                    this.notifyPackageAdded(packageName);
                    packageStates.updateState(new PluginStateInfo(packageName, version, PluginState.DUAL, publicSourceDir, PluginOpMode.NONE, PluginState.NONE, null, null));
                    if (this.observer != null) {
                        try {
                            this.observer.packageInstalled(!TextUtils.isEmpty(packageName) ? packageName : this.source, 1);
                        } catch (Throwable e) {
                        }
                    }

                    ProcessStatsLogger.log("IPackageManagerService$PackageInstaller.preformInstallPackage", statsTag, 1, packageName, null, null,
                            System.currentTimeMillis() - startTime, this.source, null);
                } catch (VerifyException e) {
                    // Only VerifyExceptions roll back the state: after the state write, a replace
                    // is marked REMOVING_KEEP_DATA and a fresh install REMOVING, both with state
                    // NONE. Other throwables leave INSTALLING_DUAL for reconcileStates at the next
                    // start.
                    if (stateWritten) {
                        if (replace) {
                            packageStates.setState(packageName, PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
                        } else {
                            packageStates.setState(packageName, PluginOpMode.REMOVING, PluginState.NONE, null, null);
                        }
                    }

                    if (this.observer != null) {
                        try {
                            this.observer.packageInstalled(!TextUtils.isEmpty(packageName) ? packageName : this.source, e.code);
                        } catch (Throwable e1) {
                        }
                    }

                    ProcessStatsLogger.log("IPackageManagerService$PackageInstaller.preformInstallPackage", statsTag, 2, packageName, null, null,
                            System.currentTimeMillis() - startTime, this.source, e.toString());
                    String tag = TAG;
                    Object[] logArgs = {this.source};
                } catch (Throwable e) {
                    // Unexpected throwables report -110 to the observer.
                    if (this.observer != null) {
                        try {
                            this.observer.packageInstalled(!TextUtils.isEmpty(packageName) ? packageName : this.source, -110);
                        } catch (Throwable e1) {
                        }
                    }

                    ProcessStatsLogger.log("IPackageManagerService$PackageInstaller.preformInstallPackage", statsTag, 3, packageName, null, null,
                            System.currentTimeMillis() - startTime, this.source, e.toString());
                    String tag = TAG;
                    Object[] logArgs = {this.source};
                }

                return;
            }

            // File installs: the archive must parse and there must be free space; then installFile
            // or replaceFile does the work, using the archive's own package name.
            long startTime = System.currentTimeMillis();
            String statsTag = new StringBuilder("CoreInstallF").append(this.preinstall ? "_P" : "").append((this.flags & 2) != 0 ? "_R" : "").toString();
            String packageName = null;
            try {
                if (TextUtils.isEmpty(this.source)) {
                    throw new VerifyException(-3, "filepath is null");
                }

                PackageManager packageManager = context.getPackageManager();
                PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(this.source, 0);
                // An unparseable file fails with -2 before any state is written.
                if (archiveInfo == null) {
                    throw new VerifyException(-2, "INSTALL_FAILED_INVALID_APK");
                }

                // require about three times the apk size of free space
                try {
                    String dataPath = Environment.getDataDirectory().getPath();
                    StatFs fs = new StatFs(dataPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        long availableBytes = fs.getAvailableBytes();
                        long length = new File(this.source).length();
                        // Example: a 100 MB apk with 300 MB free fails, and with 301 MB free it
                        // passes. A zero length or zero free count skips the check, and errors
                        // from StatFs are ignored.
                        if (availableBytes > 0L && length > 0L && availableBytes <= length * 3L) {
                            throw new VerifyException(-100002, "INSTALL_FAILED_NO_SPACE_LEFT");
                        }
                    } else {
                        long availableBytes = (long) fs.getAvailableBlocks() * fs.getBlockSize();
                        long length = new File(this.source).length();
                        if (availableBytes > 0L && length > 0L && availableBytes <= length * 3L) {
                            throw new VerifyException(-100002, "INSTALL_FAILED_NO_SPACE_LEFT");
                        }
                    }
                } catch (VerifyException e) {
                    throw e;
                } catch (Exception e) {
                }

                packageName = archiveInfo.packageName;
                // Flag bit 2 chooses replaceFile; the package name comes from the archive, not
                // from the caller.
                if ((this.flags & 2) != 0) {
                    this.replaceFile(packageManager, this.source, packageName, archiveInfo);
                } else {
                    this.installFile(packageManager, this.source, packageName, archiveInfo);
                }

                if (this.observer != null) {
                    try {
                        this.observer.packageInstalled(packageName, 1);
                    } catch (Throwable e) {
                    }
                }

                ProcessStatsLogger.log("IPackageManagerService$PackageInstaller.preformInstallFile", statsTag, 1, packageName, null, null,
                        System.currentTimeMillis() - startTime, this.source, null);
            } catch (VerifyException e) {
                if (this.observer != null) {
                    try {
                        this.observer.packageInstalled(!TextUtils.isEmpty(packageName) ? packageName : this.source, e.code);
                    } catch (Throwable e1) {
                    }
                }

                ProcessStatsLogger.log("IPackageManagerService$PackageInstaller.preformInstallFile", statsTag, 2, packageName, null, null,
                        System.currentTimeMillis() - startTime, this.source, e.toString());
                String tag = TAG;
                Object[] logArgs = {this.source};
            } catch (Throwable e) {
                if (this.observer != null) {
                    try {
                        this.observer.packageInstalled(!TextUtils.isEmpty(packageName) ? packageName : this.source, -110);
                    } catch (Throwable e1) {
                    }
                }

                ProcessStatsLogger.log("IPackageManagerService$PackageInstaller.preformInstallFile", statsTag, 3, packageName, null, null,
                        System.currentTimeMillis() - startTime, this.source, e.toString());
                String tag = TAG;
                Object[] logArgs = {this.source};
            }
        }

        /**
         * Copies an apk into the first base slot and installs it or, for a preinstall, stages it
         * beside an existing DUAL install. A preinstall writes PREINSTALLING with the copy as the
         * pending NODUAL path and ends at PREINSTALLING_OK without registering anything;
         * reconcileStates promotes it at the next start. A normal install writes
         * INSTALLING_NODUAL, then on success registers the package and writes NODUAL with opMode
         * none. Returns 1 or throws.
         */
        private int installFile(PackageManager manager, String apkPath, String packageName, PackageInfo archiveInfo) throws Exception {
            String apkDirPath = PluginPaths.getApkPath(context, packageName, false);
            String path = new File(apkDirPath, PluginPaths.getBaseApk1Name()).getPath();
            Integer version = archiveInfo.versionCode;
            boolean stateWritten = false;
            try {
                PluginStateInfo oldState = packageStates.getState(packageName);
                // A preinstall needs a stored DUAL state with opMode none and the same version as
                // the archive: version 7 against a DUAL install at 7 passes, while 8 against 7
                // fails with -23.
                if (this.preinstall) {
                    if (PackageGuard.isInstalled(packageName) && !PackageGuard.isSystemPackage(packageName)) {
                        throw new VerifyException(-110, String.format("Not allowed to preinstall existing nosystem package, pkg:%s", packageName));
                    }

                    if (oldState == null) {
                        throw new VerifyException(-110, String.format("Pre Install error oldStateInfo:null, pkg:%s", packageName));
                    }

                    if (oldState.state != PluginState.DUAL) {
                        throw new VerifyException(-110, String.format("Pre Install error oldStateInfo.state:%s, pkg:%s",
                                oldState.state == null ? "null" : oldState.state.code, packageName));
                    }

                    if (!PluginOpMode.isNone(oldState.opMode)) {
                        throw new VerifyException(-110, String.format("Pre Install error oldStateInfo.opMode:%s, pkg:%s",
                                oldState.opMode.code, packageName));
                    }

                    if (oldState.version == null) {
                        throw new VerifyException(-23, String.format("Pre Install error oldStateInfo.version:null, pkg:%s", packageName));
                    }

                    if (!oldState.version.equals(version)) {
                        throw new VerifyException(-23, String.format("Pre Install error oldStateInfo.version:%s, newversion:%s, pkg:%s",
                                oldState.version.toString(), version.toString(), packageName));
                    }

                    // The apk directory, and with it the dual link, is left in place until the
                    // promotion at startup.
                    packageStates.setState(packageName, PluginOpMode.PREINSTALLING, PluginState.NODUAL, path, version);
                    stateWritten = true;
                    PluginFileUtils.deletePath(PluginPaths.getSignaturePath(context, packageName, false));
                } else {
                    // A normal install fails with -1 if the package is registered, and accepts a
                    // leftover state only when it is marked for removal.
                    if (pluginRegistry.contains(packageName)) {
                        throw new VerifyException(-1, "package has exists");
                    }

                    if (oldState != null) {
                        if (oldState.opMode != PluginOpMode.REMOVING_KEEP_DATA && oldState.opMode != PluginOpMode.REMOVING) {
                            throw new VerifyException(-110, String.format("Nodual Install error oldStateInfo is not null:%s, pkg:%s",
                                    oldState.toString(), packageName));
                        }

                        this.removePackage(context, oldState);
                    }

                    ProcessActivityManager.getInstance(PackageGuard.getInstance()).killPackage(packageName);
                    // INSTALLING_NODUAL, with the pending path and version, is written before the
                    // apk directory is cleared.
                    packageStates.updateState(new PluginStateInfo(packageName, null, PluginState.NONE, null, PluginOpMode.INSTALLING_NODUAL, PluginState.NODUAL, path, version));
                    stateWritten = true;
                    PluginFileUtils.deletePath(apkDirPath);
                    PluginFileUtils.deletePath(PluginPaths.getSignaturePath(context, packageName, false));
                    PluginFileUtils.deletePath(PluginPaths.getConfigDir(context, packageName));
                    if (new File(apkDirPath).exists()) {
                        throw new VerifyException(-4, "Can not delete apk dir");
                    }
                }

                PluginPaths.getApkPath(context, packageName, true);
                File file = new File(path);
                File markFile = new File(path + ".installed");
                // A stale copy or mark in the slot must be deletable, or the install fails with
                // -4.
                if (file.exists() && !file.delete()) {
                    throw new VerifyException(-4, "Can not delete old file");
                }

                if (markFile.exists() && !markFile.delete()) {
                    throw new VerifyException(-4, "Can not delete old mark file");
                }

                try {
                    PluginFileUtils.copyFile(apkPath, path);
                } catch (IOException e) {
                    throw new VerifyException(String.format("Copy file %s to %s fail", apkPath, path), e);
                }

                // The copy is parsed, and its components enter the resolvers before the checks
                // below.
                PackageEntry entry = PackageEntry.parse(context, file, false);
                entry.initialize(activityResolver, serviceResolver, providerResolver, receiverResolver);
                // Rejected when minSdkVersion is above the device's SDK level. On SDK 30,
                // minSdk 31 fails and 30 passes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && entry.getApplicationInfo(0).minSdkVersion > Build.VERSION.SDK_INT) {
                    throw new VerifyException(-12, String.format("Check Signature fail:%s", apkPath));
                }

                // Signatures are stored only for a normal install; a preinstall leaves the DUAL
                // install's stored set as it is.
                if (!this.preinstall) {
                    Signature[] signatures = entry.getSignatures();
                    if (signatures == null || signatures.length < 0) {
                        throw new VerifyException(-103, String.format("Read Signature fail:%s", apkPath));
                    }

                    pluginRegistry.putSignatures(entry.getPackageName(), signatures);
                }

                if (!checkRequestedPermissions(manager, entry)) {
                    throw new VerifyException(-100001, String.format("INSTALL_FAILED_NO_REQUESTED_PERMISSION:%s", apkPath));
                }

                // Native libraries are copied only for a normal install; copyPluginNativeLibs also
                // returns at once for a preinstall.
                if (!this.preinstall) {
                    this.copyPluginNativeLibs(context, path, entry.getApplicationInfo(0));
                }

                // Plugin data is cleared before dex optimisation.
                PluginFileUtils.deletePluginData(context, entry.getPackageName());
                String classLoaderContext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? ClassLoaderContext.get(entry.getNativeAbi(), entry.getApplicationInfo(0)) : null;
                String compilerFilter;
                // One hard-coded package gets the interpret-only compiler filter up to
                // LOLLIPOP_MR1, which also turns on fast mode; every other package passes no
                // filter.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && TextUtils.equals("com.cla.inner.gdt", entry.getPackageName())) {
                    compilerFilter = "interpret-only";
                } else {
                    compilerFilter = null;
                }

                // result 0: done, 1: error, 2: failed
                int result = 2;
                // The loop body runs once: result 2 throws inside it, result 1 ends it and throws
                // below, and 0 lets the install go on. Both failures use code -11.
                for (int attempt = 0; attempt <= 0; attempt++) {
                    result = dexOptWithService(context, path, entry, !TextUtils.isEmpty(compilerFilter), compilerFilter, this.threadCount, classLoaderContext);
                    if (result == 2) {
                        throw new VerifyException(-11, String.format("INSTALL_FAILED_DEXOPT_%d failed:%s", attempt, apkPath));
                    }

                    if (result != 1) {
                        break;
                    }
                }

                if (result == 1) {
                    throw new VerifyException(-11, String.format("INSTALL_FAILED_DEXOPT error:%s", apkPath));
                }

                if (result == 2) {
                    throw new VerifyException(-11, String.format("INSTALL_FAILED_DEXOPT failed:%s", apkPath));
                }

                // The mark file is created only after dex optimisation, so a slot without its mark
                // never counts as installed.
                if (!markFile.exists() && !markFile.createNewFile()) {
                    throw new VerifyException(-4, String.format("INSTALL_FAILED_MARK_INSTALLED:%s", markFile.getAbsoluteFile()));
                }

                if (!this.preinstall) {
                    pluginRegistry.put(entry.getPackageName(), entry);
                    OpTable.registerPackage(entry);
                    this.notifyPackageAdded(packageName);
                    packageStates.updateState(new PluginStateInfo(packageName, version, PluginState.NODUAL, path, PluginOpMode.NONE, PluginState.NONE, null, null));
                } else {
                    packageStates.setState(packageName, PluginOpMode.PREINSTALLING_OK, null, null, null);
                }

                return 1;
            } catch (VerifyException e) {
                // After the state write, a preinstall falls back to REMOVING_KEEP_DATA and a
                // normal install to REMOVING; a VerifyException with code -1 leaves the state
                // unchanged.
                if (e.code != -1 && stateWritten) {
                    if (this.preinstall) {
                        packageStates.setState(packageName, PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
                    } else {
                        packageStates.setState(packageName, PluginOpMode.REMOVING, PluginState.NONE, null, null);
                    }
                }

                throw e;
            }
        }

        /**
         * Replaces an existing install with an apk file. The old state must have a version not
         * above the new one, and opMode none or a removing mode. The new apk goes into the base
         * slot the old state did not use, and its signatures must equal the old package's. The
         * steps mirror installFile, with INSTALLING_NODUAL written first and NODUAL with opMode
         * none written last. A VerifyException after the state write marks the package
         * REMOVING_KEEP_DATA, so its data survives a failed replace.
         */
        private int replaceFile(PackageManager manager, String apkPath, String packageName, PackageInfo archiveInfo) throws Exception {
            Integer version = archiveInfo.versionCode;
            boolean stateWritten = false;
            try {
                if (this.preinstall) {
                    throw new VerifyException(-110, "cannot preformReplaceFile within PreInstall");
                }

                PluginStateInfo oldState = packageStates.getState(packageName);
                if (oldState == null) {
                    throw new VerifyException(-110, String.format("Nodual Replace Install error oldStateInfo:null, pkg:%s", packageName));
                }

                if (!PluginOpMode.isNone(oldState.opMode)) {
                    if (oldState.opMode != PluginOpMode.REMOVING_KEEP_DATA && oldState.opMode != PluginOpMode.REMOVING) {
                        throw new VerifyException(-110, String.format("Nodual Replace Install error oldStateInfo.opMode:%s, pkg:%s",
                                oldState.opMode.code, packageName));
                    }

                    this.removePackage(context, oldState);
                }

                if (oldState.version == null) {
                    throw new VerifyException(-110, String.format("Nodual Replace Install error oldStateInfo.version:null, pkg:%s", packageName));
                }

                if (PluginState.isNone(oldState.state)) {
                    throw new VerifyException(-110, String.format("Nodual Replace Install error oldStateInfo.state:%s, pkg:%s",
                            oldState.state == null ? "null" : oldState.state.code, packageName));
                }

                // Example: old version 9 against new 8 fails with -25; equal versions are allowed.
                if (oldState.version.intValue() > version.intValue()) {
                    throw new VerifyException(-25, String.format("Nodual Replace Install error oldStateInfo.version:%s, newversion:%s, pkg:%s",
                            oldState.version.toString(), version.toString(), packageName));
                }

                String apkDirPath = PluginPaths.getApkPath(context, packageName, false);
                File apk1File = new File(apkDirPath, PluginPaths.getBaseApk1Name());
                File apk2File = new File(apkDirPath, PluginPaths.getBaseApk2Name());
                // the new apk goes to whichever of the two slots is not in use
                String path;
                // Example: if the old apkName equals the first slot's path, the new copy goes to
                // the second slot, and any other path sends it to the first; with no apkName, the
                // second slot is used when the first file exists. The whole apk directory is
                // deleted below, so only the new slot's file remains.
                if (!TextUtils.isEmpty(oldState.apkName)) {
                    if (oldState.apkName.equals(apk1File.getPath())) {
                        path = apk2File.getPath();
                    } else {
                        path = apk1File.getPath();
                    }
                } else {
                    path = apk1File.exists() ? apk2File.getPath() : apk1File.getPath();
                }

                File markFile = new File(path + ".installed");
                // Processes are killed, and only PluginProcessCallback listeners hear
                // onPackageRemoved, before the old package info is read.
                ProcessActivityManager.getInstance(PackageGuard.getInstance()).killPackage(packageName);
                synchronized (listeners) {
                    for (ComponentCallback callback : listeners) {
                        if (callback instanceof PluginProcessCallback) {
                            try {
                                callback.onPackageRemoved(packageName);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }

                // The old signatures come from the registry through getPackageInfo; a missing
                // entry fails with -110 before any state is written.
                PackageInfo oldPackageInfo = getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (oldPackageInfo == null) {
                    throw new VerifyException(-110, "Get OldPackageInfo failed:not installed");
                }

                // The state is written after the old info is read and before the resolvers and
                // files change.
                packageStates.setState(packageName, PluginOpMode.INSTALLING_NODUAL, PluginState.NODUAL, path, version);
                stateWritten = true;
                removeResolversFor(packageName);
                PluginFileUtils.deletePath(apkDirPath);
                if (new File(apkDirPath).exists()) {
                    throw new VerifyException(-4, "Can not delete old apk dir");
                }

                PluginPaths.getApkPath(context, packageName, true);
                try {
                    PluginFileUtils.copyFile(apkPath, path);
                } catch (IOException e) {
                    throw new VerifyException(String.format("Copy file %s to %s fail", apkPath, path), e);
                }

                PluginFileUtils.deletePath(PluginPaths.getConfigDir(context, packageName));
                PluginFileUtils.deletePath(PluginPaths.getSignaturePath(context, packageName, false));
                PackageEntry entry = PackageEntry.parse(context, new File(path), false);
                entry.initialize(activityResolver, serviceResolver, providerResolver, receiverResolver);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && entry.getApplicationInfo(0).minSdkVersion > Build.VERSION.SDK_INT) {
                    throw new VerifyException(-12, String.format("Check Signature fail:%s", apkPath));
                }

                Signature[] signatures = entry.getSignatures();
                if (signatures == null || signatures.length < 0) {
                    throw new VerifyException(-103, String.format("Read Signature fail:%s", apkPath));
                }

                // Arrays.equals compares the old and new signature arrays element by element, so
                // the same signers in a different order also fail with -110.
                if (oldPackageInfo != null && oldPackageInfo.signatures != null && !Arrays.equals(oldPackageInfo.signatures, signatures)) {
                    throw new VerifyException(-110, String.format("Check Signature fail:%s", apkPath));
                }

                pluginRegistry.putSignatures(entry.getPackageName(), signatures);
                if (!checkRequestedPermissions(manager, entry)) {
                    throw new VerifyException(-100001, String.format("INSTALL_FAILED_NO_REQUESTED_PERMISSION:%s", apkPath));
                }

                this.copyPluginNativeLibs(context, path, entry.getApplicationInfo(0));
                PluginFileUtils.deletePluginData(context, entry.getPackageName());
                String classLoaderContext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? ClassLoaderContext.get(entry.getNativeAbi(), entry.getApplicationInfo(0)) : null;
                String compilerFilter;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && TextUtils.equals("com.cla.inner.gdt", entry.getPackageName())) {
                    compilerFilter = "interpret-only";
                } else {
                    compilerFilter = null;
                }

                // result 0: done, 1: error, 2: failed
                int result = 2;
                for (int attempt = 0; attempt <= 0; attempt++) {
                    result = dexOptWithService(context, path, entry, !TextUtils.isEmpty(compilerFilter), compilerFilter, this.threadCount, classLoaderContext);
                    if (result == 2) {
                        throw new VerifyException(-11, String.format("INSTALL_FAILED_DEXOPT_%d failed:%s", attempt, apkPath));
                    }

                    if (result != 1) {
                        break;
                    }
                }

                if (result == 1) {
                    throw new VerifyException(-11, String.format("INSTALL_FAILED_DEXOPT error:%s", apkPath));
                }

                if (result == 2) {
                    throw new VerifyException(-11, String.format("INSTALL_FAILED_DEXOPT failed:%s", apkPath));
                }

                // Unlike installFile, the registry entry is added here before the mark file is
                // created.
                pluginRegistry.put(entry.getPackageName(), entry);
                if (!markFile.exists() && !markFile.createNewFile()) {
                    throw new VerifyException(-4, String.format("INSTALL_FAILED_MARK_INSTALLED:%s", markFile.getAbsoluteFile()));
                }

                OpTable.registerPackage(entry);
                this.notifyPackageAdded(packageName);
                packageStates.updateState(new PluginStateInfo(packageName, version, PluginState.NODUAL, path, PluginOpMode.NONE, PluginState.NONE, null, null));
                return 1;
            } catch (VerifyException e) {
                if (stateWritten) {
                    packageStates.setState(packageName, PluginOpMode.REMOVING_KEEP_DATA, PluginState.NONE, null, null);
                }

                throw e;
            }
        }

        /**
         * Tells listeners, then broadcasts with the package in the data URI to one fixed receiver
         * package, the same way notifyPackageRemoved does.
         */
        private void notifyPackageAdded(String packageName) {
            synchronized (listeners) {
                for (ComponentCallback callback : listeners) {
                    try {
                        callback.onPackageAdded(packageName);
                    } catch (Throwable e) {
                    }
                }
            }

            Intent intent = new Intent("com.game.trmoney.PACKAGE_ADDED");
            intent.setData(Uri.parse("package://".concat(String.valueOf(packageName))));
            intent.setPackage("com.game.trmoney");
            context.sendBroadcast(intent);
        }

        /**
         * Same as copyNativeLibs, except that it does nothing for a preinstall and removes a lib
         * path that is a plain file with File.delete.
         */
        private void copyPluginNativeLibs(Context context, String apkPath, ApplicationInfo info) throws Exception {
            if (this.preinstall) {
                return;
            }

            String libPath = PluginPaths.getLibPath(context, info.packageName, false);
            File libDir = new File(libPath);
            if (NativeHelper.i(libPath)) {
                NativeHelper.o(libPath);
            }

            if (libDir.exists()) {
                if (libDir.isFile()) {
                    libDir.delete();
                } else {
                    PluginFileUtils.deletePath(libPath);
                }

                if (libDir.exists()) {
                    throw new VerifyException(-110, String.format("copyNativeLibs failed: cannot delete existed nativeLibraryDir %s", libPath));
                }
            }

            PluginPaths.getLibPath(context, info.packageName, true);
            int result = NativeLibCopier.copyLibs(new File(apkPath), new File(libPath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (result < 0 && result != -114) {
                    if (result == -1) {
                        throw new VerifyException(-110, "copyNativeLibs");
                    }

                    throw new VerifyException(result, "copyNativeLibs");
                }
            } else if (result < 0 && result != -114) {
                throw new VerifyException(result, "copyNativeLibs");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                File dataLibDir = new File(PluginPaths.getDataDir(context, info.packageName), "lib");
                String path = dataLibDir.getPath();
                if (NativeHelper.i(path)) {
                    NativeHelper.o(path);
                }

                if (dataLibDir.exists()) {
                    if (dataLibDir.isFile()) {
                        dataLibDir.delete();
                    } else {
                        PluginFileUtils.deletePath(path);
                    }

                    if (dataLibDir.exists()) {
                        throw new VerifyException(-4, "copyNativeLibs can not delete old file:".concat(String.valueOf(path)));
                    }
                }

                if (!NativeHelper.a(path, 0) && NativeHelper.a(libPath, 0)) {
                    try {
                        NativeHelper.d(libPath, path);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        /**
         * Like cleanupPackage, but it also empties the resolvers and the registry entry, and wraps
         * any failure in an Exception naming the package instead of swallowing it, so the calling
         * install fails with -110.
         */
        private void removePackage(Context context, PluginStateInfo info) throws Exception {
            try {
                removeResolversFor(info.packageName);
                PluginFileUtils.deletePluginData(context, info.packageName);
                PluginFileUtils.deletePath(PluginPaths.getPluginPath(context, info.packageName, false));
                PluginPaths.clearMacFiles(context, info.packageName);
                PluginPaths.clearMmcblkFiles(context, info.packageName);
                PluginPaths.clearBidFiles(context, info.packageName);
                if (info.opMode != PluginOpMode.REMOVING_KEEP_DATA) {
                    PluginFileUtils.deletePath(PluginPaths.getDataPath(context, info.packageName, false));
                    PluginFileUtils.deletePath(PluginPaths.getResCachePath(context, info.packageName));
                }

                pluginRegistry.remove(info.packageName);
                removeComponentStates(info.packageName);
                packageStates.removeState(info.packageName);
            } catch (Throwable e) {
                throw new Exception(String.format("PackageInstaller removePackage error pkg:%s", info.packageName), e);
            }
        }
    }

    /**
     * Follows system package broadcasts for packages that are also registered plugins, and
     * reinstalls or deletes dual plugins when their system copy is updated or uninstalled.
     */
    final class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Uri data = intent.getData();
                // For package:com.example.app the scheme-specific part is com.example.app; intents
                // without data are ignored.
                String packageName = data != null ? data.getSchemeSpecificPart() : null;
                if (packageName == null) {
                    return;
                }

                // hasPlugin also runs touchHost and the throttled purge.
                if (!hasPlugin(packageName)) {
                    return;
                }

                // EXTRA_REPLACING separates an update, which arrives as a removal plus an
                // addition, from a real uninstall.
                boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                String action = intent.getAction();
                switch (action) {
                    case "android.intent.action.PACKAGE_ADDED":
                        // a dual package updated in the system is reinstalled
                        if (replacing && isSpecialPackage(packageName)) {
                            ProcessActivityManager.getInstance(PackageGuard.getInstance()).killPackage(packageName);
                            installDualPackage(packageName, null, 2);
                        }
                        break;
                    case "android.intent.action.PACKAGE_REMOVED":
                        // When a dual package's system copy is uninstalled, the plugin is deleted
                        // with flags 0, data included.
                        if (!replacing && isSpecialPackage(packageName)) {
                            deletePackage(packageName, null, 0);
                        }
                        break;
                    case "android.intent.action.PACKAGE_CHANGED":
                    default:
                        break;
                }
            } catch (Exception e) {
                String tag = TAG;
            }
        }
    }
}
