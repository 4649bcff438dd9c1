package app.core;

/** Reaches the system's IActivityTaskManager (API 29 and later) by reflection. */
public final class ActivityTaskManagerHolder {
    private ActivityTaskManagerHolder() {
    }

    /**
     * Any reflection failure is thrown to the caller, for example the class missing below API 29.
     */
    public static Object getActivityTaskManager() throws Exception {
        return ReflectInvoker.invokeStatic(ReflectResolver.findClass("android.app.ActivityTaskManager"), "getService");
    }
}
