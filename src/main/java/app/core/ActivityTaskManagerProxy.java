/*
 * Counterparts of the orientation and task description helpers for API levels above P. There the
 * calls go by reflection to the hidden activity task manager interface, whose object comes from
 * ActivityTaskManagerHolder.getActivityTaskManager(). The interface class is resolved once and
 * cached. Each helper rejects P and lower by throwing.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityTaskManagerProxy {

    private static final String TAG = "ActivityTaskManagerProxy";

    /**
     * Filled on first use by getActivityTaskManagerClass and reused by both helpers.
     */
    private static Class activityTaskManagerClass;

    /**
     * A failed lookup leaves the cache null, so the next call retries.
     */
    private static Class getActivityTaskManagerClass() throws ClassNotFoundException {
        if (activityTaskManagerClass == null) {
            activityTaskManagerClass = ReflectResolver.findClass("android.app.IActivityTaskManager");
        }
        return activityTaskManagerClass;
    }

    /**
     * Compares the currently requested orientation with targetInfo.screenOrientation and sets the
     * target value only when they differ. On P and lower, the guard exception becomes a
     * RuntimeException naming the token and component. Unlike ActivityManagerProxy, no
     * fullscreen-only IllegalStateException is tolerated here.
     */
    public static void setRequestedOrientationIfNeeded(IBinder token, ActivityInfo targetInfo) {
        try {
            // 仅 Q 及以上支持
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                throw new Exception("no support for SDK_INT " + Build.VERSION.SDK_INT);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                throw new Exception("no support for SDK_INT " + Build.VERSION.SDK_INT);
            }
            // A null result makes the unboxing in the comparison throw, which ends in the generic
            // RuntimeException below.
            Integer dstRequestOrientation = (Integer) ReflectInvoker.findMethod(ActivityTaskManagerProxy.getActivityTaskManagerClass(), "getRequestedOrientation", IBinder.class).invoke(ActivityTaskManagerHolder.getActivityTaskManager(), token);
            Integer srcScreenOrientation = targetInfo.screenOrientation;
            if ((int) dstRequestOrientation != (int) srcScreenOrientation) {
                int requestedOrientation = srcScreenOrientation;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    throw new Exception("no support for SDK_INT " + Build.VERSION.SDK_INT);
                }
                Method setRequestedOrientationMethod = ReflectInvoker.findMethod(ActivityTaskManagerProxy.getActivityTaskManagerClass(), "setRequestedOrientation", IBinder.class, int.class);
                setRequestedOrientationMethod.invoke(ActivityTaskManagerHolder.getActivityTaskManager(), token, requestedOrientation);
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException(String.format("setRequestedOrientationIfNeed token=%s targetInfo=%s/%s", token, targetInfo.packageName, targetInfo.name), e);
        } catch (Exception e) {
            throw new RuntimeException(String.format("setRequestedOrientationIfNeed token=%s targetInfo=%s/%s", token, targetInfo.packageName, targetInfo.name), e);
        }
    }

    /**
     * The guard is outside the try, so callers on P and lower receive its Exception. Any Throwable
     * thrown inside the try is swallowed.
     */
    public static void setTaskDescription(Context context, IBinder token, ActivityInfo targetInfo) throws Exception {
        // 仅 Q 及以上支持
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            throw new Exception("no support for SDK_INT " + Build.VERSION.SDK_INT);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method method = ReflectInvoker.findMethod(ActivityTaskManagerProxy.getActivityTaskManagerClass(), "setTaskDescription", IBinder.class, ActivityManager.TaskDescription.class);
                ActivityManager.TaskDescription task = TaskDescriptionBuilder.build(context, token, targetInfo.applicationInfo);
                method.invoke(ActivityTaskManagerHolder.getActivityTaskManager(), token, task);
            }
        } catch (Throwable e) {
        }
    }

}
