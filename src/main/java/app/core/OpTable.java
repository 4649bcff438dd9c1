/*
 * Keeps, for each plugin package, an array of 83 op modes, persists them as JSON through an
 * AtomicFile and answers reads and writes through the PluginOpsStub binder interface. The map and
 * the lock are static and shared by the static sync and save helpers and the instance methods;
 * each change is made under the write lock and then saved. load must run after the host's
 * packageService is set, because it copies it into the field the checked methods use. A mode of
 * 255 marks an op not covered by the package's permissions: setOp and setOps cannot change such a
 * slot, and save leaves it out of the file. A successful set posts the op and mode pairs to the
 * package's listeners on a background thread.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class OpTable extends PluginOps.PluginOpsStub {

    /**
     * Reserved top-level JSON key: save writes the format version "1.0" under it and load skips it
     * when reading packages.
     */
    private static final String PACKAGE = "opsmode_json_version";

    private static final String PLUGIN_OPS_SERVICE_THREAD = "PluginOpsServiceThread";

    private static final String TAG = "OpTable";

    /**
     * Static but reassigned by each constructor, so the static save writes through the file of the
     * instance built last.
     */
    private static AtomicFile storage;

    /**
     * Package name to modes; guarded by lock in every method here, with the write lock for
     * changes.
     */
    public static final HashMap<String, OpsState> opsByPackage
            = new HashMap();

    public static final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Default mode per op code, indexed by code; OpsState copies its first 83 entries, so it must
     * hold at least that many.
     */
    private static int[] defaultModes = new int[]{0, 0, 1, 0, 0, 1, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};

    private final Context context;

    private final PluginManagerService host;

    private Handler handler;

    private IPluginPackageService service;

    /**
     * Mode table for one package: modes[code] is the mode for that op code, with 255 for an op the
     * package's permissions do not cover.
     */
    public static final class OpsState {

        public int[] modes;

        public OpsState() {
            // Create all the slots for state.
            modes = new int[83];
            // A new state starts from the defaults; syncPackageOps then marks uncovered ops 255.
            System.arraycopy(defaultModes, 0, modes, 0, 83);
        }

        /**
         * Copies into a fresh array, so the copy does not follow later writes to the source;
         * getAllOps uses it for snapshots.
         */
        public OpsState(final OpsState state) {
            modes = new int[83];
            System.arraycopy(state.modes, 0, modes, 0, 83);
        }
    }

    /**
     * Gets the default op mode.
     *
     * @param code : The operation to check.
     * @return The default mode for the operation, or -1 if the code is invalid.
     */
    public static int getDefaultMode(final int code) {
        // Only codes PluginOpsManager accepts index the table; any other code yields -1.
        if (PluginOpsManager.isValidOpCode(code)) {
            return defaultModes[code];
        }

        return -1;
    }

    public OpTable(final Context context, final PluginManagerService host) {
        this.host = host;
        this.context = context;

        storage = new AtomicFile(new File(PluginPaths.getPluginOpsModePath(context)));

        // Dedicated looper thread that runs notifyListeners' posts, off the binder caller's
        // thread; nothing here stops it.
        HandlerThread backgroundThread = new HandlerThread(PLUGIN_OPS_SERVICE_THREAD);
        backgroundThread.start();
        handler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Merges the file into the map under the write lock, updating existing states in place and
     * adding new ones. Any op missing from a package's object, or holding a mode PluginOpsManager
     * rejects, becomes 255. A JSONException for one package skips that package; any other error
     * ends the load, keeping whatever was merged so far. When neither file exists, an empty base
     * file is created.
     */
    public final void load() {
        this.service = this.host.packageService;

        try {
            lock.writeLock().lock();

            if (storage.baseFile.exists() || storage.backupFile.exists()) {

                final StringBuilder json = new StringBuilder();
                final char[] buffer = new char[512];

                InputStreamReader reader = null;

                try {
                    reader = new InputStreamReader(storage.openRead());

                    while (reader.read(buffer) != -1) {
                        json.append(buffer);
                    }

                    final String jsonstring = json.toString().trim();

                    // A blank file, such as the one created on first run, leaves the map
                    // unchanged.
                    if (!TextUtils.isEmpty(jsonstring)) {

                        final JSONObject packages = new JSONObject(jsonstring);

                        for (final Iterator<String> iterator = packages.keys(); iterator.hasNext(); ) {
                            try {
                                final String packagename = iterator.next();

                                if (!TextUtils.isEmpty(packagename)
                                        && !PACKAGE.equals(packagename)) {
                                    final OpsState opsstate;

                                    if (opsByPackage.containsKey(packagename)) {
                                        opsstate = opsByPackage.get(packagename);
                                    } else {
                                        opsstate = new OpsState();
                                    }

                                    final JSONObject modes = packages.getJSONObject(packagename);
                                    int mode;

                                    // Example: {"com.x":{"0":1}} gives com.x mode 1 for op 0, if 1
                                    // is a valid mode, and 255 for ops 1 to 82, since optInt
                                    // returns the 255 fallback for absent keys.
                                    for (int op = 0; op < 83; op++) {
                                        mode = modes.optInt(String.valueOf(op), 255);

                                        if (!PluginOpsManager.isValidMode(mode)) {
                                            mode = 255;
                                        }

                                        opsstate.modes[op] = mode;
                                    }

                                    if (!opsByPackage.containsKey(packagename)) {
                                        opsByPackage.put(packagename, opsstate);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }

                    }

                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }

            } else {
                storage.baseFile.createNewFile();
            }

        } catch (Throwable th) {
        } finally {
            // Released in finally, so an exception during the read cannot leave the lock held.
            lock.writeLock().unlock();
        }
    }

    /**
     * Writes every package's modes as one JSON object through startWrite and finishWrite, calling
     * failWrite on any exception. It takes no lock itself; each caller in this class already holds
     * the write lock.
     */
    public static void save() {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = storage.startWrite();
            final JSONObject packages = new JSONObject();

            packages.put(PACKAGE, "1.0");

            for (final String packagename : opsByPackage.keySet()) {
                if (!TextUtils.isEmpty(packagename)) {
                    try {
                        final OpsState opsState = opsByPackage.get(packagename);
                        final JSONObject modes = new JSONObject();
                        int mode;

                        for (int op = 0; op < 83; op++) {
                            mode = opsState.modes[op];

                            // Only modes 0 to 254 are written, so a 255 slot is left out; load
                            // turns an absent key back into 255, and such slots survive a save and
                            // load cycle.
                            if (mode >= 0 && mode < 255) {
                                modes.put(String.valueOf(op), mode);
                            }
                        }

                        packages.put(packagename, modes);
                    } catch (Exception ignored) {
                    }
                }
            }

            fileOutputStream.write(packages.toString().getBytes());
            storage.finishWrite(fileOutputStream);
        } catch (Exception e) {
            storage.failWrite(fileOutputStream);
        }
    }

    /**
     * Collects the op codes of the package's requested permissions, then, under the write lock,
     * makes each slot agree with them: ops covered by a permission or by isSpecialOp are enabled,
     * and all others become 255. If the package info cannot be read, only the special ops stay
     * enabled.
     */
    public static void syncPackageOps(final PackageEntry pkg) {
        final String packagename = pkg.getPackageName();
        if (TextUtils.isEmpty(packagename)) return;

        PackageInfo packageInfo = null;

        try {
            packageInfo = pkg.getPackageInfo(PackageManager.GET_PERMISSIONS);
        } catch (Throwable ignored) {
        }

        // Holds boxed Integer codes; contains(i) below boxes i as well, so matching uses Integer
        // equality.
        LinkedHashSet permissions = new LinkedHashSet();

        if (packageInfo != null) {
            if (packageInfo.requestedPermissions != null) {
                for (final String p : packageInfo.requestedPermissions) {
                    if (!TextUtils.isEmpty(p)) {
                        final int code = PluginOpsManager.getOpCode(p);

                        if (PluginOpsManager.isValidOpCode(code)) {
                            permissions.add(code);
                        }
                    }
                }
            }
        }

        try {
            lock.writeLock().lock();

            // For a known package only changed slots are touched, and the file is written only if
            // at least one changed.
            if (opsByPackage.containsKey(packagename)) {
                final OpsState opsState = opsByPackage.get(packagename);

                boolean modified = false;

                for (int i = 0; i < 83; i++) {
                    if (permissions.contains(i) || PluginOpsManager.isSpecialOp(i)) {
                        // Only a 255 slot is reset to its default, so a mode already chosen for a
                        // covered op is kept. Example: if op 5 is now covered and modes[5] is 255,
                        // it becomes defaultModes[5]; an uncovered op holding 0 becomes 255.
                        if (opsState.modes[i] == 255) {
                            opsState.modes[i] = defaultModes[i];
                            modified = true;
                        }
                    } else {
                        if (opsState.modes[i] != 255) {
                            opsState.modes[i] = 255;
                            modified = true;
                        }
                    }
                }

                if (modified) {
                    save();
                }

            } else {
                // A new package starts from the defaults, with uncovered ops set to 255, and is
                // saved at once.
                final OpsState state = new OpsState();

                for (int i = 0; i < 83; i++) {
                    if (permissions.contains(i) || PluginOpsManager.isSpecialOp(i)) {
                        continue;
                    } else {
                        state.modes[i] = 255;
                    }
                }

                opsByPackage.put(packagename, state);
                save();
            }
        } catch (Throwable ignored) {
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Both this and registerPackage only re-run syncPackageOps.
     */
    public static void syncPackage(final PackageEntry pkg) {
        syncPackageOps(pkg);
    }

    public static void registerPackage(final PackageEntry pkg) {
        syncPackageOps(pkg);
    }

    /**
     * The listener list is fetched on the calling thread, but the calls run later on the handler
     * thread; a failing listener is ignored and the rest are still called. Nothing is posted when
     * the list is empty.
     */
    private void notifyListeners(final String packagename, final int[] ops, final int[] modes) {
        final List<IPluginApplicationThread> listeners =
                this.host.listenerHub.registry.getListeners(packagename);

        if (listeners.size() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (final IPluginApplicationThread listener : listeners) {
                        try {
                            listener.setIdMapping(ops, modes);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires arrays of equal length between 1 and 83 and a non-empty name, else false. Each pair
     * is applied only when the code and mode are valid, the mode is not 255 and the current slot
     * is not 255; other pairs are skipped without failing the call. Returns true for a known
     * package even if no pair applied, and saves only if one did. Example: ops {3, 4}, modes {1,
     * 255} sets op 3 to 1, if both are valid and slot 3 is not 255, skips op 4, and returns true.
     */
    private static boolean applyOps(final String packagename, final int[] ops, final int[] modes) {
        boolean update = false;

        final int size = ops.length;

        if (size == modes.length && size > 0 && size <= 83
                && !TextUtils.isEmpty(packagename)) {
            try {
                lock.writeLock().lock();

                if (opsByPackage.containsKey(packagename)) {
                    OpsState opsState = opsByPackage.get(packagename);

                    if (opsState != null) {
                        int code;
                        int mode;

                        for (int i = 0; i < size; i++) {
                            code = ops[i];
                            mode = modes[i];

                            if (PluginOpsManager.isValidOpCode(code) && PluginOpsManager.isValidMode(mode)
                                    && opsState.modes[code] != 255
                                    && mode != 255) {
                                opsState.modes[code] = mode;
                                update = true;
                            }
                        }

                        if (update) {
                            save();
                        }
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }

            } catch (Throwable e) {
                return false;
            } finally {
                lock.writeLock().unlock();
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * Unlike applyOps, a rejected pair returns false, and each accepted change is saved at once.
     */
    private static boolean applyOp(final String packagename, final int op, final int mode) {
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }

        try {
            lock.writeLock().lock();

            if (opsByPackage.containsKey(packagename)) {
                OpsState opsState = opsByPackage.get(packagename);

                if (opsState != null) {
                    if (PluginOpsManager.isValidOpCode(op) && PluginOpsManager.isValidMode(mode)
                            && opsState.modes[op] != 255
                            && mode != 255) {
                        opsState.modes[op] = mode;
                        save();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * The package must be known to the package service; if hasPlugin throws, the check is passed
     * over. Listeners receive the ops and modes arrays exactly as passed in.
     */
    @Override
    public final boolean setOps(final String packagename, final int[] ops, final int[] modes) {
        boolean result;

        try {
            if (!service.hasPlugin(packagename)) {
                return false;
            }
        } catch (Throwable ignored) {
        }

        result = applyOps(packagename, ops, modes);

        if (result) {
            notifyListeners(packagename, ops, modes);
        }

        return result;
    }

    @Override
    public final boolean setOp(final String packagename, final int op, final int mode) {
        boolean result;

        try {
            if (!service.hasPlugin(packagename)) {
                return false;
            }
        } catch (Throwable ignored) {
        }

        // Listeners receive one-element arrays built from op and mode.
        result = applyOp(packagename, op, mode);

        if (result) {
            notifyListeners(packagename, new int[]{op}, new int[]{mode});
        }

        return result;
    }

    /**
     * Each entry is copied through OpsState, so the Bundle holds snapshots keyed by package name;
     * null if anything throws while reading.
     */
    @Override
    public final Bundle getAllOps() {
        host.waitForPlugins(0L);

        Bundle bundle = new Bundle();

        try {
            lock.readLock().lock();

            for (final String packageName : opsByPackage.keySet()) {
                bundle.putIntArray(packageName, new OpsState(opsByPackage.get(packageName)).modes);
            }

        } catch (Throwable e) {
            return null;
        } finally {
            lock.readLock().unlock();
        }

        return bundle;
    }

    /**
     * Null for a package the package service does not know; otherwise the same as getOps.
     */
    @Override
    public final int[] getOpsChecked(final String packagename) {
        try {
            if (!service.hasPlugin(packagename)) {
                return null;
            }
        } catch (Throwable ignored) {
        }

        return getOps(packagename);
    }

    /**
     * -1 for a package the package service does not know; otherwise the same as getOp.
     */
    @Override
    public final int getOpChecked(final String packagename, final int op) {
        try {
            if (!service.hasPlugin(packagename)) {
                return -1;
            }
        } catch (Throwable ignored) {
        }

        return getOp(packagename, op);
    }

    @Override
    public final int[] getOpsChecked(final String packagename, final int[] ops) {
        try {
            if (!service.hasPlugin(packagename)) {
                return null;
            }
        } catch (Throwable ignored) {
        }

        return getOps(packagename, ops);
    }

    /**
     * Returns a copy of the whole mode array, so callers cannot change the table; null for an
     * empty or unknown name.
     */
    @Override
    public final int[] getOps(final String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return null;
        }

        try {
            lock.readLock().lock();

            if (opsByPackage.containsKey(packagename)) {
                OpsState opsState = opsByPackage.get(packagename);

                final int[] ops = new int[opsState.modes.length];
                System.arraycopy(opsState.modes, 0, ops, 0, opsState.modes.length);

                return ops;
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * -1 for an invalid code, an empty name or an unknown package; otherwise the stored mode,
     * which is 255 for an op not covered.
     */
    @Override
    public final int getOp(final String packagename, final int op) {
        if (!PluginOpsManager.isValidOpCode(op) || TextUtils.isEmpty(packagename)) {
            return -1;
        }

        try {
            lock.readLock().lock();

            if (opsByPackage.containsKey(packagename)) {
                return opsByPackage.get(packagename).modes[op];
            } else {
                return -1;
            }
        } catch (Throwable e) {
            return -1;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Answers position by position, with -1 for each invalid code. The whole result is null when
     * the array length is outside 1 to 83, the name is empty or the package is unknown.
     */
    @Override
    public final int[] getOps(final String packagename, final int[] ops) {
        final int size = ops.length;

        if (size > 0 && size <= 83 && !TextUtils.isEmpty(packagename)) {
            try {
                lock.readLock().lock();

                if (opsByPackage.containsKey(packagename)) {
                    final OpsState opsState = opsByPackage.get(packagename);

                    if (opsState != null) {
                        int code;
                        final int[] returns = new int[size];

                        for (int i = 0; i < size; i++) {
                            code = ops[i];

                            if (PluginOpsManager.isValidOpCode(code)) {
                                returns[i] = opsState.modes[code];
                            } else {
                                returns[i] = -1;
                            }
                        }

                        return returns;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (Throwable e) {
                return null;
            } finally {
                lock.readLock().unlock();
            }
        } else {
            return null;
        }
    }
}
