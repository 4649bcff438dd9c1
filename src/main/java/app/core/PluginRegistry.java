package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.HashMap;
import java.util.Map;

/** Theme attributes of plugin activities, read once per package, theme and attribute set. */
public final class PluginRegistry {
    private static PluginRegistry instance;

    private final Context context;
    private final Map<String, PluginMetadata> cache = new HashMap<>();

    public static final class PluginMetadata {
        public final TypedArray metaData;

        PluginMetadata(TypedArray metaData) {
            this.metaData = metaData;
        }
    }

    private PluginRegistry(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PluginRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new PluginRegistry(context);
        }
        return instance;
    }

    public synchronized PluginMetadata getMetaData(String packageName, int theme, int[] styleable) throws Exception {
        String key = packageName + "/" + theme + "/" + System.identityHashCode(styleable);
        PluginMetadata entry = cache.get(key);
        if (entry == null) {
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            Resources.Theme t = resources.newTheme();
            t.applyStyle(theme, true);
            entry = new PluginMetadata(t.obtainStyledAttributes(styleable));
            cache.put(key, entry);
        }
        return entry;
    }
}
