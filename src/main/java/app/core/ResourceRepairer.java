package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.LongSparseArray;

/**
 * Handles Resources before and after inflating a layout in a window/plugin context: clears the
 * system's preloaded drawable cache so the layout's drawables load from this app's resources, then
 * puts it back as it was after inflating. Does nothing when the hidden field cannot be reached.
 */
public class ResourceRepairer {

    public static void repairResources(Context context) {
        context.getResources().flushLayoutCache();
    }

    /**
     * Returns the cleared cache (to pass to restorePreloadedDrawables), or null when nothing was
     * cleared.
     */
    public static Object clearPreloadedDrawables(Resources resources) {
        // Any failure, including a platform without the field, is logged and answered with null,
        // so callers must accept null here.
        try {
            LongSparseArray<?>[] arrays = preloaded();
            // Each array is copied before it is cleared. Index i of the result matches index i of
            // the live field, and null slots stay null.
            LongSparseArray<?>[] saved = new LongSparseArray<?>[arrays.length];
            for (int i = 0; i < arrays.length; i++) {
                saved[i] = arrays[i] == null ? null : arrays[i].clone();
                if (arrays[i] != null) {
                    arrays[i].clear();
                }
            }
            return saved;
        } catch (Throwable e) {
            Logger.debug("ResourceRepairer", "clearPreloadedDrawables " + e);
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void restorePreloadedDrawables(Resources resources, Object saved) {
        try {
            LongSparseArray[] arrays = preloaded();
            LongSparseArray[] old = (LongSparseArray[]) saved;
            // The loop stops at the shorter array, so a saved array of another length does not
            // throw here.
            for (int i = 0; i < arrays.length && i < old.length; i++) {
                if (arrays[i] != null && old[i] != null) {
                    for (int j = 0; j < old[i].size(); j++) {
                        arrays[i].put(old[i].keyAt(j), old[i].valueAt(j));
                    }
                }
            }
        } catch (Throwable e) {
            Logger.debug("ResourceRepairer", "restorePreloadedDrawables " + e);
        }
    }

    /**
     * Newer platforms keep the field on ResourcesImpl. When that class is absent, the field is
     * read from Resources itself.
     */
    private static LongSparseArray<?>[] preloaded() throws Exception {
        Class<?> owner;
        try {
            owner = ReflectResolver.findClass("android.content.res.ResourcesImpl");
        } catch (ClassNotFoundException e) {
            owner = Resources.class;
        }
        return (LongSparseArray<?>[]) FieldAccessor.readStaticField(owner, "sPreloadedDrawables");
    }
}
