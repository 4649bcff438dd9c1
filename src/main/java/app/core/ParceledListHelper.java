package app.core;

import java.util.List;

/** Wraps a list result in the ParceledListSlice that IJobScheduler answers with from API 29. */
public final class ParceledListHelper {
    private ParceledListHelper() {
    }

    public static Object convert(Object result) throws Exception {
        // Any result that is not a List, null included, is returned unchanged.
        if (!(result instanceof List)) {
            return result;
        }
        return ReflectResolver.findClass("android.content.pm.ParceledListSlice").getConstructor(List.class).newInstance(result);
    }
}
