package app.core;

/**
 * The framework's map under its other name; see ClassMap.
 */
public class SafeHashMap<K, V> extends ClassMap<K, V> {
    public SafeHashMap() {
        super();
    }

    public SafeHashMap(int capacity) {
        super(capacity);
    }
}
