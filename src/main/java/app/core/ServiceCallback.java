/*
 * Binder interface with a single one-way call, onServiceConnected, laid out in the usual AIDL
 * stub-and-proxy form. ServiceConnectionStub is the receiving side: it attaches itself under the
 * interface descriptor, and onTransact unpacks transaction 1 into a ComponentName and a binder
 * before calling the subclass. asInterface returns the local object for a binder in this process
 * and otherwise wraps the binder in Proxy. Proxy writes the same layout and sends it with the
 * one-way flag; its static sDefaultImpl, when set, receives the call if the transaction is not
 * delivered.
 */
package app.core;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceCallback extends IInterface {
    void onServiceConnected(
            ComponentName name, IBinder service
    ) throws RemoteException;

    abstract class ServiceConnectionStub extends Binder implements ServiceCallback {
        public ServiceConnectionStub() {
            this.attachInterface(this, "com.dralerio.droidplugin.am.IServiceConnection");
        }

        public static ServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns non-null only for a binder in this process that
                // attached the same descriptor, so callers in this process skip parcelling.
                IInterface iin = obj.queryLocalInterface("com.dralerio.droidplugin.am.IServiceConnection");
                return (((iin != null) && (iin instanceof ServiceCallback)) ?
                        ((ServiceCallback) iin) : new Proxy(obj)
                );
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.dralerio.droidplugin.am.IServiceConnection");
                    ComponentName _arg0;
                    // A leading int tells whether a ComponentName follows: 0 means null, any other
                    // value means a parcelled name, matching what Proxy.onServiceConnected writes.
                    if (0 != data.readInt()) {
                        _arg0 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Read after the name, in the same order the proxy writes them.
                    IBinder _arg1 = data.readStrongBinder();
                    onServiceConnected(_arg0, _arg1);
                    // No reply is written because the caller sends the call one-way.
                    return true;
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can check
                    // which interface the binder implements.
                    reply.writeString("com.dralerio.droidplugin.am.IServiceConnection");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static ServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        static final class Proxy implements ServiceCallback {
            public static ServiceCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final void onServiceConnected(ComponentName name, IBinder service) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.am.IServiceConnection");
                    if (name != null) {
                        _data.writeInt(1);
                        name.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(service);
                    // Flag 1 is FLAG_ONEWAY: the call returns without waiting and no reply parcel
                    // is passed. A false result sends the call to sDefaultImpl, if one is set.
                    boolean _status = this.mRemote.transact(1, _data, null, 1);
                    if (!_status && ServiceConnectionStub.getDefaultImpl() != null) {
                        ServiceConnectionStub.getDefaultImpl().onServiceConnected(name, service);
                        return;
                    }
                } finally {
                    // The request parcel is recycled on every path, including when the fallback
                    // runs or transact throws.
                    _data.recycle();
                }

            }
        }
    }
}
