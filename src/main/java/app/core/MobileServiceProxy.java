package app.core;

import android.content.Context;

/** Installs MobileServiceHook on the "phone" system service. */
public final class MobileServiceProxy extends ServiceProxy<MobileServiceHook> {
    public MobileServiceProxy(Context context) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException when the stub isn't on this device; the
        // constructor passes it on.
        super(context, "phone", Class.forName("com.android.internal.telephony.ITelephony$Stub"), ServiceManagerProxy.getService("phone"));
    }

    @Override
    protected ServiceHook createReceiver() {
        return new MobileServiceHook(context, this);
    }
}
