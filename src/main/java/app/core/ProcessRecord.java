/*
 * Describes one host process: its uid, pid, component key, binder and client, the packages granted
 * to it, and its service, connection and provider records. grantedPackages is guarded by the
 * read-write lock, pendingRecords by its own monitor, and this class changes serviceRecords
 * without any lock. The package checks combine the local set with the process name that the remote
 * client reports. isAlive requires both an installed component and a client binder that is alive
 * and answers a ping.
 */
package app.core;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ProcessRecord {
    private static final String TAG = "ProcessRecord";

    final int uid;
    final int pid;
    final String componentKey;
    final IBinder binder;
    final PluginProcessClient client;
    final Set<String> grantedPackages = new HashSet<>(1);
    final ProviderInfo providerInfo;
    /**
     * Guards grantedPackages only; the other collections use other locks or none.
     */
    final ReadWriteLock lock = new ReentrantReadWriteLock();
    public ServiceConnection connection;

    long lastAccess;

    /**
     * addPackage stores the process name here, not a package name.
     */
    String packageName;
    Map<IBinder, ConnectionRecord> binderConnections = new HashMap<>(4);
    Map<String, ProviderInfo> providerInfos = new HashMap<>(1);
    Map<String, ServiceRecord> serviceRecords = new HashMap<>(1);

    /**
     * Guarded by synchronizing on the list itself; addRecords keeps entries unique by equals.
     */
    private List<ProviderHolder> pendingRecords = new ArrayList<>();
    boolean released = false;

    ProcessRecord(int uid, int pid, String componentKey, IBinder binder, PluginProcessClient client, ProviderInfo providerInfo) {
        this.uid = uid;
        this.pid = pid;
        this.componentKey = componentKey;
        this.binder = binder;
        this.client = client;
        this.providerInfo = providerInfo;
    }

    final List<String> getGrantedPackages() {
        try {
            lock.readLock().lock();
            // Returns a copy, so callers can iterate without holding the read lock.
            return new ArrayList<>(grantedPackages);
        } finally {
            lock.readLock().unlock();
        }

    }

    final boolean hasPackage(String packageName) {
        boolean result = false;

        try {
            lock.readLock().lock();
            result = grantedPackages.contains(packageName);
        } finally {
            lock.readLock().unlock();
        }

        if (result) {
            return true;
        }

        try {
            // Falls back to the name of the client's process: a process named exactly after the
            // package counts as hosting it. A remote failure, or a null client that makes this
            // call throw, gives false.
            String processName = this.client.getProcessName();
            if (!TextUtils.isEmpty(processName) && TextUtils.equals(processName, packageName)) {
                return true;
            }
        } catch (Exception ignored) {
            Object[] tmp = new Object[]{packageName};
        }

        return false;
    }

    final boolean containsPackage(String packageName) {
        try {
            this.lock.readLock().lock();
            // Same as the first half of hasPackage, without the fallback to the remote process
            // name.
            return this.grantedPackages.contains(packageName);
        } finally {
            this.lock.readLock().unlock();
        }

    }

    final boolean isRemotePackage(String packageName) {
        try {
            String processName = this.client.getProcessName();
            // True only when the process name reported by the client is non-empty and equal to
            // packageName.
            if (!TextUtils.isEmpty(processName) && TextUtils.equals(processName, packageName)) {
                return true;
            }
        } catch (Exception e) {
            Object[] tmp = new Object[]{packageName};
        }

        return false;
    }

    final boolean isAlive(Context context) {
        // Returns false for an uninstalled component without touching the binder; otherwise the
        // client must exist, its binder must be alive and it must answer a ping.
        return !PatchLoader.isComponentInstalled(context, this.componentKey)
                ? false
                : (this.client != null ? this.client.asBinder().isBinderAlive() && this.client.asBinder().pingBinder() : false);
    }

    final void addRecords(List<ProviderHolder> records) {
        synchronized (pendingRecords) {
            for (ProviderHolder r : records) {
                // contains uses ProviderHolder.equals, so adding the same list twice leaves one
                // copy of each holder.
                if (!pendingRecords.contains(r)) {
                    pendingRecords.add(r);
                }
            }
        }
    }

    final ProviderHolder findRecord(String auth) {
        synchronized (pendingRecords) {
            for (ProviderHolder r : pendingRecords) {
                // Returns the first holder whose authority equals auth; TextUtils.equals treats
                // two nulls as equal, so a null auth matches a null authority.
                if (TextUtils.equals(r.info.authority, auth)) {
                    return r;
                }
            }
        }
        return null;
    }

    final void removeServiceRecords(ServiceRecord record) {
        // Keys are collected first and removed afterwards, so the map is never changed while its
        // values are iterated, which would throw ConcurrentModificationException.
        List<String> needRemove = new ArrayList<>();
        Iterator iterator = this.serviceRecords.values().iterator();

        while (iterator.hasNext()) {
            ServiceRecord r = (ServiceRecord) iterator.next();
            // Matches by binder identity, so every service record sharing that binder is dropped,
            // not only the given record.
            if (record.serviceBinder == r.serviceBinder) {
                needRemove.add(buildComponentKey(r.serviceInfo));
            }
        }

        iterator = needRemove.iterator();

        while (iterator.hasNext()) {
            String r1 = (String) iterator.next();
            this.serviceRecords.remove(r1);
        }

    }

    final ServiceRecord getServiceRecord(ServiceInfo info) {
        return this.serviceRecords.get(buildComponentKey(info));
    }

    final void addService(ServiceRecord record) {
        // Keyed by package and class name, so a second record for the same ServiceInfo replaces
        // the first.
        this.serviceRecords.put(buildComponentKey(record.serviceInfo), record);
    }

    public final void addPackage(String processName, String packageName) {
        // Each argument is checked on its own: an empty package still lets the process name be
        // stored, and the reverse.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                this.lock.writeLock().lock();
                this.grantedPackages.add(packageName);
            } finally {
                this.lock.writeLock().unlock();
            }
        }

        if (!TextUtils.isEmpty(processName)) {
            this.packageName = processName;
        }

    }

    final List<String> getRemotePackages() {
        ArrayList<String> result = new ArrayList();

        try {
            // Queries the client only while its binder is alive; a dead binder or any failure
            // gives an empty list.
            if (this.client != null && this.client.asBinder().isBinderAlive()) {
                result.addAll(this.client.getRunningPackages());
            }
        } catch (Exception exception) {

            Object[] tmp = new Object[]{uid, packageName, componentKey};
        }

        return result;
    }

    public static String buildComponentKey(ServiceInfo info) {
        // For example, package "com.a" with class "com.a.Svc" gives "com.a/com.a.Svc".
        return info.packageName + "/" + info.name;
    }

    private static final Collator collator = Collator.getInstance();

    /**
     * Orders ProviderInfo objects by authority with the collator of the default locale.
     */
    private static Comparator authorityComparator = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            ProviderInfo i1 = (ProviderInfo) first;
            ProviderInfo i2 = (ProviderInfo) second;
            return collator.compare(i1.authority, i2.authority);
        }
    };
}
