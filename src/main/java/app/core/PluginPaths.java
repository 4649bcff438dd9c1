/*
 * Builds the on-disk layout used for plugins, through static helpers only. Most paths hang off a
 * plugin root at <app data dir>/plugin, while several caches live under <app cache dir>/plugin and
 * crash logs under external storage. initPaths fills the shared static fields from the host
 * ApplicationInfo on first use, and every method that reads those fields calls it first, either
 * directly or through getPluginRootPath. Most creation goes through ensureDirExists, so a getter
 * either returns a folder it has just ensured, or returns a plain path without touching disk when
 * a bCreateIfNotExist flag is false or the name is a file. The clear methods delete entries inside
 * a cache folder but keep the folder itself.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PluginPaths {
    /**
     * Formats with the device's default locale and time zone at one-second precision, so two logs
     * written in the same second with the same versions get the same name.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Filled by initPaths, and null until its first call.
     */
    private static ApplicationInfo appInfo;
    private static File apkFile;
    private static File dataDir;
    /**
     * Left null when the ApplicationInfo reports no native library dir.
     */
    private static File nativeLibDir;
    private static File pluginDir;

    private static void initPaths(Context context) {
        // pluginDir doubles as the initialized flag, so the other fields are assigned only on the
        // first call.
        if (pluginDir == null) {
            try {
                // If the package manager lookup throws, the Context's own ApplicationInfo is used
                // instead.
                appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), 0);
            } catch (Exception e) {
                appInfo = context.getApplicationInfo();
            }
            pluginDir = new File(appInfo.dataDir, "plugin");
            dataDir = new File(appInfo.dataDir);
            // Robolectric's package manager leaves nativeLibraryDir empty, a device's never does
            if (appInfo.nativeLibraryDir != null) {
                nativeLibDir = new File(appInfo.nativeLibraryDir);
            }
            apkFile = new File(appInfo.sourceDir);
            // Only the plugin root is created here; each subfolder is created on demand by its own
            // getter.
            ensureDirExists(pluginDir);
        }
    }

    /**
     * Returns the path at once when NativeHelper.k accepts it. Otherwise it runs n when l holds
     * and m when j does not, then repeats m until k holds or the retries run out, and throws if k
     * still fails. Callers rely on getting either the same path string back or an exception, never
     * a failure value.
     */
    private static String ensureDirExists(File dir) {
        String path = dir.getPath();
        if (NativeHelper.k(path)) {
            return path;
        } else {
            if (NativeHelper.l(path)) {
                NativeHelper.n(path);
            }

            if (!NativeHelper.j(path)) {
                NativeHelper.m(path);
            }

            // count starts at 1 and is incremented before each call, so the loop calls m at most
            // 10 times, on top of the possible single call above.
            int count = 1;
            while (count <= 10 && !NativeHelper.k(path)) {
                ++count;
                NativeHelper.m(path);
            }

            if (!NativeHelper.k(path)) {
                // The message lists dir, followed by the results of k, l and j, in that order.
                throw new RuntimeException(String.format("enforceDirExists:%s,dir:%s,file:%s,exists:%s", dir
                        , NativeHelper.k(path), NativeHelper.l(path)
                        , NativeHelper.j(path)));
            } else {
                return path;
            }
        }
    }

    /**
     * Always creates <root>/<pluginName>; a pluginName containing separators produces nested
     * folders.
     */
    public static String getPluginPath(Context context, String pluginName) {
        initPaths(context);
        return ensureDirExists(new File(pluginDir, pluginName));
    }

    /**
     * With the flag false nothing is created for the plugin, though initPaths may still create the
     * plugin root on its first call.
     */
    public static String getPluginPath(Context context, String pluginName, boolean bCreateIfNotExist) {
        initPaths(context);
        File file = new File(pluginDir, pluginName);
        return bCreateIfNotExist ? ensureDirExists(file) : file.getPath();
    }

    public static String getPluginRootPath(Context context) {
        initPaths(context);
        return ensureDirExists(pluginDir);
    }

    /**
     * getPluginRootPath has already ensured the root, so only the account folder itself is new
     * here.
     */
    public static String getAccountPath(Context context) {
        initPaths(context);
        return ensureDirExists(new File(getPluginRootPath(context), "account"));
    }

    public static String getDataPath(Context context, String pluginName) {
        return getDataPath(context, pluginName, true);
    }

    /**
     * Data folders sit at <root>/data/<pluginName>; for example, plugin com.x gives <app
     * data>/plugin/data/com.x. The root is created even when the flag is false.
     */
    public static String getDataPath(Context context, String pluginName, boolean bCreateIfNotExist) {
        File file = new File(getPluginRootPath(context), "data/" + pluginName);
        return bCreateIfNotExist ? ensureDirExists(file) : file.getPath();
    }

    /**
     * Replaces every occurrence of the host package name in the host data dir path. For example,
     * /data/user/0/host.pkg with pkgName a.b becomes /data/user/0/a.b, and that directory is not
     * created. As a side effect, the plugin data folder for pkgName is created under the plugin
     * root.
     */
    public static String replaceDataDirPackage(Context context, String pkgName) {
        initPaths(context);
        String path = dataDir.getPath()
                .replace(context.getPackageName(), pkgName);
        getDataPath(context, pkgName, true);
        return path;
    }

    /**
     * getLibPath with false still creates <root>/<pkgName> through getPluginPath, though not its
     * lib folder. The returned string is the rewritten host native lib path, which relies on
     * nativeLibDir having been set.
     */
    public static String replaceNativeLibDirPackage(Context context, String pkgName) {
        initPaths(context);
        String path = nativeLibDir.getPath()
                .replace(context.getPackageName(), pkgName);
        getLibPath(context, pkgName, false);
        return path;
    }

    /**
     * A pure string rewrite of the host APK path; nothing is created.
     */
    public static String replaceApkDirPackage(Context context, String pkgName) {
        initPaths(context);
        String apkPath = apkFile.getPath()
                .replace(context.getPackageName(), pkgName);
        return apkPath;
    }

    /**
     * Names the per-plugin resource cache without creating it, unlike getResCacheDir, which
     * creates the shared ResCache folder.
     */
    public static String getResCachePath(Context context, String pluginName) {
        return new File(getPluginRootPath(context), "ResCache/" + pluginName).getPath();
    }

    public static String getResCacheDir(Context context) {
        return ensureDirExists(new File(getPluginRootPath(context), "ResCache/"));
    }

    public static String getDataRootPath(Context context) {
        return ensureDirExists(new File(getPluginRootPath(context), "data"));
    }

    public static String getCachePath(Context context, String pluginName) {
        return ensureDirExists(new File(getDataPath(context, pluginName, true), "cache"));
    }

    public static String getCodeCachePath(Context context, String pluginName) {
        // Below Android M the code cache resolves to the same cache folder that getCachePath
        // returns, so both share their contents there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ensureDirExists(new File(getDataPath(context, pluginName, true), "code_cache"));
        } else {
            return ensureDirExists(new File(getDataPath(context, pluginName, true), "cache"));
        }
    }

    /**
     * The plugin folder is created regardless of the flag; only the Signature folder depends on
     * it.
     */
    public static String getSignaturePath(Context context, String pluginName, boolean bCreateIfNotExist) {
        File file = new File(getPluginPath(context, pluginName), "Signature/");
        return bCreateIfNotExist ? ensureDirExists(file) : file.getPath();
    }

    public static String getSignaturePath(Context context, String pluginName) {
        return getSignaturePath(context, pluginName, true);
    }

    public static String getConfigPath(Context context, String pluginName) {
        return ensureDirExists(new File(getPluginPath(context, pluginName), "config/"));
    }

    /**
     * Nothing is created here, unlike in getConfigPath above.
     */
    public static String getConfigDir(Context context, String pluginName) {
        return new File(getPluginPath(context, pluginName, false), "config/").getPath();
    }

    /**
     * Key files are named by index; for example, idx 2 gives Signature/Signature_2.key. The
     * Signature folder is created, but the key file is not.
     */
    public static String getSignatureKeyPath(Context context, String pluginName, int idx) {
        return new File(getSignaturePath(context, pluginName, true),
                String.format("Signature_%s.key", idx)).getPath();
    }

    /**
     * Returns every entry of the Signature folder, subfolders included, in the order listFiles
     * yields them. An empty or unreadable folder gives an empty list.
     */
    public static List<String> listSignatureFiles(Context context, String pluginName) {
        ArrayList<String> list = new ArrayList<>();
        String dir = getSignaturePath(context, pluginName, true);
        File[] files = new File(dir).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                list.add(file.getPath());
            }
        }
        return list;
    }

    public static String getApkPath(Context context, String pluginName) {
        return ensureDirExists(new File(getPluginPath(context, pluginName), "apk"));
    }

    /**
     * With the flag false neither the plugin folder nor apk is created, unlike the two-argument
     * overload, which always creates both.
     */
    public static String getApkPath(Context context, String pluginName, boolean bCreateIfNotExist) {
        File file = new File(getPluginPath(context, pluginName, bCreateIfNotExist), "apk");
        return bCreateIfNotExist ? ensureDirExists(file) : file.getPath();
    }

    public static String getLinkPath(String linkTarget) {
        return linkTarget + ".link";
    }

    public static String getDalvikCachePath(Context context) {
        return ensureDirExists(new File(getPluginRootPath(context), "dalvik-cache"));
    }

    /**
     * Depth first, because a folder can be deleted only once it is empty. Delete results are
     * ignored, so entries that fail to delete stay behind without notice.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
            file.delete();
        }
    }

    /**
     * getPluginPath here always creates the plugin folder; the flag governs only lib.
     */
    public static String getLibPath(Context context, String pluginName, boolean bCreateIfNotExist) {
        File file = new File(getPluginPath(context, pluginName), "lib");
        return bCreateIfNotExist ? ensureDirExists(file) : file.getPath();
    }

    public static String getDexPath(Context context, String pluginName) {
        String name = pluginName.replaceAll(File.separator, "@");
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        name += "@classes.dex";
        return new File(getDalvikCachePath(context), name).getPath();
    }

    /**
     * Builds <mount>/Android/data/<host package>/ps/<pluginName>, adding a leading slash when
     * mount lacks one; for example, mount sdcard gives
     * /sdcard/Android/data/<host>/ps/<pluginName>. At each of the two levels a plain file in the
     * way is deleted before mkdirs. mkdirs results are not checked, so the returned path may not
     * exist.
     */
    public static String getPsPath(Context context, String mount, String pluginName) {
        String fullPath = String.format(mount.startsWith("/") ? "%s/Android/data/%s/ps" :
                "/%s/Android/data/%s/ps", mount, context.getPackageName());
        File file = new File(fullPath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(fullPath, pluginName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * Creates the pm folder only; the three getters below name state files inside it without
     * creating them.
     */
    public static File getPmDir(Context context) {
        initPaths(context);
        File dir = new File(getPluginRootPath(context), "pm");
        ensureDirExists(dir);
        return dir;
    }

    public static String getComponentStatesPath(Context context) {
        return new File(getPmDir(context), "component_states.xml").getPath();
    }

    public static String getPluginStatesPath(Context context) {
        return new File(getPmDir(context), "plugin_states.json").getPath();
    }

    public static String getPluginOpsModePath(Context context) {
        return new File(getPmDir(context), "plugin_ops_mode.json").getPath();
    }

    /**
     * Like getPmDir, the folder is created here, and getPdbfDataPath only names a file inside it.
     */
    public static File getPdbfDir(Context context) {
        initPaths(context);
        File pdbfDir = new File(getPluginRootPath(context), "pdbf");
        ensureDirExists(pdbfDir);
        return pdbfDir;
    }

    public static String getPdbfDataPath(Context context) {
        return new File(getPdbfDir(context), "pdbf.data").getPath();
    }

    public static File getJobConfigDir(Context context) {
        initPaths(context);
        File configDir = new File(getPluginRootPath(context), "jobconfig");
        ensureDirExists(configDir);
        return configDir;
    }

    /**
     * The returned File is named only, not created; the jobconfig folder is.
     */
    public static File getJobConfigDataFile(Context context) {
        return new File(getJobConfigDir(context), "jobconfig.data");
    }

    /**
     * Only names the log file; neither the file nor the CrashLog folders are created. An empty or
     * null softVer becomes VER, giving CrashLog_VER_<yyyyMMddHHmmss>_<selfVer>.log under <external
     * storage>/<external root name>/CrashLog.
     */
    public static File createCrashLogFile(String softVer, int selfVer) {
        if (TextUtils.isEmpty(softVer)) {
            softVer = "VER";
        }

        File dir = new File(Environment.getExternalStorageDirectory(),
                String.format("%s/CrashLog/CrashLog_%s_%s_%s.log", PluginEnv.getExternalRootName(),
                        softVer, DATE_FORMAT.format(new Date()), selfVer));
        return dir;
    }

    /**
     * Same naming as createCrashLogFile, but under AppCrashLog.
     */
    public static File createAppCrashLogFile(String softVer, int selfVer) {
        if (TextUtils.isEmpty(softVer)) {
            softVer = "VER";
        }

        File dir = new File(Environment.getExternalStorageDirectory(),
                String.format("%s/AppCrashLog/CrashLog_%s_%s_%s.log", PluginEnv.getExternalRootName(),
                        softVer, DATE_FORMAT.format(new Date()), selfVer));
        return dir;
    }

    /**
     * Lives under the app cache dir rather than under the plugin root in the data dir, as do the
     * pmc, mac, mmcblkcid, bid and swap folders below.
     */
    private static String getFakeSfCacheDir(Context context) {
        return ensureDirExists(new File(context.getCacheDir(), "plugin/fakesf"));
    }

    public static String getFakeSfPath(Context context, String pluginName) {
        return ensureDirExists(new File(getFakeSfCacheDir(context), pluginName));
    }

    /**
     * Deletes everything inside fakesf recursively but keeps fakesf itself, which
     * getFakeSfCacheDir creates first if needed.
     */
    public static void clearFakeSfCache(Context context) {
        File file = new File(getFakeSfCacheDir(context));
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                deleteRecursively(f);
            }
        }
    }

    private static String getPmcCacheDir(Context context) {
        return ensureDirExists(new File(context.getCacheDir(), "plugin/pmc"));
    }

    /**
     * Returns only the base name; per-index files extend it as maps.<id> or maps.<id>.<suffix>.
     */
    public static String getPmcMapsPath(Context context) {
        return String.format("%s/maps", getPmcCacheDir(context));
    }

    /**
     * Matches maps.<innerId> exactly, or followed by a dot; for example, innerId 3 removes maps.3
     * and maps.3.1 but keeps maps.31. A non-empty subfolder is not removed, since File.delete
     * fails on one.
     */
    public static void clearPmcMapsByIndex(Context context, int innerId) {
        File file = new File(getPmcCacheDir(context));
        if (!file.exists()) {
            return;
        }

        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // The prefix is built from the same dir string that listFiles used, so startsWith
            // compares paths of the same form.
            String prefix = getPmcCacheDir(context) + "/maps." + innerId;
            String prefixWithDot = prefix + ".";
            for (File f : files) {
                if (f.getPath().startsWith(prefixWithDot) || f.getPath().equals(prefix)) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Deletes top-level entries only; non-empty subfolders remain.
     */
    public static void clearPmcCache(Context context) {
        File file = new File(getPmcCacheDir(context));
        if (!file.exists()) {
            return;
        }

        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static String getPluginCacheDir(Context context) {
        return ensureDirExists(new File(context.getCacheDir(), "plugin"));
    }

    private static String getMacCacheDir(Context context) {
        return ensureDirExists(new File(context.getCacheDir(), "plugin/mac"));
    }

    private static String getMmcblkCidCacheDir(Context context) {
        return ensureDirExists(new File(context.getCacheDir(), "plugin/mmcblkcid"));
    }

    /**
     * The name is <uniqueId>_<innerId>_<mode>; for example, u1, 7 and 0 give u1_7_0. The file
     * itself is not created.
     */
    public static String getMacFilePath(Context context, String innerId, int mode, String uniqueId) {
        String dir = getMacCacheDir(context);
        return new File(dir, String.format("%s_%s_%s", uniqueId, innerId, mode)).getPath();
    }

    public static String getMmcblkCidFilePath(Context context, String innerId, int mode, String uniqueId) {
        String dir = getMmcblkCidCacheDir(context);
        return new File(dir, String.format("%s_%s_%s", uniqueId, innerId, mode)).getPath();
    }

    /**
     * Matches names whose second-to-last underscore field is innerId. For example, innerId 7
     * matches u1_7_0 but not u1_17_0, and the tail after it may contain no further underscore.
     */
    public static void clearMacFilesById(Context context, int innerId) {
        File dir = new File(getMacCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f != null && f.getName().matches(".*_" + innerId + "_[^_]*")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Prefix match with a trailing underscore, so uniqueId u1 removes u1_7_0 but not u10_7_0.
     */
    public static void clearMacFiles(Context context, String uniqueId) {
        File dir = new File(getMacCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f != null && f.getName().startsWith(uniqueId + "_")) {
                    f.delete();
                }
            }
        }
    }

    public static void clearMacCache(Context context) {
        File dir = new File(getMacCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Same matching as clearMacFilesById, applied to the mmcblkcid folder.
     */
    public static void clearMmcblkFilesById(Context context, int innerId) {
        File dir = new File(getMmcblkCidCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f != null && f.getName().matches(".*_" + innerId + "_[^_]*")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Same prefix rule as clearMacFiles, applied to the mmcblkcid folder.
     */
    public static void clearMmcblkFiles(Context context, String uniqueId) {
        File dir = new File(getMmcblkCidCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f != null && f.getName().startsWith(uniqueId + "_")) {
                    f.delete();
                }
            }
        }
    }

    public static void clearMmcblkCache(Context context) {
        File dir = new File(getMmcblkCidCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static File getSettingsDir(Context context) {
        initPaths(context);
        File dir = new File(getPluginRootPath(context), "settings");
        ensureDirExists(dir);
        return dir;
    }

    public static String getSettingsXmlPath(Context context) {
        return new File(getSettingsDir(context), "settings.xml").getPath();
    }

    /**
     * Named <uniqueId>_<innerId>.bid, with no mode field, unlike the mac files; the file is not
     * created.
     */
    public static String getBidFilePath(Context context, int innerId, String uniqueId) {
        String dir = getBidCacheDir(context);
        return new File(dir, String.format("%s_%s.bid", uniqueId, innerId)).getPath();
    }

    private static String getBidCacheDir(Context context) {
        return ensureDirExists(new File(context.getCacheDir(), "plugin/bid"));
    }

    /**
     * Suffix match; for example, innerId 5 removes u1_5.bid but not u1_15.bid.
     */
    public static void clearBidFilesById(Context context, int innerId) {
        File dir = new File(getBidCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f != null && f.getName().endsWith("_" + innerId + ".bid")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Prefix match with a trailing underscore, as in clearMacFiles.
     */
    public static void clearBidFiles(Context context, String uniqueId) {
        File dir = new File(getBidCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f != null && f.getName().startsWith(uniqueId + "_")) {
                    f.delete();
                }
            }
        }
    }

    public static void clearBidCache(Context context) {
        File dir = new File(getBidCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static String getSwapCacheDir(Context context) {
        return ensureDirExists(new File(context.getCacheDir(), "plugin/swap"));
    }

    public static File getSwapFile(Context context, String name) {
        String dir = getSwapCacheDir(context);
        return new File(dir, String.format("%s.swap",
                name.replaceAll(File.separator, "@")));
    }

    public static void clearSwapCache(Context context) {
        File dir = new File(getSwapCacheDir(context));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Places the odex beside the APK in oat/arm and creates that folder; for example, /x/base.apk
     * gives /x/oat/arm/base.odex. Every .apk in the file name is replaced, not just the suffix.
     */
    public static File getOdexFile(String apkPath) {
        String dir = new File(apkPath).getParent();
        File odexDir = new File(dir, "oat/arm");
        ensureDirExists(odexDir);
        String name = new File(apkPath).getName().replace(".apk", ".odex");
        return new File(odexDir, name);
    }

    /**
     * b true gives patch_record64 and false gives patch_record, both in <files dir>/patchHAC,
     * which is created.
     */
    public static File getPatchRecordFile(Context context, boolean b) {
        File dir = new File(context.getFilesDir(), "patchHAC");
        ensureDirExists(dir);
        return new File(dir, b ? "patch_record64" : "patch_record");
    }

    public static String getBaseApk1Name() {
        return "base-1.apk";
    }

    public static String getBaseApk2Name() {
        return "base-2.apk";
    }

    /**
     * Neither the plugin folder nor apk is created here.
     */
    public static String getApkDir(Context context, String pluginName) {
        return getApkPath(context, pluginName, false);
    }

    /**
     * Creates the data folder, like the two-argument getDataPath.
     */
    public static String getDataDir(Context context, String pluginName) {
        return getDataPath(context, pluginName, true);
    }

    public static String getLinkName(String pluginName) {
        return getLinkPath(pluginName);
    }

    /**
     * No folders are created; exempt.apk sits inside the plugin's apk folder.
     */
    public static String getExemptApkPath(Context context, String pluginName) {
        return new File(getApkPath(context, pluginName, false), "exempt.apk").getPath();
    }
}
