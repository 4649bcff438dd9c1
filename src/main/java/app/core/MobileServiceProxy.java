package app.core;

import android.content.Context;

/** Installs ContextHook on the "phone" system service. */
public final class MobileServiceProxy extends InterfaceResult<ContextHook> {
    public MobileServiceProxy(Context context) throws ClassNotFoundException {
        super(context, "phone", Class.forName("com.android.internal.telephony.ITelephony$Stub"), ServiceManagerProxy.getService("phone"));
    }

    @Override
    protected HookBase2 createReceiver() {
        return new ContextHook(context, this);
    }
}
