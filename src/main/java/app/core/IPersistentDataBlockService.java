/*
 * Exposes, across a binder connection, a service that stores and returns a byte block, wipes it,
 * reports its current and maximum size, and reads or sets an unlock flag and a lock state.
 * Stub.asInterface picks a direct local object or a Proxy; the Proxy writes an interface token and
 * arguments into a Parcel, sends it with one of eight transaction codes, and reads back an
 * exception marker followed by the result. BinderStub.onTransact on the receiving side reverses
 * this: it checks the token, reads arguments, calls the subclass's method, then writes the marker
 * and the result. The two sides stay in step only while they share the descriptor, the code
 * numbering and the type of each parcel field.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Results travel as int, long or byte array; booleans are carried as ints in both directions.
 */
public interface IPersistentDataBlockService extends IInterface {
    /**
     * The int returned by the implementation is passed back unchanged; the shown code gives it no
     * meaning.
     */
    int write(byte[] data) throws RemoteException;

    byte[] read() throws RemoteException;

    /**
     * Takes no arguments and returns nothing, so a successful call shows only as the absence of an
     * exception.
     */
    void wipe() throws RemoteException;

    int getDataBlockSize() throws RemoteException;

    /**
     * The only method carrying a long; it is written with writeLong and read with readLong, and
     * mixing in an int call on either side would misalign the reply.
     */
    long getMaximumDataBlockSize() throws RemoteException;

    void setOemUnlockEnabled(boolean enabled) throws RemoteException;

    boolean getOemUnlockEnabled() throws RemoteException;

    int getFlashLockState() throws RemoteException;

    /**
     * Receiving end: a subclass implements the eight methods and this class decodes incoming
     * transactions into calls on them.
     */
    abstract class BinderStub extends Binder implements IPersistentDataBlockService {

        public BinderStub() {
            // Ties this object to the descriptor so asInterface in the same process finds it and
            // skips parceling.
            this.attachInterface(this, "com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
        }

        /**
         * Null binder gives null; a binder created in this process gives the registered object;
         * any other binder is wrapped in a new Proxy.
         */
        public static IPersistentDataBlockService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
            if ((iin != null) && (iin instanceof IPersistentDataBlockService)) {
                return (IPersistentDataBlockService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without touching the service methods.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    return true;
                }
                case TRANSACTION_write: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    byte[] _arg0;
                    // Rebuilds the array from a length-prefixed run of bytes, so the
                    // implementation receives a new array holding the sent contents.
                    _arg0 = data.createByteArray();
                    int _result = this.write(_arg0);
                    reply.writeNoException();
                    // The result follows the no-exception marker, matching the Proxy's
                    // readException-then-readInt order.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_read: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    byte[] _result = this.read();
                    reply.writeNoException();
                    // Sends the returned array with its length; the Proxy rebuilds it with
                    // createByteArray.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_wipe: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    this.wipe();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDataBlockSize: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    int _result = this.getDataBlockSize();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMaximumDataBlockSize: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    long _result = this.getMaximumDataBlockSize();
                    reply.writeNoException();
                    // Eight bytes are written here, matching the readLong in the Proxy.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_setOemUnlockEnabled: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    boolean _arg0;
                    // Nonzero means true; the Proxy only ever sends 1 or 0.
                    _arg0 = (0 != data.readInt());
                    this.setOemUnlockEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOemUnlockEnabled: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    boolean _result = this.getOemUnlockEnabled();
                    reply.writeNoException();
                    // Boolean results leave as 1 or 0 and the Proxy turns any nonzero value back
                    // into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getFlashLockState: {
                    data.enforceInterface("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    int _result = this.getFlashLockState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Codes outside the eight are handed to Binder.onTransact, which handles framework
                // codes and returns false for others.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0 through 7 in declaration order; both ends must
         * use the same numbering.
         */
        static final int TRANSACTION_write = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_wipe = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getDataBlockSize = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getMaximumDataBlockSize = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setOemUnlockEnabled = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getOemUnlockEnabled = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getFlashLockState = IBinder.FIRST_CALL_TRANSACTION + 7;


        /**
         * Reads Proxy.sDefaultImpl; nothing shown assigns it, so without outside setup the Proxy
         * never delegates.
         */
        public static IPersistentDataBlockService getDefaultImpl() {
            return BinderStub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        /**
         * Client side for a remote binder: each call makes one blocking transact and decodes the
         * reply in the order onTransact wrote it.
         */
        static final class Proxy implements IPersistentDataBlockService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            /**
             * Static and shared by all Proxy instances; when set it receives any call whose
             * transact reports the code as unhandled.
             */
            public static IPersistentDataBlockService sDefaultImpl;


            @Override
            public final int write(byte[] data) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Declared outside try so it can be returned after finally has recycled both
                // parcels.
                int _result;
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // Writes the array with its length prefix, matching createByteArray in
                    // onTransact.
                    _data.writeByteArray(data);
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_write, _data, _reply, 0);
                    // Returning from inside try still runs finally, so the parcels are recycled
                    // before the delegated result reaches the caller.
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        return BinderStub.getDefaultImpl().write(data);
                    }
                    // Must precede readInt: the reply starts with the exception marker, and
                    // skipping it would return the marker as the result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Reached only on the normal path; if readException throws, the exception
                // propagates after the finally block runs.
                return _result;
            }

            @Override
            public final byte[] read() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // No arguments follow the token; the request holds the descriptor alone.
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_read, _data, _reply, 0);
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        return BinderStub.getDefaultImpl().read();
                    }
                    _reply.readException();
                    // Rebuilds the array written by writeByteArray in onTransact.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void wipe() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // The reply carries only the marker, so readException is the only check that
                    // the wipe completed without error.
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_wipe, _data, _reply, 0);
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        BinderStub.getDefaultImpl().wipe();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getDataBlockSize() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // Reply layout is the marker followed by one int.
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_getDataBlockSize, _data, _reply, 0);
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        return BinderStub.getDefaultImpl().getDataBlockSize();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final long getMaximumDataBlockSize() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // Reply layout is the marker followed by one long.
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_getMaximumDataBlockSize, _data, _reply, 0);
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        return BinderStub.getDefaultImpl().getMaximumDataBlockSize();
                    }
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void setOemUnlockEnabled(boolean enabled) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // Sent as 1 or 0; onTransact turns nonzero back into true.
                    _data.writeInt(((enabled) ? (1) : (0)));
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_setOemUnlockEnabled, _data, _reply, 0);
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        BinderStub.getDefaultImpl().setOemUnlockEnabled(enabled);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean getOemUnlockEnabled() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // Reply layout is the marker followed by an int holding the boolean.
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_getOemUnlockEnabled, _data, _reply, 0);
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        return BinderStub.getDefaultImpl().getOemUnlockEnabled();
                    }
                    _reply.readException();
                    // Decodes 1 as true and 0 as false, and any other nonzero value also as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getFlashLockState() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.persistentdata.IPersistentDataBlockService");
                    // The int state is passed through unchanged; the shown code assigns no meaning
                    // to its values.
                    boolean _status = mRemote.transact(BinderStub.TRANSACTION_getFlashLockState, _data, _reply, 0);
                    if ((!_status && (BinderStub.getDefaultImpl() != null))) {
                        return BinderStub.getDefaultImpl().getFlashLockState();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
