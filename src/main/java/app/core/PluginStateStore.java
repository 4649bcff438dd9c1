/*
 * Keeps a per-package record of each plugin's installed state and any pending operation in memory,
 * and persists the records as one JSON object through an atomic file. loadStates fills the map
 * from disk. The mutators change the map under lock and then rewrite the whole file through
 * saveStates. Readers get copies of records, so callers never hold the stored objects. setState
 * funnels into updateState, which merges partial records over the stored one and drops an entry
 * once both its state and operation are NONE.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginStateStore {
    /**
     * Value of the version key read by loadStates; saveStates always writes UPDATE_VERSION_V2
     * instead of this field.
     */
    private String stateJsonVersion;
    /**
     * Records keyed by package name, guarded by lock; saveStates iterates this map, so it must run
     * with lock held.
     */
    private HashMap<String, PluginStateInfo> states;
    private AtomicFile stateFile;
    /**
     * Marker beside the state file; while it exists, loadStates wipes the state files instead of
     * reading them.
     */
    File firstMarkFile;

    /**
     * Single monitor for all access to states and the backing file.
     */
    Object lock = new Object();
    private Context context;

    public enum PluginState {
        DUAL("dual"), NODUAL("nodual"), NONE("none");

        String code;

        private PluginState(String code) {
            this.code = code;
        }

        /**
         * Maps a persisted code back to a constant; unknown, empty or null codes give null, which
         * callers treat like NONE.
         */
        public static PluginState fromCode(String code) {
            for (PluginState tmp : PluginState.values()) {
                if (tmp.code.equals(code)) {
                    return tmp;
                }
            }
            return null;
        }

        public static boolean isNone(PluginState state) {
            return state == null || state == NONE;
        }
    }

    public enum PluginOpMode {
        NONE("none"),
        REMOVING("removing"),
        REMOVING_KEEP_DATA("removing_keep_data"),
        INSTALLING_NODUAL("installing_nodual"),
        INSTALLING_DUAL("installing_dual"),

        /** 此插件包名的插件当前正在预安装中. */
        PREINSTALLING("preinstalling"),
        /** 此插件包名的插件当前处于预安装OK状态. */
        PREINSTALLING_OK("preinstalling_ok");

        String code;

        private PluginOpMode(String code) {
            this.code = code;
        }

        /**
         * Same lookup as PluginState.fromCode, so a missing or unknown code yields null.
         */
        public static PluginOpMode fromCode(String code) {
            for (PluginOpMode tmp : PluginOpMode.values()) {
                if (tmp.code.equals(code)) {
                    return tmp;
                }
            }
            return null;
        }

        public static boolean isNone(PluginOpMode opMode) {
            return opMode == null || opMode == NONE;
        }
    }

    /**
     * One plugin's record: the installed version, state and apk, plus the target newState,
     * newApkName and newVersion of the pending operation while opMode is not NONE. Any field may
     * be null.
     */
    public static final class PluginStateInfo {
        public Integer version;
        public PluginOpMode opMode;
        public PluginState state;
        public String packageName;
        public String apkName;
        public PluginState newState;
        public String newApkName;
        public Integer newVersion;

        public PluginStateInfo(String packageName, Integer version, PluginState state, String apkName, PluginOpMode opMode, PluginState newState,
                String newApkName, Integer newVersion) {
            super();
            this.version = version;
            this.opMode = opMode;
            this.state = state;
            this.newState = newState;
            this.apkName = apkName;
            this.packageName = packageName;
            this.newApkName = newApkName;
            this.newVersion = newVersion;
        }

        /**
         * Builds a record from persisted strings, with anything unparsable ending up null: version
         * "12" gives 12, while "" or "abc" gives null through the caught exception, and codes
         * become enums via fromCode.
         */
        public PluginStateInfo(String packageName, String version, String state, String apkName, String opMode, String newState, String newApkName,
                String newVersion) {
            super();
            if (null == version) {
                this.version = null;
            } else {
                try {
                    this.version = Integer.valueOf(version);
                } catch (Exception e) {
                    this.version = null;
                }
            }

            if (null == newVersion) {
                this.newVersion = null;
            } else {
                try {
                    this.newVersion = Integer.valueOf(newVersion);
                } catch (Exception e) {
                    this.newVersion = null;
                }
            }

            this.opMode = PluginOpMode.fromCode(opMode);
            this.state = PluginState.fromCode(state);
            this.packageName = packageName;
            this.apkName = apkName;
            this.newState = PluginState.fromCode(newState);
            this.newApkName = newApkName;
        }

        /**
         * Field-by-field copy; the store both hands out and stores copies, so outside changes
         * never reach the map.
         */
        public PluginStateInfo(PluginStateInfo stateV2) {
            super();
            this.version = stateV2.version;
            this.opMode = stateV2.opMode;
            this.state = stateV2.state;
            this.newState = stateV2.newState;
            this.apkName = stateV2.apkName;
            this.newApkName = stateV2.newApkName;
            this.packageName = stateV2.packageName;
            this.newVersion = stateV2.newVersion;
        }

        /**
         * Overlays only the non-null fields of info onto this record and returns this. A null in
         * info keeps the old value, so no field can be reset to null this way; enum fields are
         * reset by passing NONE explicitly.
         */
        public PluginStateInfo merge(PluginStateInfo info) {
            if (null != info.packageName) {
                this.packageName = info.packageName;
            }
            if (null != info.version) {
                this.version = info.version;
            }
            if (null != info.opMode) {
                this.opMode = info.opMode;
            }
            if (null != info.state) {
                this.state = info.state;
            }
            if (null != info.apkName) {
                this.apkName = info.apkName;
            }
            if (null != info.newState) {
                this.newState = info.newState;
            }
            if (null != info.newApkName) {
                this.newApkName = info.newApkName;
            }
            if (null != info.newVersion) {
                this.newVersion = info.newVersion;
            }

            return this;
        }

        @Override
        public String toString() {
            // Null fields print as "null", and enums print by their persisted code.
            return String.format(
                "PluginStateInfo{packageName:%s, version:%s, stat:%s, apkName:%s, opMode:%s, newState:%s, newApkName:%s, newVersion:%s}",
                    this.packageName == null ? "null" : this.packageName, this.version == null ? "null" : this.version.toString(),
                    this.state == null ? "null" : this.state.code, this.apkName == null ? "null" : this.apkName,
                    this.opMode == null ? "null" : this.opMode.code, this.newState == null ? "null" : this.newState.code,
                    this.newApkName == null ? "null" : this.newApkName, this.newVersion == null ? "null" : this.newVersion.toString());
        }
    }

    public PluginStateStore(Context context) {
        this.context = context;
        // The path comes from PluginPaths; the map stays empty until loadStates runs.
        stateFile = new AtomicFile(new File(PluginPaths.getPluginStatesPath(this.context)));
        // If the state file is at dir/states, the marker is dir/states.firstMark.
        firstMarkFile = new File(stateFile.baseFile.getPath() + ".firstMark");
        states = new HashMap<String, PluginStateInfo>();
        this.stateJsonVersion = null;
    }

    @SuppressWarnings("resource")
    public final boolean loadStates() throws IOException {
        synchronized (lock) {
            // This branch leaves the marker in place, so each load while it exists discards both
            // files and starts from an empty base file.
            if (firstMarkFile.exists()) {
                stateFile.baseFile.delete();
                stateFile.backupFile.delete();
                stateFile.baseFile.createNewFile();
                return true;
            }

            if (!stateFile.baseFile.exists() && !stateFile.backupFile.exists()) {
                firstMarkFile.createNewFile();
                stateFile.baseFile.createNewFile();
                return true;
            }

            String jsonStr = null;
            StringBuilder sb = new StringBuilder();
            char[] buff = new char[512];
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(stateFile.openRead());
                int len = -1;
                // Reads the whole file in 512-char chunks with the default charset, the same
                // charset saveStates uses for getBytes.
                while ((len = reader.read(buff)) != -1) {
                    sb.append(buff, 0, len);
                }
                jsonStr = sb.toString();
                jsonStr = jsonStr.trim();
                // A blank file leaves states untouched.
                if (!TextUtils.isEmpty(jsonStr)) {

                    JSONObject json = new JSONObject(jsonStr);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            // The version key sits beside the package entries and is kept
                            // separately rather than parsed as a plugin.
                            if (UPDATE_KEY.equals(key)) {
                                stateJsonVersion = json.getString(key);
                            } else {
                                JSONObject pluginJson = json.getJSONObject(key);

                                // getString throws if version, state or apkName is missing, and
                                // the per-key catch then skips just this plugin.
                                String version = pluginJson.getString(COL_VERSION);
                                // saveStates writes absent values as the literal string "null",
                                // which is turned back into null here.
                                String sVersion = "null".equals(version) ? null : version;

                                String state = pluginJson.getString(COL_STATE);
                                String apkName = pluginJson.getString(COL_APK_NAME);

                                String sApkName = "null".equals(apkName) ? null : apkName;
                                String opMode = null, newState = null, newApkName = null, newVersion = null;

                                String newSApkName = null;

                                String newSVersion = null;

                                // The update object exists only for records with a pending
                                // operation. optString yields "" for missing keys; fromCode maps
                                // "" to null and Integer parsing turns it into null, so a missing
                                // newVersion becomes null.
                                JSONObject optBody = pluginJson.optJSONObject(UPDATE_COL);
                                if (null != optBody) {
                                    opMode = optBody.optString(COL_OP_MODE);
                                    newState = optBody.optString(COL_NEW_STATE);
                                    newApkName = optBody.optString(COL_NEW_APK_NAME);
                                    newSApkName = "null".equals(newApkName) ? null : newApkName;

                                    newVersion = optBody.optString(COL_NEW_VERSION);
                                    newSVersion = "null".equals(newVersion) ? null : newVersion;
                                }

                                // The JSON key, not any stored field, becomes the package name.
                                states.put(key, new PluginStateInfo(key, sVersion, state, sApkName, opMode, newState, newSApkName, newSVersion));
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return false;
    }

    /**
     * Rewrites the whole file from states: the version key plus one object per package, for
     * example
     * {"pluginstate_json_version":"1.0","p":{"version":"3","state":"dual","apkName":"a.apk"}} for
     * a record with no pending operation. An error in one record skips only that record; any other
     * error makes failWrite abandon the write.
     */
    private void saveStates() {
        FileOutputStream fos = null;

        try {
            fos = stateFile.startWrite();
            JSONObject json = new JSONObject();
            json.put(UPDATE_KEY, UPDATE_VERSION_V2);

            for (String key : states.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                try {
                    PluginStateInfo stateV2 = states.get(key);
                    JSONObject pluginJson = new JSONObject();

                    // A null version and an empty apkName are written as "null" and a null state
                    // as "none", so loadStates always finds these three keys.
                    pluginJson.put(COL_VERSION, stateV2.version == null ? "null" : stateV2.version.toString());
                    pluginJson.put(COL_STATE, stateV2.state == null ? PluginState.NONE.code : stateV2.state.code);

                    pluginJson.put(COL_APK_NAME, TextUtils.isEmpty(stateV2.apkName) ? "null" : stateV2.apkName);

                    String opMode = stateV2.opMode == null ? PluginOpMode.NONE.code : stateV2.opMode.code;
                    String newState = stateV2.newState == null ? PluginState.NONE.code : stateV2.newState.code;
                    String newApkName = TextUtils.isEmpty(stateV2.newApkName) ? "null" : stateV2.newApkName;
                    String newVersion = stateV2.newVersion == null ? "null" : stateV2.newVersion.toString();

                    // With opMode NONE the update fields are not written, so after a reload
                    // newState, newApkName and newVersion are null.
                    if (null != opMode && !opMode.equals(PluginOpMode.NONE.code)) {
                        // Only if opMode exist!!!
                        JSONObject tempJson = new JSONObject();
                        tempJson.put(COL_OP_MODE, opMode);
                        tempJson.put(COL_NEW_STATE, newState);
                        tempJson.put(COL_NEW_APK_NAME, newApkName);
                        tempJson.put(COL_NEW_VERSION, newVersion);
                        pluginJson.put(UPDATE_COL, tempJson);
                    }
                    // Keyed by the record's packageName; records under an empty map key were
                    // already skipped above.
                    json.put(stateV2.packageName, pluginJson);
                } catch (Exception e) {
                }
            }

            String jsonBody = json.toString();
            fos.write(jsonBody.getBytes());

            // finishWrite runs only after the full body is written; any earlier exception goes to
            // failWrite instead.
            stateFile.finishWrite(fos);
        } catch (Exception e) {
            stateFile.failWrite(fos);
        }
    }

    /**
     * Returns a copy, or null when the package has no record.
     */
    public final PluginStateInfo getState(String packageName) {
        synchronized (lock) {
            PluginStateInfo state = states.get(packageName);
            if (null == state) {
                return null;
            }
            return new PluginStateInfo(state);
        }
    }

    /**
     * Empty names are ignored, and the file is saved only when an entry was actually removed.
     */
    public final void removeState(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        synchronized (lock) {
            if (states.containsKey(packageName)) {
                states.remove(packageName);
                saveStates();
            }
        }
    }

    /**
     * Stores copies and replaces any existing record for the same package rather than merging,
     * then saves once for the whole batch. Null items are skipped. A record with a null
     * packageName stays in the map but is not written to the file.
     */
    public final void addStates(Collection<PluginStateInfo> packages) {
        if (null == packages) {
            return;
        }

        synchronized (lock) {
            for (PluginStateInfo info : packages) {
                if (null != info) {
                    states.put(info.packageName, new PluginStateInfo(info));
                }
            }
            saveStates();
        }
    }

    /**
     * Copies every record, so callers can change the returned map and records without affecting
     * the store.
     */
    public final HashMap<String, PluginStateInfo> getAllStates() {
        synchronized (lock) {
            HashMap<String, PluginStateInfo> copyMap = new HashMap<String, PluginStateInfo>();
            for (String key : states.keySet()) {
                PluginStateInfo value = states.get(key);
                if (null != value) {
                    copyMap.put(key, new PluginStateInfo(value));
                }
            }
            return copyMap;
        }
    }

    /**
     * A record needs a non-empty package name to be stored by updateState.
     */
    private static boolean isValid(PluginStateInfo stateV2) {
        if (TextUtils.isEmpty(stateV2.packageName)) {
            return false;
        }
        return true;
    }

    /**
     * Fills null enums with NONE and turns empty apk names into null. Returns false for a null
     * record or an empty packageName.
     */
    private static boolean normalize(PluginStateInfo stateV2) {
        if (null == stateV2) {
            return false;
        }

        // null normalize
        if (null == stateV2.opMode) {
            stateV2.opMode = PluginOpMode.NONE;
        }
        if (null == stateV2.newState) {
            stateV2.newState = PluginState.NONE;
        }
        if (null == stateV2.state) {
            stateV2.state = PluginState.NONE;
        }

        // "null" normalize
        if (TextUtils.isEmpty(stateV2.apkName)) {
            stateV2.apkName = null;
        }
        if (TextUtils.isEmpty(stateV2.newApkName)) {
            stateV2.newApkName = null;
        }

        // non-null normalize
        if (TextUtils.isEmpty(stateV2.packageName)) {
            stateV2.packageName = null;
            return false;
        }
        return true;
    }

    /**
     * Rejects empty package names, then merges stateV2 into the stored record for its package, or
     * stores a copy if there is none. The stored object is modified in place, which is why reads
     * return copies. Example: setState(p, INSTALLING_DUAL, DUAL, "a.apk", 3) on a new package
     * yields state NONE and opMode INSTALLING_DUAL, and the entry is kept. A later update carrying
     * state NONE and opMode NONE leaves both at NONE, and the entry is deleted.
     */
    public final void updateState(PluginStateInfo stateV2) {
        synchronized (lock) {
            PluginStateInfo info = new PluginStateInfo(stateV2);
            if (!isValid(info)) {
                return;
            }

            PluginStateInfo oldInfo = states.get(info.packageName);
            if (null == oldInfo) {
                oldInfo = info;
            } else {
                oldInfo.merge(info);
            }
            normalize(oldInfo);

            // Try to remove first.
            if (oldInfo.state == PluginState.NONE && oldInfo.opMode == PluginOpMode.NONE) {
                if (states.containsKey(info.packageName)) {
                    states.remove(info.packageName);
                    saveStates();
                }
            } else {
                states.put(info.packageName, oldInfo);
                saveStates();
            }
        }
    }

    // Records a pending operation; the given state and apk name are stored as newState and newApkName.
    public final void setState(String packageName, PluginOpMode opMode, PluginState newState, String newApkName, Integer newVersion) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Calls with nothing to record are ignored.
        if ((null == opMode) && (null == newApkName & null == newState) && (null == newVersion)) {
            return;
        }

        // version, state and apkName are passed as null so that merge keeps the installed values.
        updateState(new PluginStateInfo(packageName, null, null, null, opMode, newState, newApkName, newVersion));
    }

    // Json items
    private static final String UPDATE_KEY = "pluginstate_json_version";
    /**
     * Written as the value of UPDATE_KEY on every save.
     */
    private static final String UPDATE_VERSION_V2 = "1.0";
    private static final String COL_VERSION = "version";
    private static final String COL_OP_MODE = "opMode";
    private static final String COL_APK_NAME = "apkName";
    private static final String COL_STATE = "state";
    private static final String COL_NEW_APK_NAME = "newApkName";
    private static final String COL_NEW_STATE = "newState";
    private static final String COL_NEW_VERSION = "newVersion";

    /**
     * Name of the nested object holding opMode and the new* fields.
     */
    private static final String UPDATE_COL = "update";
}
