package app.core;

import android.content.Context;

/** The status-bar service hook: no handlers of its own, every call goes to the real service. */
public final class StatusBarHook extends HookBase2<BinderProxy2> {
    public StatusBarHook(Context context, InterfaceResult owner) {
        super(context, owner);
    }
}
