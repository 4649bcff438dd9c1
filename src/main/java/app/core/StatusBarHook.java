package app.core;

import android.content.Context;

/** The status-bar service hook: no handlers of its own, every call goes to the real service. */
public final class StatusBarHook extends ServiceHook<StatusBarServiceProxy> {
    /**
     * No hooks are added, so invoke forwards every call to the real status-bar service.
     */
    public StatusBarHook(Context context, ServiceProxy owner) {
        super(context, owner);
    }
}
