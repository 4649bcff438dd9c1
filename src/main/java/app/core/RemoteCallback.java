/*
 * Binder interface for ad event callbacks, where every method carries only a request id. Proxy
 * turns each call into a synchronous transaction. On the receiving side, Stub.onTransact checks
 * the interface token, reads the id back, and passes it to dispatch, which calls the method with
 * that index. The indices used in Proxy and the cases in dispatch must stay in the same order, and
 * METHODS must equal their count; otherwise events arrive under the wrong method or are dropped.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of RewardAdBridge: the events of one ad request, told apart by requestId. Each
 * method is transaction FIRST_CALL_TRANSACTION + its index below, carrying the request id.
 */
public interface RemoteCallback extends  IInterface {
    /**
     * Declaration order here has no effect on the wire; the index sent comes from the numbers
     * written in Proxy and in dispatch.
     */
    void onRewardedVideoAdLoadSuccess(long requestId) throws RemoteException;

    void onRewardedVideoAdLoadFailed(long requestId) throws RemoteException;

    void onRewardedVideoAdOpened(long requestId) throws RemoteException;

    void onRewardedVideoAdClosed(long requestId) throws RemoteException;

    void onRewardedVideoShowSucceeded(long requestId) throws RemoteException;

    void onRewardedVideoAdShowFailed(long requestId) throws RemoteException;

    void onRewardedVideoAdClicked(long requestId) throws RemoteException;

    void onInterstitialAdReady(long requestId) throws RemoteException;

    void onInterstitialAdLoadFailed(long requestId) throws RemoteException;

    void onInterstitialAdOpened(long requestId) throws RemoteException;

    void onInterstitialAdClosed(long requestId) throws RemoteException;

    void onInterstitialAdShowSucceeded(long requestId) throws RemoteException;

    void onInterstitialAdShowFailed(long requestId) throws RemoteException;

    void onInterstitialAdClicked(long requestId) throws RemoteException;

    /**
     * Receiving side: onTransact decodes the request id and calls the method of the code.
     */
    abstract class Stub extends Binder implements RemoteCallback {
        /**
         * Interface token: Proxy writes it first and enforceInterface checks it, so both sides
         * must use the same string; queryLocalInterface also looks up the local stub under it.
         */
        private static final String DESCRIPTOR = "app.core.RemoteCallback";
        /**
         * Valid indices are 0 through 13; codes outside that range go to Binder's default
         * handling, so adding a method requires raising this count.
         */
        private static final int METHODS = 14;

        public Stub() {
            // Registering the stub under DESCRIPTOR lets queryLocalInterface on its own binder
            // return it, so asInterface can skip the proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteCallback asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls are plain Java calls;
            // otherwise every call becomes a transaction through Proxy.
            return local instanceof RemoteCallback ? (RemoteCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Example: code FIRST_CALL_TRANSACTION + 3 gives index 3, which dispatch sends to
            // onRewardedVideoAdClosed.
            int index = code - FIRST_CALL_TRANSACTION;
            if (index < 0 || index >= METHODS) {
                // Codes below or above the range, including system codes such as
                // INTERFACE_TRANSACTION, fall back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
            // The token is read before the id, in the order Proxy wrote them; a mismatched token
            // throws SecurityException and the id is never read.
            data.enforceInterface(DESCRIPTOR);
            dispatch(this, index, data.readLong());
            // Marks a normal return so that the caller's reply.readException finds nothing to
            // rethrow.
            reply.writeNoException();
            return true;
        }

        /**
         * Static and keyed by index, so one switch serves any RemoteCallback; an index with no
         * case does nothing, and onTransact's range check keeps such indices out.
         */
        private static void dispatch(RemoteCallback callback, int index, long requestId) throws RemoteException {
            switch (index) {
                case 0:
                    callback.onRewardedVideoAdLoadSuccess(requestId);
                    break;
                case 1:
                    callback.onRewardedVideoAdLoadFailed(requestId);
                    break;
                case 2:
                    callback.onRewardedVideoAdOpened(requestId);
                    break;
                case 3:
                    callback.onRewardedVideoAdClosed(requestId);
                    break;
                case 4:
                    callback.onRewardedVideoShowSucceeded(requestId);
                    break;
                case 5:
                    callback.onRewardedVideoAdShowFailed(requestId);
                    break;
                case 6:
                    callback.onRewardedVideoAdClicked(requestId);
                    break;
                case 7:
                    callback.onInterstitialAdReady(requestId);
                    break;
                case 8:
                    callback.onInterstitialAdLoadFailed(requestId);
                    break;
                case 9:
                    callback.onInterstitialAdOpened(requestId);
                    break;
                case 10:
                    callback.onInterstitialAdClosed(requestId);
                    break;
                case 11:
                    callback.onInterstitialAdShowSucceeded(requestId);
                    break;
                case 12:
                    callback.onInterstitialAdShowFailed(requestId);
                    break;
                case 13:
                    callback.onInterstitialAdClicked(requestId);
                    break;
            }
        }

        /**
         * Client side: writes the request id under the method's code to the remote binder.
         */
        static final class Proxy implements RemoteCallback {
            /**
             * Binder of the receiving stub; every transaction is sent to it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Synchronous call with flags 0: transact blocks until the receiver returns, and
             * readException then rethrows any exception it reported. Both parcels come from the
             * pool and are recycled in finally, even when transact or readException throws.
             */
            private void call(int index, long requestId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first and then the id, the same order in which onTransact
                    // reads them.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(requestId);
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRewardedVideoAdLoadSuccess(long requestId) throws RemoteException {
                // Index 0 matches case 0 of dispatch; each method below uses the index of its own
                // case there.
                call(0, requestId);
            }

            @Override
            public void onRewardedVideoAdLoadFailed(long requestId) throws RemoteException {
                call(1, requestId);
            }

            @Override
            public void onRewardedVideoAdOpened(long requestId) throws RemoteException {
                call(2, requestId);
            }

            @Override
            public void onRewardedVideoAdClosed(long requestId) throws RemoteException {
                call(3, requestId);
            }

            @Override
            public void onRewardedVideoShowSucceeded(long requestId) throws RemoteException {
                call(4, requestId);
            }

            @Override
            public void onRewardedVideoAdShowFailed(long requestId) throws RemoteException {
                call(5, requestId);
            }

            @Override
            public void onRewardedVideoAdClicked(long requestId) throws RemoteException {
                call(6, requestId);
            }

            @Override
            public void onInterstitialAdReady(long requestId) throws RemoteException {
                call(7, requestId);
            }

            @Override
            public void onInterstitialAdLoadFailed(long requestId) throws RemoteException {
                call(8, requestId);
            }

            @Override
            public void onInterstitialAdOpened(long requestId) throws RemoteException {
                call(9, requestId);
            }

            @Override
            public void onInterstitialAdClosed(long requestId) throws RemoteException {
                call(10, requestId);
            }

            @Override
            public void onInterstitialAdShowSucceeded(long requestId) throws RemoteException {
                call(11, requestId);
            }

            @Override
            public void onInterstitialAdShowFailed(long requestId) throws RemoteException {
                call(12, requestId);
            }

            @Override
            public void onInterstitialAdClicked(long requestId) throws RemoteException {
                call(13, requestId);
            }
        }
    }
}
