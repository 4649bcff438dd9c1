/*
 * Maps binders to BinderInfo entries, with every access locked on the map. putName creates an
 * entry the first time a binder is seen and later only renames it. getEntry returns null for
 * unknown binders, and removeEntry drops an entry.
 */
package app.core;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public final class BinderRegistry {
    private final Map<IBinder, BinderInfo> entries = new HashMap<>();

    final BinderInfo getEntry(IBinder binder) {
        synchronized (entries) {
            return entries.get(binder);
        }
    }

    final void putName(IBinder binder, String name) {
        synchronized (entries) {
            BinderInfo entry = entries.get(binder);
            if (entry == null) {
                entries.put(binder, new BinderInfo(name, binder));
            } else {
                entry.name = name;
            }

        }
    }

    final void removeEntry(IBinder binder) {
        synchronized (entries) {
            entries.remove(binder);
        }
    }
}
