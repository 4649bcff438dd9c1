package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.LongSparseArray;

import java.lang.reflect.Field;

/**
 * 在窗口/插件上下文里填充布局前后处理 Resources：清掉系统预加载的 drawable 缓存，让布局里的
 * drawable 从本应用的资源加载，填充完再原样放回。拿不到隐藏字段时什么也不做。
 */
public class ResourceRepairer {

    public static void repairResources(Context context) {
        context.getResources().flushLayoutCache();
    }

    /**
     * 返回被清掉的缓存（交给 restorePreloadedDrawables），没有清任何东西时返回 null。
     */
    public static Object clearPreloadedDrawables(Resources resources) {
        try {
            LongSparseArray<?>[] arrays = preloaded(resources);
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
            LongSparseArray[] arrays = preloaded(resources);
            LongSparseArray[] old = (LongSparseArray[]) saved;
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

    private static LongSparseArray<?>[] preloaded(Resources resources) throws Exception {
        Class<?> owner;
        try {
            owner = Class.forName("android.content.res.ResourcesImpl");
        } catch (ClassNotFoundException e) {
            owner = Resources.class;
        }
        Field field = owner.getDeclaredField("sPreloadedDrawables");
        field.setAccessible(true);
        return (LongSparseArray<?>[]) field.get(null);
    }
}
