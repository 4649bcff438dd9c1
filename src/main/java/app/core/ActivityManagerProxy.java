/*
 * Static helpers that call hidden methods of the system activity manager interface by reflection.
 * The interface class is resolved once and cached, and calls go to the object from
 * ServiceManagerProxy.getActivityManager(). Task, provider, receiver and finish calls are
 * forwarded. Where the hidden method's signature differs by SDK level, finishActivity picks it by
 * version and finishReceiver tries the longer overload first. The task description and orientation
 * helpers reject API levels above P; ActivityTaskManagerProxy holds their counterparts for later
 * levels.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflection helpers for android.app.IActivityManager.
 */
public class ActivityManagerProxy {
    public static String activityManagerClassName = "android.app.IActivityManager";
    static int defaultFlags = 17;
    private static final String TAG = "ActivityManagerProxy";
    /**
     * Filled lazily by getActivityManagerClass and reused by every helper here.
     */
    private static Class activityManagerClass;

    /**
     * If the lookup throws, the cache stays null and the next call tries again.
     */
    public static Class getActivityManagerClass() throws ClassNotFoundException {
        if (activityManagerClass == null) {
            activityManagerClass = ReflectResolver.findClass("android.app.IActivityManager");
        }
        return activityManagerClass;
    }

    /**
     * Returns false both for null and when the interface class cannot be resolved, instead of
     * propagating ClassNotFoundException.
     */
    public static boolean isActivityManager(Object objToCheck) {
        if (objToCheck == null) {
            return false;
        }
        boolean verified = false;
        try {
            Class activityManagerClass = getActivityManagerClass();
            verified = activityManagerClass.isInstance(objToCheck);
        } catch (ClassNotFoundException e) {
        }
        return verified;
    }

    /**
     * The second argument is fixed to false; the reflective result is cast and unboxed to int, and
     * any failure propagates to the caller.
     */
    public static int getTaskForActivity(IBinder token)
            throws Exception {
        Object manager = ServiceManagerProxy.getActivityManager();
        return (int) ReflectInvoker.invoke(ActivityManagerProxy.getActivityManagerClass(), manager, "getTaskForActivity", new Object[]{token, false});
    }

