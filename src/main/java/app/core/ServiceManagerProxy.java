package app.core;

import android.os.IBinder;

/** Reaches the system's IActivityManager and named service binders by reflection. */
public final class ServiceManagerProxy {
    private ServiceManagerProxy() {
    }

    public static Object getActivityManager() throws ClassNotFoundException, NoSuchMethodException,
            java.lang.reflect.InvocationTargetException, IllegalAccessException {
        // ActivityManager.getService exists only on newer platforms. On older ones this throws
        // NoSuchMethodException.
        return ReflectInvoker.invokeStatic(ReflectResolver.findClass("android.app.ActivityManager"), "getService");
    }

    /** The IActivityManager stub class that older platforms answer with the legacy descriptor. */
    public static Class getStubClass() throws ClassNotFoundException {
        return ReflectResolver.findClass("android.app.ActivityManagerNative");
    }

    /**
     * Any reflection failure or missing service gives null, and installAll skips hooks whose
     * binder is null.
     */
    public static IBinder getService(String name) {
        try {
            return (IBinder) ReflectInvoker.invokeStatic(ReflectResolver.findClass("android.os.ServiceManager"), "getService", name);
        } catch (Exception e) {
            return null;
        }
    }
}
