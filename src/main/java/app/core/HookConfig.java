package app.core;

import android.content.Context;

/** Installs NfcHookManager on the "nfc" system service. */
public final class HookConfig extends InterfaceResult<NfcHookManager> {
    public HookConfig(Context context) throws ClassNotFoundException {
        super(context, "nfc", Class.forName("android.nfc.INfcAdapter$Stub"), ServiceManagerProxy.getService("nfc"));
    }

    @Override
    protected HookBase2 createReceiver() {
        return new NfcHookManager(context, this);
    }
}
