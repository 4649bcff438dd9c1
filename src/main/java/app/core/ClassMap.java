package app.core;

import java.util.HashMap;

/**
 * Map of the plugin framework's tables (component states, ops by package, stored plugin states).
 * SafeHashMap is the same map under the name the state store and the process books use.
 */
public class ClassMap<K, V> extends HashMap<K, V> {
    public ClassMap() {
        super();
    }

    public ClassMap(int capacity) {
        super(capacity);
    }
}
