package app.core;

import android.content.Context;

/** The handler table of a hooked content provider interface. */
public abstract class ProxyHookBase<T extends InterfaceResult> extends HookBase2<T> {
    protected ProxyHookBase(Context context, InterfaceResult owner) {
        super(context, owner);
    }
}
