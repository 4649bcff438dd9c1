/*
 * Defines a cross-process callback through which one side reports activity lifecycle events, each
 * tagged with an int id, a class name and a binder token. Callers obtain an implementation via
 * Stub.asInterface: in the same process they get the object itself and calls are direct, otherwise
 * they get a Proxy that flattens the arguments into a Parcel and sends them over mRemote.transact.
 * On the receiving side Stub.onTransact switches on the transaction code, reads the arguments back
 * in the same order, and invokes the subclass's notify method. Both sides must share the same
 * descriptor string, the same TRANSACTION_ numbering and the same argument order for a call to
 * decode correctly.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method carries the same three leading arguments; notifyLaunch alone adds two flags, which
 * travel as ints because the Parcel calls used here have no boolean form.
 */
public interface IActivityCallback extends IInterface {

    public void notifyCreate(int pluginId, String className, IBinder token) throws RemoteException;

    public void notifyStart(int pluginId, String className, IBinder token) throws RemoteException;

    public void notifyResume(int pluginId, String className, IBinder token) throws RemoteException;

    public void notifyStop(int pluginId, String className, IBinder token) throws RemoteException;

    public void notifyDestroy(int pluginId, String className, IBinder token) throws RemoteException;

    public void notifyPause(int pluginId, String className, IBinder token) throws RemoteException;

    public void notifyLaunch(int pluginId, String className, IBinder token, boolean isStandard, boolean isTransparentTheme) throws RemoteException;

    /**
     * Receiving end of the channel: a concrete subclass supplies the seven notify methods, and an
     * instance is handed to the other process as an IBinder.
     */
    abstract class Stub extends Binder implements IActivityCallback {

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface return it directly when the caller shares this process.
            attachInterface(this, "com.dralerio.droidplugin.pluginmanager.IActivityCallback");
        }

        /**
         * Returns null for a null binder, the local object when the binder was created in this
         * process, and otherwise a new Proxy, so callers need no code of their own to tell local
         * from remote.
         */
        public static IActivityCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");

