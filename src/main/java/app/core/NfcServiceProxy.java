package app.core;

import android.content.Context;

/** Installs NfcHookManager on the "nfc" system service. */
public final class NfcServiceProxy extends ServiceProxy<NfcHookManager> {
    public NfcServiceProxy(Context context) throws ClassNotFoundException {
        super(context, "nfc", Class.forName("android.nfc.INfcAdapter$Stub"), ServiceManagerProxy.getService("nfc"));
    }

    @Override
    protected ServiceHook createReceiver() {
        return new NfcHookManager(context, this);
    }
}