    public static void publishContentProviders(IBinder caller, List<Object> providers)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The parameter type for the lookup comes from caller's runtime class, not IBinder.class,
        // so a null caller throws NullPointerException here before any call is made.
        Method publishContentProvidersMethod = ReflectInvoker.findMethod(ActivityManagerProxy.getActivityManagerClass(), "publishContentProviders", caller.getClass(), List.class);
        publishContentProvidersMethod.invoke(ServiceManagerProxy.getActivityManager(), caller, providers);
    }

    /**
     * The version guard sits outside the try, so on API levels above P the caller receives that
     * Exception. Inside the try, every Throwable, from the method lookup, the
     * TaskDescriptionBuilder call or the invoke, is swallowed.
     */
    public static void setTaskDescription(Context context, IBinder token, ActivityInfo targetInfo) throws Exception {
        // Q 及以上不支持
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            throw new Exception("no support Q");
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method method = ReflectInvoker.findMethod(ActivityManagerProxy.getActivityManagerClass(), "setTaskDescription", IBinder.class, ActivityManager.TaskDescription.class);
                ActivityManager.TaskDescription task = TaskDescriptionBuilder.build(context, token, targetInfo.applicationInfo);
                method.invoke(ServiceManagerProxy.getActivityManager(), token, task);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reads the orientation currently requested for token and sets targetInfo.screenOrientation
     * only when the two differ. For example, a current value of -1 and a target of 1 leads to a
     * set call with 1, while equal values skip the set call. On API levels above P the guard
     * exception is caught below and rethrown as RuntimeException.
     */
    public static void setRequestedOrientationIfNeeded(IBinder token, ActivityInfo targetInfo) {
        try {
            // Q 及以上不支持
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                throw new Exception("no support Q");
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                throw new Exception("no support Q");
            }
            // The reflective result is cast to Integer. If it is null, unboxing in the comparison
            // throws NullPointerException, which the generic catch turns into RuntimeException.
            Integer dstRequestOrientation = (Integer) ReflectInvoker.findMethod(ActivityManagerProxy.getActivityManagerClass(), "getRequestedOrientation", IBinder.class).invoke(ServiceManagerProxy.getActivityManager(), token);
            Integer srcScreenOrientation = targetInfo.screenOrientation;
            if ((int) dstRequestOrientation != (int) srcScreenOrientation) {
                int requestedOrientation = srcScreenOrientation;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    throw new Exception("no support Q");
                }
                Method setRequestedOrientationMethod = ReflectInvoker.findMethod(ActivityManagerProxy.getActivityManagerClass(), "setRequestedOrientation", IBinder.class, int.class);
                setRequestedOrientationMethod.invoke(ServiceManagerProxy.getActivityManager(), token, requestedOrientation);
            }
        } catch (InvocationTargetException e) {
            // Only on API O, an IllegalStateException whose stack trace text has a line with both
            // the exception class name and the fullscreen-only message is tolerated, and the
            // method returns quietly. Every other invocation failure is rethrown.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                String stacks = Log.getStackTraceString(e);
                for (String stack : stacks.split("\n")) {
                    if (stack != null && stack.contains("java.lang.IllegalStateException")) {
                        if (stack.contains("Only fullscreen activities can request orientation")) {
                            return;
                        }
                    }
                }
            }
            // The message carries the token and the package/class of the target activity.
            throw new RuntimeException(String.format("setRequestedOrientationIfNeed token=%s targetInfo=%s/%s", token, targetInfo.packageName, targetInfo.name), e);
        } catch (Exception e) {
            throw new RuntimeException(String.format("setRequestedOrientationIfNeed token=%s targetInfo=%s/%s", token, targetInfo.packageName, targetInfo.name), e);
        }
    }

    /**
     * Tries the six-argument overload with a trailing int flags first. If that lookup fails, the
     * error is swallowed and the five-argument overload is used, so flags is dropped. The boolean
     * argument is false in both cases, and failures of the invoke itself propagate.
     */
    public static void finishReceiver(IBinder who, int resultCode,
                                      String resultData, Bundle map, int flags) throws InvocationTargetException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException {
        Object manager = ServiceManagerProxy.getActivityManager();
        Class activityManagerClass = ActivityManagerProxy.getActivityManagerClass();
        Method finishReceiverMethod = null;
        try {
            finishReceiverMethod = ReflectInvoker.findMethod(activityManagerClass, "finishReceiver", IBinder.class, int.class, String.class, Bundle.class, boolean.class, int.class);
        } catch (Exception e) {
        }
        if (finishReceiverMethod != null) {
            finishReceiverMethod.invoke(manager, who, resultCode, resultData, map, false, flags);
        } else {
            finishReceiverMethod = ReflectInvoker.findMethod(activityManagerClass, "finishReceiver", IBinder.class, int.class, String.class, Bundle.class, boolean.class);
            finishReceiverMethod.invoke(manager, who, resultCode, resultData, map, false);
        }
        return;
    }

    /**
     * Chooses the overload by SDK level. N and later pass an extra int 0, L through M pass an
     * extra boolean false, and older levels pass only three arguments. Every branch finishes with
     * RESULT_CANCELED and null result data, and returns the manager's boolean result.
     */
    public static boolean finishActivity(IBinder token) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Object manager = ServiceManagerProxy.getActivityManager();
        Class activityManagerClass = ActivityManagerProxy.getActivityManagerClass();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Method finishActivityMethod = ReflectResolver.findMethod(activityManagerClass, "finishActivity", IBinder.class, int.class, Intent.class, int.class);
            return (boolean) finishActivityMethod.invoke(manager, token, Activity.RESULT_CANCELED, null, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Method finishActivityMethod = ReflectResolver.findMethod(activityManagerClass, "finishActivity", IBinder.class, int.class, Intent.class, boolean.class);
            return (boolean) finishActivityMethod.invoke(manager, token, Activity.RESULT_CANCELED, null, false);
        } else {
            Method finishActivityMethod = ReflectResolver.findMethod(activityManagerClass, "finishActivity", IBinder.class, int.class, Intent.class);
            return (boolean) finishActivityMethod.invoke(manager, token, Activity.RESULT_CANCELED, null);
        }
    }

}