            // Same-process case: the cast object is returned, so calls skip parceling and the
            // arguments arrive as the very objects passed.
            if (((iin != null)) && (iin instanceof IActivityCallback)) {
                return (IActivityCallback) iin;
            }
            // Each call wraps the binder in a fresh Proxy; two calls with the same binder yield
            // distinct Proxy objects sharing one mRemote.
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Each case reads fields in exactly the order the matching Proxy method wrote them;
            // reading in another order would misread the int, string and binder slots.
            switch (code) {
                // Built-in query for the descriptor, answered without calling any notify method.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    return true;
                case TRANSACTION_notifyCreate: {
                    // Checks the interface token written by Proxy.writeInterfaceToken and throws
                    // if the descriptor differs, so a parcel meant for another interface is never
                    // decoded as this one.
                    data.enforceInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    IBinder _arg2;
                    _arg2 = data.readStrongBinder();
                    this.notifyCreate(_arg0, _arg1, _arg2);
                    // Marks the reply as successful; Proxy.readException reads this marker first,
                    // and an exception thrown by notifyCreate escapes before the marker is
                    // written.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyStart: {
                    data.enforceInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    IBinder _arg2;
                    _arg2 = data.readStrongBinder();
                    this.notifyStart(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyResume: {
                    data.enforceInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    IBinder _arg2;
                    _arg2 = data.readStrongBinder();
                    this.notifyResume(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // The case order here differs from the interface declaration order; only the code
                // value matters, because both sides use the same constants.
                case TRANSACTION_notifyPause: {
                    data.enforceInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    IBinder _arg2;
                    _arg2 = data.readStrongBinder();
                    this.notifyPause(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyStop: {
                    data.enforceInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    IBinder _arg2;
                    _arg2 = data.readStrongBinder();
                    this.notifyStop(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyDestroy: {
                    data.enforceInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    IBinder _arg2;
                    _arg2 = data.readStrongBinder();
                    this.notifyDestroy(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyLaunch: {
                    data.enforceInterface("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    IBinder _arg2;
                    _arg2 = data.readStrongBinder();
                    boolean _arg3;
                    // Any nonzero int decodes as true; the Proxy writes 1 or 0, so isStandard=true
                    // arrives as 1 and becomes true.
                    _arg3 = (0 != data.readInt());
                    boolean _arg4;
                    _arg4 = (0 != data.readInt());
                    this.notifyLaunch(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles framework-level codes and
                // returns false for others; a false result is what the Proxy's default-impl branch
                // tests.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in the order create, start, resume, pause,
         * stop, destroy, launch; renumbering one breaks calls with any peer still using the old
         * values.
         */
        static final int TRANSACTION_notifyCreate = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_notifyStart = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_notifyResume = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_notifyPause = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_notifyStop = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_notifyDestroy = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_notifyLaunch = (IBinder.FIRST_CALL_TRANSACTION + 6);

        /**
         * Returns the static Proxy.sDefaultImpl; it is null unless some caller assigns it, in
         * which case the Proxy methods never delegate.
         */
        public static IActivityCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Sending end used for a binder living in another process: each method marshals its
         * arguments into a pooled Parcel and blocks in transact until the reply arrives.
         */
        static final class Proxy implements IActivityCallback {

            /**
             * The remote binder every call is sent through; asBinder returns it so the proxy can
             * be passed on or compared as the underlying binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by every Proxy instance: when set, any call whose transact returns false is
             * rerouted to it with the original arguments.
             */
            public static IActivityCallback sDefaultImpl;


            @Override
            public final void notifyCreate(int pluginId, String className, IBinder token) throws RemoteException {
                // Both parcels come from the Parcel pool and must go back via recycle in the
                // finally block, on success, delegation or exception alike.
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Must be written first, because onTransact's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    _data.writeInt(pluginId);
                    _data.writeString(className);
                    _data.writeStrongBinder(token);
                    // Flags 0 makes this a two-way call: the thread waits for onTransact to finish
                    // and fill _reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyCreate, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a default set, is the call redirected instead of reading
                    // the reply.
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().notifyCreate(pluginId, className, token);
                        return;
                    }
                    // Rethrows, in this process, an exception the remote side recorded in the
                    // reply; when none was recorded the method returns normally.
                    _reply.readException();
                } finally {
                    // Runs after both the early return and a thrown exception, so neither parcel
                    // stays checked out.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same marshalling as notifyCreate; only the code differs, so the receiver routes this
             * call to notifyStart.
             */
            @Override
            public final void notifyStart(int pluginId, String className, IBinder token) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    _data.writeInt(pluginId);
                    _data.writeString(className);
                    _data.writeStrongBinder(token);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyStart, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().notifyStart(pluginId, className, token);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Identical layout under TRANSACTION_notifyResume.
             */
            @Override
            public final void notifyResume(int pluginId, String className, IBinder token) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    _data.writeInt(pluginId);
                    _data.writeString(className);
                    _data.writeStrongBinder(token);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyResume, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().notifyResume(pluginId, className, token);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Identical layout under TRANSACTION_notifyPause, whose code value is 3 even though
             * pause is declared after stop and destroy.
             */
            @Override
            public final void notifyPause(int pluginId, String className, IBinder token) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    _data.writeInt(pluginId);
                    _data.writeString(className);
                    _data.writeStrongBinder(token);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyPause, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().notifyPause(pluginId, className, token);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Identical layout under TRANSACTION_notifyStop, code value 4.
             */
            @Override
            public final void notifyStop(int pluginId, String className, IBinder token) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    _data.writeInt(pluginId);
                    _data.writeString(className);
                    _data.writeStrongBinder(token);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyStop, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().notifyStop(pluginId, className, token);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Identical layout under TRANSACTION_notifyDestroy, code value 5.
             */
            @Override
            public final void notifyDestroy(int pluginId, String className, IBinder token) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    _data.writeInt(pluginId);
                    _data.writeString(className);
                    _data.writeStrongBinder(token);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyDestroy, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().notifyDestroy(pluginId, className, token);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the three shared fields, then the two flags, matching the five reads in
             * onTransact's notifyLaunch case.
             */
            @Override
            public final void notifyLaunch(int pluginId, String className, IBinder token, boolean isStandard, boolean isTransparentTheme) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IActivityCallback");
                    _data.writeInt(pluginId);
                    _data.writeString(className);
                    _data.writeStrongBinder(token);
                    // Encodes true as 1 and false as 0; for isStandard=false and
                    // isTransparentTheme=true the parcel ends with the ints 0, 1.
                    _data.writeInt(((isStandard) ? (1) : (0)));
                    _data.writeInt(((isTransparentTheme) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyLaunch, _data, _reply, 0);
                    if ((!_status && (Stub.getDefaultImpl() != null))) {
                        // The default receives the original boolean values, not their int
                        // encoding.
                        Stub.getDefaultImpl().notifyLaunch(pluginId, className, token, isStandard, isTransparentTheme);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
