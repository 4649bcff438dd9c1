package app.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The per-plugin ops service ("PluginOpsService"): the op modes of a package. */
public interface PluginOps extends IInterface {
    String DESCRIPTOR = "app.core.PluginOps";
    /**
     * The proxy and the stub must use the same code, or onTransact passes the call on to Binder's
     * default handling.
     */
    int TRANSACTION_getModes = IBinder.FIRST_CALL_TRANSACTION;

    int[] getModes(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements PluginOps {
        protected Stub() {
            // Attaching the interface lets queryLocalInterface return this object inside the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginOps asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls skip parcelling. For a
            // remote binder, the calls are wrapped in a Proxy.
            return local instanceof PluginOps ? (PluginOps) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getModes) {
                // The token has to be read first, in the order the proxy wrote it. A descriptor
                // that does not match makes enforceInterface throw.
                data.enforceInterface(DESCRIPTOR);
                int[] modes = getModes(data.readString());
                // The no-exception marker is written before the result because the proxy's
                // readException reads it first.
                reply.writeNoException();
                reply.writeIntArray(modes);
                return true;
            }
            // Unknown codes, including the framework's interface and dump transactions, go to
            // Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /** The server side: OpTable answers getModes with the package's stored modes. */
    abstract class PluginOpsStub extends Stub {
        @Override
        public int[] getModes(String packageName) {
            // getModes is the only call carried over binder. The other methods here are called on
            // the object directly.
            return getOps(packageName);
        }

        public abstract boolean setOps(String packageName, int[] ops, int[] modes);

        public abstract boolean setOp(String packageName, int op, int mode);

        public abstract Bundle getAllOps();

        public abstract int[] getOpsChecked(String packageName);

        public abstract int getOpChecked(String packageName, int op);

        public abstract int[] getOpsChecked(String packageName, int[] ops);

        public abstract int[] getOps(String packageName);

        public abstract int getOp(String packageName, int op);

        public abstract int[] getOps(String packageName, int[] ops);
    }

    final class Proxy implements PluginOps {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public int[] getModes(String packageName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The write order here (token first, then package name) has to match the read
                // order in onTransact.
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                remote.transact(TRANSACTION_getModes, data, reply, 0);
                // An exception written by the remote side is thrown here before the result is
                // read.
                reply.readException();
                // A null array written by the stub comes back as null.
                return reply.createIntArray();
            } finally {
                // Both parcels are recycled in finally, so they go back to the pool even when
                // transact throws.
                reply.recycle();
                data.recycle();
            }
        }
    }
}
