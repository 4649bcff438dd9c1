package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed plugin packages by name, with the signatures recorded when each was loaded.
 */
public final class PackageRegistry {
    /**
     * LinkedHashMap keeps insertion order, so values() and uninstallMissing walk the plugins in
     * the order they were put.
     */
    private final Map<String, PackageEntry> entries = new LinkedHashMap<>();
    /**
     * Filled apart from entries: put records no signatures, but remove clears both maps.
     */
    private final Map<String, Signature[]> signatures = new LinkedHashMap<>();

    public synchronized boolean contains(String packageName) {
        return packageName != null && entries.containsKey(packageName);
    }

    public synchronized PackageEntry get(String packageName) {
        return packageName == null ? null : entries.get(packageName);
    }

    public PackageEntry getEntry(String packageName) {
        return get(packageName);
    }

    public synchronized void put(String packageName, PackageEntry entry) {
        entries.put(packageName, entry);
    }

    public synchronized void putSignatures(String packageName, Signature[] value) {
        signatures.put(packageName, value);
    }

    public synchronized Signature[] getSignatures(String packageName) {
        return signatures.get(packageName);
    }

    public synchronized void remove(String packageName) {
        entries.remove(packageName);
        signatures.remove(packageName);
    }

    public synchronized int size() {
        return entries.size();
    }

    /** A snapshot, so callers may iterate while installs go on. */
    public synchronized List<PackageEntry> values() {
        return new ArrayList<>(entries.values());
    }

    /** Deletes every plugin whose apk has gone from the disk. */
    public void uninstallMissing(PluginPackageService service) throws RemoteException {
        // Walks the values() snapshot, so changes to entries during the loop do not break the
        // iteration.
        for (PackageEntry entry : values()) {
            if (!entry.getFile().exists()) {
                service.deletePackage(entry.getPackageName(), null, 0);
            }
        }
    }

    public PackageInfo getPackageInfo(String packageName, int flags) {
        PackageEntry entry = get(packageName);
        return entry == null ? null : entry.getPackageInfo(flags);
    }

    /** PackageManager's codes: 0 match, -3 no match, -4 a package unknown. */
    public synchronized int checkSignatures(String first, String second) {
        // A package with no recorded signatures gives -4, even when it has an entry.
        if (!signatures.containsKey(first) || !signatures.containsKey(second)) {
            return -4;
        }
        // Arrays.equals compares element by element and in order, so the same signatures in
        // another order count as no match. Two stored null arrays match.
        return Arrays.equals(signatures.get(first), signatures.get(second)) ? 0 : -3;
    }
}
