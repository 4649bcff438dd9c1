/*
 * Carries event notifications across a Binder boundary. Stub.Proxy flattens each call into a
 * Parcel and sends it with a numeric transaction code, and Stub.onTransact rebuilds the arguments
 * and calls the listener implementation that extends Stub. notifyEventWithInfo travels as code 1
 * and notifyEvent as code 2, so the proxy's write order and the stub's read order must match field
 * by field. When the remote side reports a code as unhandled and a static default implementation
 * is set, the proxy hands the call to that object instead.
 */
package app.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExtListener extends IInterface {
   /**
    * Sent as transaction code 2: the event type, the two strings, then a 1/0 presence flag
    * followed by the Bundle only when the flag is 1.
    */
   void notifyEvent(int eventType, String source, String message, Bundle data) throws RemoteException;

   /**
    * Sent as transaction code 1; after the notifyEvent strings it carries detail and time, then
    * the Bundle and the ConnectionCallback, each behind its own presence flag.
    */
   void notifyEventWithInfo(int eventType, String source, String message, String detail, long time, Bundle data, ConnectionCallback callback) throws RemoteException;

   abstract class Stub extends Binder implements IExtListener {
      /**
       * Interface token written at the head of every request and checked by enforceInterface
       * before any argument is read; the proxy writes the same text as a literal, so both must
       * change together.
       */
      private static final String DESCRIPTOR = "com.dralerio.droidplugin.pluginmanager.IExtListener";

      public Stub() {
         // Registering this object under the descriptor is what lets queryLocalInterface in
         // asInterface find it when the caller is in the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static IExtListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            // A non-null local result means the binder belongs to this process, so calls reach the
            // listener directly with no marshalling; any other binder is wrapped in a new Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof IExtListener ? (IExtListener)local : new Stub.Proxy(binder);
         }
      }

      public static IExtListener getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // INTERFACE_TRANSACTION is the framework's descriptor query and is answered with the
         // descriptor string alone, without the enforceInterface check.
         if (code != INTERFACE_TRANSACTION) {
            switch(code) {
            case 1:
               data.enforceInterface(DESCRIPTOR);
               // The code parameter is reused to hold the event type, since the switch has already
               // chosen this case.
               code = data.readInt();
               String source = data.readString();
               String message = data.readString();
               String detail = data.readString();
               long time = data.readLong();
               Bundle extras;
               // A nonzero flag means the sender wrote a Bundle right after it; with 0 nothing
               // follows and the listener receives null.
               if (data.readInt() != 0) {
                  extras = Bundle.CREATOR.createFromParcel(data);
               } else {
                  extras = null;
               }

               ConnectionCallback callback;
               // The callback flag comes after the Bundle, so the Bundle must be fully consumed
               // before this read.
               if (data.readInt() != 0) {
                  callback = ConnectionCallback.CREATOR.createFromParcel(data);
               } else {
                  callback = null;
               }

               this.notifyEventWithInfo(code, source, message, detail, time, extras, callback);
               // Marks the reply as exception-free so that the proxy's readException returns
               // normally.
               reply.writeNoException();
               return true;
            case 2:
               data.enforceInterface(DESCRIPTOR);
               code = data.readInt();
               String eventSource = data.readString();
               String eventMessage = data.readString();
               Bundle eventExtras;
               if (data.readInt() != 0) {
                  eventExtras = Bundle.CREATOR.createFromParcel(data);
               } else {
                  eventExtras = null;
               }

               this.notifyEvent(code, eventSource, eventMessage, eventExtras);
               reply.writeNoException();
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            reply.writeString(DESCRIPTOR);
            return true;
         }
      }

      static final class Proxy implements IExtListener {
         /**
          * Process-wide fallback checked by both proxy methods when transact reports a code as
          * unhandled; it stays null until something assigns it.
          */
         public static IExtListener sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public final IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public final void notifyEvent(int eventType, String source, String message, Bundle data) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            IBinder remote = this.mRemote;
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IExtListener");
               request.writeInt(eventType);
               request.writeString(source);
               request.writeString(message);
               if (data != null) {
                  request.writeInt(1);
                  data.writeToParcel(request, 0);
               } else {
                  request.writeInt(0);
               }

               // transact returns false when the remote side did not handle code 2; only then, and
               // only with a default set, is the call rerouted, otherwise readException rethrows
               // any exception the remote wrote into the reply.
               handled = remote.transact(2, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().notifyEvent(eventType, source, message, data);
            } finally {
               // Recycling in finally returns both parcels to the pool on every exit, including
               // the early return and any thrown exception.
               response.recycle();
               request.recycle();
            }

         }

         @Override
         public final void notifyEventWithInfo(int eventType, String source, String message, String detail, long time, Bundle data, ConnectionCallback callback) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IExtListener");
               request.writeInt(eventType);
               request.writeString(source);
               request.writeString(message);
               request.writeString(detail);
               // The write order here matches the reads in onTransact case 1; swapping two writes
               // would shift every later read on the receiving side.
               request.writeLong(time);
               if (data != null) {
                  request.writeInt(1);
                  data.writeToParcel(request, 0);
               } else {
                  request.writeInt(0);
               }

               if (callback != null) {
                  request.writeInt(1);
                  callback.writeToParcel(request, 0);
               } else {
                  request.writeInt(0);
               }

               // Same fallback rule as notifyEvent, using code 1.
               handled = this.mRemote.transact(1, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().notifyEventWithInfo(eventType, source, message, detail, time, data, callback);
            } finally {
               response.recycle();
               request.recycle();
            }

         }
      }
   }
}
