/*
 * A Binder whose only custom reply is the fixed interface descriptor, so isServiceToken can
 * recognise these tokens from any IBinder; other codes go to the default Binder handling.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

public class ComponentRecord extends Binder {

    private static final String descriptor = "com.dralerio.droidplugin.server.ServiceToken";

    /**
     * False for null; a RemoteException from a remote binder reaches the caller.
     */
    public static boolean isServiceToken(final IBinder binder) throws RemoteException {
        if (binder == null) {
            return false;
        }

        return TextUtils.equals(descriptor, binder.getInterfaceDescriptor());
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case Binder.INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }
        }

        return super.onTransact(code, data, reply, flags);
    }
}
