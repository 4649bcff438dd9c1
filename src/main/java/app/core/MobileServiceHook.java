package app.core;

import android.content.Context;

/**
 * Defines no hooks or overrides of its own. Its behaviour is ServiceHook's.
 */
public final class MobileServiceHook extends ServiceHook<MobileServiceProxy> {

    /**
     * Accepts any ServiceProxy as owner.
     */
    public MobileServiceHook(Context context, ServiceProxy owner) {
        super(context, owner);
    }
}
