package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.HashMap;
import java.util.Map;

/** Theme attributes of plugin activities, read once per package, theme and attribute set. */
public final class StyledAttributesCache {
    private static StyledAttributesCache instance;

    private final Context context;
    private final Map<String, Entry> cache = new HashMap<>();

    public static final class Entry {
        public final TypedArray metaData;

        Entry(TypedArray metaData) {
            this.metaData = metaData;
        }
    }

    private StyledAttributesCache(Context context) {
        // Keeps the application context, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized StyledAttributesCache getInstance(Context context) {
        if (instance == null) {
            instance = new StyledAttributesCache(context);
        }
        return instance;
    }

    public synchronized Entry getAttributes(String packageName, int theme, int[] styleable) throws Exception {
        // The attribute array is keyed by identity, not content. Two equal arrays that are
        // different objects get separate entries, such as "pkg/5/" followed by each array's own
        // hash.
        String key = packageName + "/" + theme + "/" + System.identityHashCode(styleable);
        Entry entry = cache.get(key);
        if (entry == null) {
            // Throws when the package is not installed, and nothing is cached then.
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            Resources.Theme t = resources.newTheme();
            t.applyStyle(theme, true);
            // The TypedArray is kept for reuse, so callers must not recycle it.
            entry = new Entry(t.obtainStyledAttributes(styleable));
            cache.put(key, entry);
        }
        return entry;
    }
}
