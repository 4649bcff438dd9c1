package app.core;

import android.content.Context;

/** The handler table of a hooked content provider interface. */
public abstract class ProxyHookBase<T extends ServiceProxy> extends ServiceHook<T> {
    protected ProxyHookBase(Context context, ServiceProxy owner) {
        super(context, owner);
    }
}
