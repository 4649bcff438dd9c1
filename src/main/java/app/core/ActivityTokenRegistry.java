/*
 * Keeps a process-wide map from each Activity's window token to a record holding that Activity,
 * plus a static timestamp. register reads the token from the Activity by reflection and stores the
 * record under that token. getActivity, finishActivity and finishAll look records up, and
 * unregister removes them. The calls that change the map or finish activities lock on the map
 * itself, while getActivity and getActivityRecords read it without that lock. The timestamp starts
 * at -1, resetTimestamp sets it to 0 and recordTimestamp sets it to the current wall-clock time.
 */
package app.core;

import android.app.Activity;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ActivityTokenRegistry {
    private static long timestamp = -1L;
    private static Map<IBinder, ActivityRecord> activityRecords = new HashMap<>();

    public static Map<IBinder, ActivityRecord> getActivityRecords() {
        return activityRecords;
    }



    public static long getTimestamp() {
        return timestamp;
    }


    final static Activity getActivity(IBinder token) {
        // Scans the values and compares each record's token by identity instead of looking up the
        // key, so a null argument matches a record whose token could not be read.
        for (ActivityRecord record : activityRecords.values()) {
            if (record.token == token) {
                return record.activity;
            }
        }
        return null;
    }

    static ActivityRecord register(Activity activity) {
        synchronized (activityRecords) {
            ActivityRecord r = new ActivityRecord(activity);
            // If reflection failed, the token is null, and HashMap accepts it as a key, so such
            // activities share one null entry and each replaces the one before it.
            activityRecords.put(r.token, r);
            return r;
        }
    }

    static void resetTimestamp() {
        timestamp = 0L;
    }

    static void recordTimestamp() {
        timestamp = System.currentTimeMillis();
    }

    static ActivityRecord unregister(IBinder token) {
        synchronized (activityRecords) {
            return activityRecords.remove(token);
        }
    }

    static void finishActivity(IBinder token) {
        synchronized (activityRecords) {
            ActivityRecord record = activityRecords.get(token);
            // The identity check repeats the key match; an unknown token finds no record and
            // nothing is finished.
            if (record != null && record.token == token) {
                record.activity.finish();
            }
        }
    }

    static void finishAll() {
        synchronized (activityRecords) {
            Iterator iterator = activityRecords.values().iterator();

            while (iterator.hasNext()) {
                ActivityRecord record = (ActivityRecord) iterator.next();
                // On API 21 and above the activity's task is removed as well as the activity being
                // finished; older levels only finish the activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    record.activity.finishAndRemoveTask();
                } else {
                    record.activity.finish();
                }
            }

        }
    }

    static final class ActivityRecord {
        public final Activity activity;
        public IBinder token = null;

        private ActivityRecord(Activity activity) {
            this.activity = activity;
            try {
                // If IllegalAccessException is thrown, the token stays null and the record is
                // still created.
                this.token = (IBinder) FieldUtils.getFieldValue(activity, "mToken");
            } catch (IllegalAccessException e) {
            }
        }
    }
}
