package app.core;

import android.content.Context;

/** Installs FileHook on the "mount" system service. */
public final class MountServiceProxy extends ServiceProxy<FileHook> {
    public MountServiceProxy(Context context) throws ClassNotFoundException {
        // Throws ClassNotFoundException where IStorageManager$Stub doesn't exist.
        super(context, "mount", Class.forName("android.os.storage.IStorageManager$Stub"), ServiceManagerProxy.getService("mount"));
    }

    @Override
    protected ServiceHook createReceiver() {
        return new FileHook(context, this);
    }
}
