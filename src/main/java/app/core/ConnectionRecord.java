package app.core;

import android.content.pm.ActivityInfo;
import android.os.IBinder;

/** A plugin activity running in a process, keyed by its token. */
public class ConnectionRecord {
    public final IBinder token;
    /**
     * Both fields are final, so a record never changes after it is built.
     */
    public final ActivityInfo activityInfo;

    public ConnectionRecord(IBinder token, ActivityInfo activityInfo) {
        this.token = token;
        this.activityInfo = activityInfo;
    }
}
