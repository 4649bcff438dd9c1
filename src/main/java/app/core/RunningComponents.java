/*
 * Answers questions about this process's running activities and services, and finishes activities.
 * Each query first reads ActivityThread's internal activity or service map by reflection and, if
 * that throws, falls back to ActivityTokenRegistry, which recordActivity and removeActivity keep
 * up to date. Services have no such fallback and report 0. The timestamp calls forward to the
 * registry. The reflective finishing path touches only activities whose package PluginHost reports
 * as loaded, while the registry fallback finishes whatever it recorded.
 */
package app.core;

import android.app.Activity;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class RunningComponents {
    private static final String TAG = "RunningComponents";

    public static Activity getActivityByToken(IBinder token) {
        try {
            return ReflectionAccess.getActivity(token);
        } catch (Exception e) {
            return ActivityTokenRegistry.getActivity(token);
        }
    }

    public static int getActivityCount() {
        try {
            // Counts ActivityThread's own records, which can include activities the registry never
            // recorded; the registry count is used only when reflection fails.
            return ReflectionAccess.getActivityMap().size();
        } catch (Exception e) {
            return ActivityTokenRegistry.getActivityRecords().size();
        }
    }

    public static int getServiceCount() {
        try {
            return ReflectionAccess.getServiceMap().size();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTimestamp() {
        try {
            // Returns -1 before any reset or mark, 0 after resetTimestamp, and otherwise the time
            // of the last markTimestamp.
            return ActivityTokenRegistry.getTimestamp();
        } catch (Exception e) {
            return -1L;
        }
    }

    public static void finishActivity(IBinder token) {
        try {
            ReflectionAccess.finishActivity(token);
        } catch (Exception e) {
            // The fallback finishes the recorded activity without the loaded-package check.
            ActivityTokenRegistry.finishActivity(token);
        }

    }

    public static void finishAllActivities() {
        try {
            ReflectionAccess.finishAllActivities();
        } catch (Throwable e) {
            // There is no registry fallback here: the caught failure, checked or not, reaches the
            // caller as it was thrown.
            throw throwCaughtError(e);
        }
    }

    public static void recordActivity(Activity activity) {
        ActivityTokenRegistry.register(activity);
    }

    public static void resetTimestamp() {
        ActivityTokenRegistry.resetTimestamp();
    }

    public static void markTimestamp() {
        ActivityTokenRegistry.recordTimestamp();
    }

    public static void removeActivity(IBinder token) throws RemoteException {
        // Only the registry is updated; ActivityThread's own map is not touched.
        ActivityTokenRegistry.unregister(token);
    }

    // rethrows the given throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException throwCaughtError(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged and escapes the
        // checked-exception rule; the RuntimeException return type only lets callers write
        // "throw".
        throw (T) thrown;
    }


    static final class ReflectionAccess {
        private static final Object activitiesLock = new Object();
        private static final Object servicesLock = new Object();
        private static Field activitiesField;
        private static Field servicesField;

        private static Map getActivityMap() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            // The Field lookup is cached once under its own lock, but the map is read again on
            // each call, outside the lock, from the ActivityThread instance.
            synchronized (activitiesLock) {
                if (activitiesField == null) {
                    Class activityThreadClass = ActivityThreadHelper.getActivityThreadClass();
                    activitiesField = FieldUtils.getField(activityThreadClass, "mActivities");
                }
            }

            // The values are ActivityThread's per-activity records, not Activity objects;
            // getActivity and finishAllActivities read each record's "activity" field.
            return (Map) activitiesField.get(ActivityThreadHelper.getActivityThread());
        }

        public static Map getServiceMap() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
            synchronized (servicesLock) {
                if (servicesField == null) {
                    Class activityThreadClass = ActivityThreadHelper.getActivityThreadClass();
                    servicesField = FieldUtils.getField(activityThreadClass, "mServices");
                }
            }

            return (Map) servicesField.get(ActivityThreadHelper.getActivityThread());
        }

        public static void finishActivity(IBinder token) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, RemoteException {
            Activity activity = ActivityThreadHelper.getActivity(token);
            // A token with no activity, or an activity whose package PluginHost does not report as
            // loaded, is left alone.
            if (activity != null && PluginHost.isPackageLoaded(activity.getPackageName())) {
                activity.finish();
            }

        }

        public static void finishAllActivities() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, RemoteException {
            Collection records = getActivityMap().values();
            Iterator iterator = records.iterator();

            while (iterator.hasNext()) {
                Object record = iterator.next();
                // Null entries in the map are skipped.
                if (record != null) {
                    Activity activity = (Activity) FieldUtils.getFieldValue(record, "activity");
                    if (activity != null && PluginHost.isPackageLoaded(activity.getPackageName())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.finishAndRemoveTask();
                        } else {
                            activity.finish();
                        }
                    }
                }
            }

        }

        public static Activity getActivity(IBinder token) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
            // An unknown token gives null.
            Object activity = getActivityMap().get(token);
            return activity != null ? (Activity) FieldUtils.getFieldValue(activity, "activity") : null;
        }
    }
}
