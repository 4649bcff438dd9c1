package app.core;

import android.content.Context;

/**
 * Defines no hooks or overrides of its own. Its behaviour is HookBase2's.
 */
public final class ContextHook extends HookBase2<MobileServiceProxy> {

    public ContextHook(Context context, InterfaceResult interfaceResult) {
        super(context, interfaceResult);
    }
}
