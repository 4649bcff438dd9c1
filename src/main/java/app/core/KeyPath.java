package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A path of names into an animation, one per depth; "*" matches any name at its depth. A resolved
 * KeyPath also holds the element it reached.
 */
public class KeyPath {
    private final List<String> keys;
    public final KeyPathElement resolvedElement;

    public KeyPath(String... keys) {
        // Arrays.asList is fixed-size and backed by the varargs array, which is why addKey copies
        // before appending.
        this(Arrays.asList(keys), null);
    }

    private KeyPath(List<String> keys, KeyPathElement resolvedElement) {
        this.keys = keys;
        this.resolvedElement = resolvedElement;
    }

    public boolean matches(String key, int depth) {
        // A path with no part at this depth matches nothing there.
        if (depth >= keys.size()) {
            return false;
        }
        String part = keys.get(depth);
        // Only a part that is exactly "*" is a wildcard. "a*" matches only that literal name.
        return part.equals(key) || part.equals("*");
    }

    /**
     * A new KeyPath with key appended; this one is unchanged.
     */
    public KeyPath addKey(String key) {
        List<String> added = new ArrayList<>(keys);
        added.add(key);
        return new KeyPath(added, resolvedElement);
    }

    public KeyPath resolve(KeyPathElement element) {
        // Shares the key list with this path, and neither path changes it.
        return new KeyPath(keys, element);
    }

    @Override public String toString() {
        return "KeyPath{keys=" + keys + ", resolved=" + (resolvedElement != null) + '}';
    }
}
