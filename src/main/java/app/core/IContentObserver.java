/*
 * Defines a Binder contract that carries content-change notifications (a self-change flag, an
 * optional Uri and a user id) to an observer that may live in another process. ContentObserverStub
 * is the receiving side: its constructor registers it under DESCRIPTOR, and onTransact unpacks
 * incoming calls into the abstract onChange. asInterface gives callers the local object when the
 * binder is in-process, otherwise a ContentObserverProxy that packs onChange into a one-way
 * transaction. Proxy and stub must write and read the parcel in the same order: token, flag, Uri
 * marker with optional Uri, then user id.
 */
package app.core;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContentObserver extends IInterface {
    /**
     * This method is called when a content change occurs.
     *
     * @param selfChange True if this is a self-change notification.
     * @param uri        The Uri of the changed content, or null.
     * @param userId     The user id sent along with the change.
     */
    void onChange(boolean selfChange, Uri uri, int userId) throws RemoteException;

    abstract class ContentObserverStub extends Binder implements IContentObserver {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.contentservice.IContentObserver";
        /**
         * The only call code; proxy and stub must use the same value.
         */
        static final int TRANSACTION_onChange = (IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Construct the stub at attach it to the interface.
         */
        public ContentObserverStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IContentObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Finds the object attached in the constructor when the binder lives in this process,
            // so local callers skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IContentObserver) {
                return (IContentObserver) iin;
            }
            return new ContentObserverProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onChange: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = 0 != data.readInt();
                    Uri _arg1;
                    // The marker int tells whether the proxy wrote a Uri: 0 means the Uri was null
                    // and nothing else was written for it.
                    if (0 != data.readInt()) {
                        _arg1 = Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    int userId = data.readInt();
                    this.onChange(_arg0, _arg1, userId);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static IContentObserver getDefaultImpl() {
            return ContentObserverProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final class ContentObserverProxy implements IContentObserver {
            /**
             * Fallback observer called when transact returns false; it is null until some caller
             * assigns it.
             */
            public static IContentObserver sDefaultImpl;
            private IBinder remote;

            ContentObserverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onChange(boolean selfChange, Uri uri, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((selfChange) ? (1) : (0)));
                    if ((uri != null)) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    // FLAG_ONEWAY returns without waiting for the remote, so no reply parcel is
                    // used; a false result hands the call to the default implementation if one is
                    // set.
                    boolean _result = this.remote.transact(TRANSACTION_onChange, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_result && ContentObserverStub.getDefaultImpl() != null) {
                        ContentObserverStub.getDefaultImpl().onChange(selfChange, uri, userId);
                        return;
                    }
                } finally {
                    // Runs even when transact throws, returning the parcel to the pool.
                    _data.recycle();
                }
            }
        }
    }
}
