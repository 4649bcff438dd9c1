/*
 * Reaches the hidden android.app.ActivityThread of the current process through reflection: it
 * reads and writes its fields (bound application, initial application, app thread) and invokes its
 * methods (process name, instrumentation, content providers, activity results, configuration). The
 * ActivityThread instance is resolved by the nested ActivityThreadHolder, whose static initializer
 * runs on the first access to ActivityThreadHolder.activityThread; below JELLY_BEAN_MR2 that first
 * access must happen on the main thread or initialization fails. The Class object is cached in
 * activityThreadClass and shared by every reflective lookup here.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @see "android.app.ActivityThread"
 */
public class ActivityThreadHelper {
    private static final String TAG = "ActivityThreadHelper";
    /**
     * @see "android.app.ActivityThread"
     */
    private static Class activityThreadClass;

    /**
     * 获取当前进程的名称
     */
    public static String getCurrentProcessName() throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException,
            ClassNotFoundException {
        // From JELLY_BEAN_MR2 the static currentProcessName is called, so no ActivityThread
        // instance is needed on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (String) ReflectInvoker.invokeStatic(getActivityThreadClass(),
                    "currentProcessName");
        }
        try {
            // Older versions ask the instance; touching ActivityThreadHolder.activityThread here
            // may trigger the holder's one-time initialization.
            return (String) ReflectInvoker.invokeMethod(getActivityThreadClass(), ActivityThreadHolder.activityThread,
                    "getProcessName");
        } catch (Exception ignored) {
            // Fallback: the processName field is read only when mBoundApplication is already set;
            // a non-String or unreadable value ends in a RuntimeException.
            if (ActivityThreadHolder.activityThread != null && FieldAccessor.readField(ActivityThreadHolder.activityThread, "mBoundApplication") != null) {
                final Object processName = FieldAccessor.readField(ActivityThreadHolder.activityThread, "processName");
                if (processName instanceof String) {
                    return (String) processName;
                }
            }
            throw new RuntimeException("Can not read currentProcessName");
        }
    }

    public static String getPackageName() throws ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        // Walks mBoundApplication.appInfo; a value that is not an ApplicationInfo, null included,
        // makes the method return null.
        final Object boundApplication = FieldAccessor.readField(ActivityThreadHolder.activityThread, "mBoundApplication");
        Object appInfoObj = FieldAccessor.readField(boundApplication, "appInfo");
        if (appInfoObj instanceof ApplicationInfo) {
            return ((ApplicationInfo) appInfoObj).packageName;
        }
        return null;
    }

    /**
     * 获取当前的ActivityThread
     */
    public static Object getActivityThread()
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // The first access initializes ActivityThreadHolder; if that fails, Java reports
        // ExceptionInInitializerError here, and NoClassDefFoundError on later accesses.
        return ActivityThreadHolder.activityThread;
    }

    /**
     * 获取ActivityThread类
     */
    public static Class getActivityThreadClass() throws ClassNotFoundException {
        // Loaded once through ReflectResolver and cached; a ClassNotFoundException leaves the
        // cache null, so the next call tries again.
        if (activityThreadClass == null) {
            activityThreadClass = ReflectResolver.loadClass("android.app.ActivityThread");
        }
        return activityThreadClass;
    }

    /**
     * 获取ActivityThread中的{@link Instrumentation}
     */
    public static Instrumentation getInstrumentation()
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException {
        // Invokes getInstrumentation on the cached instance; reflective failures propagate to the
        // caller.
        return (Instrumentation) ReflectInvoker.invokeMethod(getActivityThreadClass(), ActivityThreadHolder.activityThread,
                "getInstrumentation");
    }

    /**
     * 获取当前线程中的binder
     */
    public static IBinder getAppThreadBinder() throws Exception {
        // Holds the failure of the method path so it is rethrown in preference to the failure of
        // the field fallback below.
        Exception firstException = null;
        try {
            IBinder appThread = null;
            if (ActivityThreadHolder.activityThread != null) {
                // First path: getApplicationThread on the instance; a null or non-IBinder result
                // falls through to the field read without recording an exception.
                final Object obj = ReflectInvoker.invokeMethod(getActivityThreadClass(), ActivityThreadHolder.activityThread, "getApplicationThread");
                if (obj != null && obj instanceof IBinder) {
                    appThread = (IBinder) obj;
                }
            }
            if (appThread != null) {
                return appThread;
            }
        } catch (Exception exception) {
            firstException = exception;
        }
        try {
            // Second path: the mAppThread field; a non-IBinder value fails the cast and is handled
            // by the catch below.
            return (IBinder) FieldAccessor.readField(ActivityThreadHolder.activityThread,
                    "mAppThread");
        } catch (Exception exception) {
            if (firstException != null) {
                // When both paths threw, the caller sees the first path's exception, not the
                // fallback's.
                throw firstException;
            }
            throw exception;
        }
    }

    /**
     * 设置 Application 到 ActivityThread.mInitialApplication 使用类{@link android.app.ActivityThread}
     */
    public static void setInitialApplication(Application application) {
        try {
            // Overwrites mInitialApplication unconditionally; any reflective failure is wrapped in
            // an unchecked RuntimeException.
            FieldAccessor.writeField(ActivityThreadHolder.activityThread,
                    "mInitialApplication", application);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 替换ActivityThread.mInitialApplication
     *
     * @return 返回已经存在的同包名Application, 如果没有存在的返回传入的application
     */
    public static Application replaceInitialApplication(Application application) {
        try {
            Class activityThreadClass = getActivityThreadClass();
            // The field is resolved on the ActivityThread class and made accessible before it is
            // read or written.
            final Field mInitialApplication = FieldAccessor.findField(activityThreadClass, "mInitialApplication");
            mInitialApplication.setAccessible(true);
            Application existApplication = (Application) mInitialApplication.get(ActivityThreadHolder.activityThread);
            // TextUtils.equals treats two null package names as equal. Example: an existing app of
            // com.a and a new app of com.a returns the existing one and leaves the field as it is;
            // a new app of com.b overwrites the field and is returned.
            if (existApplication != null
                    && TextUtils.equals(existApplication.getPackageName(), application.getPackageName())) {
                // 已经存在Application
                return existApplication;
            }
            mInitialApplication.set(ActivityThreadHolder.activityThread, application);
            return application;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取ActivityThread.mInitialApplication使用类{@link android.app.ActivityThread}<br/>
     */
    public static Application getInitialApplication()
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // Every failure is caught and turned into null, so the checked exceptions in the signature
        // never reach the caller.
        try {
            Class activityThreadClass = getActivityThreadClass();
            final Field mInitialApplication = FieldAccessor.findField(activityThreadClass, "mInitialApplication");
            mInitialApplication.setAccessible(true);
            return (Application) mInitialApplication.get(ActivityThreadHolder.activityThread);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 通过token获取{@link Activity}<br/>
     *
     * @param activityToken activityToken
     * @return Activity对象
     */
    public static Activity getActivity(IBinder activityToken)
            throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        // Resolves getActivity(IBinder) on the ActivityThread class, forces accessibility, and
        // invokes it on the cached instance with the token.
        final Method getActivity = ReflectInvoker.findMethod(getActivityThreadClass(),
                "getActivity", IBinder.class);
        getActivity.setAccessible(true);
        return (Activity) getActivity.invoke(ActivityThreadHolder.activityThread, activityToken);
    }

    public static Object acquireExistingProvider(Context context, String auth, int userId) {
        try {
            // Non-stable lookup; any failure, including the absence of every known signature,
            // yields null.
            return acquireExistingProviderCompat(context, auth, userId, false);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Object acquireExistingProviderCompat(Context context, String auth, int userId, boolean stable)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Object activityThread = getActivityThread();
        try {
            // Signatures are tried from the longest to the shortest: (Context, String, int,
            // boolean), then (Context, String, boolean), then (Context, String). Only
            // NoSuchMethodException moves on to the next one; other reflective failures propagate
            // at once.
            return ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "acquireExistingProvider", context, auth, userId, stable);
        } catch (NoSuchMethodException ignored) {
        }
        try {
            return ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "acquireExistingProvider", context, auth, stable);
        } catch (NoSuchMethodException ignored) {
        }
        try {
            return ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "acquireExistingProvider", context, auth);
        } catch (NoSuchMethodException ignored) {
        }

        // Reached only when none of the three signatures exists; the message embeds the
        // ActivityThread instance's string form.
        throw new NoSuchMethodException(String.format("Can not found method acquireExistingProvider in %s", activityThread));
    }

    public static boolean releaseProvider(Object providerClientRecord) {
        try {
            final Object activityThread = getActivityThread();
            // Passes false as the second argument; any Throwable, including unboxing a null
            // result, makes the method return false.
            return (Boolean) ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "releaseProvider", providerClientRecord, false);
        } catch (Throwable e) {
            return false;
        }
    }

    public static void completeRemoveProvider(Object providerClientRecord) {
        try {
            final Object activityThread = getActivityThread();
            // Every failure is swallowed, so callers get no signal that the removal did not run.
            ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "completeRemoveProvider", providerClientRecord);
        } catch (Throwable ignored) {
        }
    }

    public static void sendActivityResult(Object activityThread, IBinder token, String id, int requestCode) {
        try {
            // Delegates with a null Intent and swallows every failure.
            sendActivityResultWithIntent(activityThread, token, id, requestCode, null);
        } catch (Exception ignored) {
        }
    }

    public static void sendActivityResultWithIntent(Object activityThread, IBinder token, String id, int requestCode, Intent intent)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
        // Argument order is token, id, requestCode, a fixed 0, then the Intent, which may be null.
        ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "sendActivityResult", token, id, requestCode, 0, intent);
    }

    public static Object getPackageInfoNoCheck(Object activityThread, ApplicationInfo applicationInfo)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // From HONEYCOMB the default CompatibilityInfo goes in as the second argument; older
        // versions pass the ApplicationInfo alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "getPackageInfoNoCheck", applicationInfo, CompatibilityInfoHelper.getDefaultCompatibilityInfo());
        }
        return ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "getPackageInfoNoCheck", applicationInfo);
    }

    public static Binder getApplicationThread() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Object activityThread = getActivityThread();
        // The result is cast to Binder rather than IBinder, so a non-Binder return fails with
        // ClassCastException.
        return (Binder) ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "getApplicationThread");
    }

    public static Context getSystemContext() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Object activityThread = getActivityThread();
        return (Context) ReflectInvoker.invokeMethod(getActivityThreadClass(), activityThread, "getSystemContext");
    }

    public static Application getCurrentApplication() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Static call on the class, so it does not touch ActivityThreadHolder.
        return (Application) ReflectInvoker.invokeStatic(getActivityThreadClass(), "currentApplication");
    }

    public static void applyConfiguration(Configuration configuration) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Object activityThread = getActivityThread();
        // Uses invokeOnObject, which takes only the instance, unlike the class-plus-instance calls
        // elsewhere in this class.
        ReflectInvoker.invokeOnObject(activityThread, "applyConfigurationToResources", configuration);
    }

    public static Application getBoundApplication() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Object activityThread = getActivityThread();
        // Walks mBoundApplication.info.mApplication; a non-Application value at the end yields
        // null.
        final Object mBoundApplication = FieldAccessor.readField(activityThread, "mBoundApplication");
        final Object info = FieldAccessor.readField(mBoundApplication, "info");
        final Object mApplication = FieldAccessor.readField(info, "mApplication");
        if (mApplication != null && mApplication instanceof Application) {
            return (Application) mApplication;
        }
        return null;
    }

    public static void installContentProviders(Context context, List<ProviderInfo> providers)
            throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        final Object activityThread = getActivityThread();
        // Requires the exact (Context, List) signature; the providers list is passed through
        // unchanged.
        final Method installContentProviders = ReflectInvoker.findMethod(getActivityThreadClass(), "installContentProviders",
                Context.class, List.class);
        installContentProviders.invoke(activityThread, context, providers);
    }

    /**
     * Nested so the ActivityThread is looked up lazily: the JVM runs the static block below only
     * on the first reference to this class.
     */
    final static class ActivityThreadHolder {
        /**
         * @see "android.app.ActivityThread"
         */
        private static Object activityThread;

        static {
            // A RuntimeException thrown here fails class initialization, so every later access to
            // the holder fails as well.
            createActivityThread();
        }

        /**
         * 获取应用进程的ActivityThread
         */
        private static final Object createActivityThread() {
            try {
                // Below JELLY_BEAN_MR2 the lookup is allowed only when the calling thread's Looper
                // is the main Looper; otherwise it throws.
                if (ActivityThreadHolder.activityThread == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        ActivityThreadHolder.activityThread = ReflectInvoker
                                .invokeStatic(getActivityThreadClass(), "currentActivityThread");
                    } else {
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            ActivityThreadHolder.activityThread = ReflectInvoker
                                    .invokeStatic(getActivityThreadClass(), "currentActivityThread");
                        } else {
                            throw new Exception("Must be call currentActivityThread in main thread");
                        }
                    }
                }
                // A null result from currentActivityThread is treated as a failure too, so a
                // successful initialization always leaves a non-null instance.
                if (ActivityThreadHolder.activityThread == null) {
                    throw new Exception("currentActivityThread fail");
                }
                return ActivityThreadHolder.activityThread;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
