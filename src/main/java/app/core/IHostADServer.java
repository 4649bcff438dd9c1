/*
 * Exposes an ad-control service over Binder through nine calls, each taking a source string, a tag
 * string, a PluginAdListener and one trailing value whose type depends on the call. Stub.Proxy
 * writes the arguments into a Parcel, passing the listener as a Binder reference, and sends a
 * fixed transaction code. Stub.onTransact reads the arguments back in the same order and
 * dispatches to the implementation that extends Stub. The three boolean queries send their answer
 * as an int after the no-exception marker, and the six other calls reply with the marker alone. If
 * a transaction is reported unhandled and a static default implementation is set, the proxy
 * forwards the call to that object.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostADServer extends IInterface {
   /**
    * Transaction code 3; value travels as a long.
    */
   void reportStart(String source, String tag, PluginAdListener listener, long value) throws RemoteException;

   /**
    * Transaction code 9; the last argument is a string rather than a number, so case 9 reads it
    * with readString.
    */
   void reportMessage(String source, String tag, PluginAdListener listener, String message) throws RemoteException;

   /**
    * Transaction code 1, the only query whose value is an int; the reply carries 1 for true and 0
    * for false.
    */
   boolean isAdAllowed(String source, String tag, PluginAdListener listener, int value) throws RemoteException;

   /**
    * Transaction code 2; value travels as an int.
    */
   void setAdMode(String source, String tag, PluginAdListener listener, int value) throws RemoteException;

   /**
    * Transaction code 4; value travels as a long.
    */
   void setAdTimeout(String source, String tag, PluginAdListener listener, long value) throws RemoteException;

   /**
    * Transaction code 5; the answer comes back as an int that the proxy maps nonzero to true.
    */
   boolean isAdEnabled(String source, String tag, PluginAdListener listener, long value) throws RemoteException;

   /**
    * Transaction code 6; value travels as a long.
    */
   void startAd(String source, String tag, PluginAdListener listener, long value) throws RemoteException;

   /**
    * Transaction code 7; value travels as a long.
    */
   void stopAd(String source, String tag, PluginAdListener listener, long value) throws RemoteException;

   /**
    * Transaction code 8; answer encoded as an int in the same way as isAdEnabled.
    */
   boolean isAdReady(String source, String tag, PluginAdListener listener, long value) throws RemoteException;

   abstract class Stub extends Binder implements IHostADServer {
      /**
       * Token checked by enforceInterface at the start of every case; the proxies write the same
       * text as a literal, so the two must stay equal or every call fails the check.
       */
      private static final String DESCRIPTOR = "com.dralerio.droidplugin.pluginmanager.IHostADServer";

      public Stub() {
         // Attaching under the descriptor is what lets asInterface hand back this object itself to
         // callers in the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static IHostADServer asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            // A same-process binder resolves to the implementation itself; a remote one is wrapped
            // in a new Proxy on each asInterface call.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof IHostADServer ? (IHostADServer)local : new Stub.Proxy(binder);
         }
      }

      public static IHostADServer getDefaultImpl() {
         // Returns the shared fallback held in Proxy.sDefaultImpl, which is null until assigned.
         return Stub.Proxy.sDefaultImpl;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // INTERFACE_TRANSACTION is the framework's descriptor query; every other code goes
         // through the switch.
         if (code != INTERFACE_TRANSACTION) {
            int readyResult;
            switch(code) {
            case 1:
               data.enforceInterface(DESCRIPTOR);
               int allowedResult;
               // Java evaluates arguments left to right, so the reads run source, tag, listener
               // binder, then int, the same order the proxy wrote them in.
               if (this.isAdAllowed(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readInt())) {
                  allowedResult = 1;
               } else {
                  allowedResult = 0;
               }

               // The no-exception marker must precede the result, because the proxy calls
               // readException before readInt.
               reply.writeNoException();
               reply.writeInt(allowedResult);
               return true;
            case 2:
               data.enforceInterface(DESCRIPTOR);
               // Same read order as case 1, with the trailing value read as an int to match the
               // setAdMode proxy's writeInt.
               this.setAdMode(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readInt());
               reply.writeNoException();
               return true;
            case 3:
               data.enforceInterface(DESCRIPTOR);
               // From this case through case 8 the trailing value is read with readLong, matching
               // the proxies' writeLong.
               this.reportStart(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
               reply.writeNoException();
               return true;
            case 4:
               data.enforceInterface(DESCRIPTOR);
               this.setAdTimeout(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
               reply.writeNoException();
               return true;
            case 5:
               data.enforceInterface(DESCRIPTOR);
               // For example, an implementation returning true leaves the reply holding the
               // no-exception marker followed by 1.
               boolean enabled = this.isAdEnabled(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
               reply.writeNoException();
               reply.writeInt(enabled ? 1 : 0);
               return true;
            case 6:
               data.enforceInterface(DESCRIPTOR);
               this.startAd(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
               reply.writeNoException();
               return true;
            case 7:
               data.enforceInterface(DESCRIPTOR);
               this.stopAd(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
               reply.writeNoException();
               return true;
            case 8:
               data.enforceInterface(DESCRIPTOR);
               // Encoded like case 1, by an explicit if/else rather than a conditional expression.
               boolean ready = this.isAdReady(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
               reply.writeNoException();
               if (ready) {
                  readyResult = 1;
               } else {
                  readyResult = 0;
               }

               reply.writeInt(readyResult);
               return true;
            case 9:
               data.enforceInterface(DESCRIPTOR);
               // The fourth argument is read as a string, matching the reportMessage proxy's
               // writeString.
               this.reportMessage(data.readString(), data.readString(), PluginAdListener.Stub.asInterface(data.readStrongBinder()), data.readString());
               reply.writeNoException();
               return true;
            default:
               // Unknown codes go to Binder.onTransact; a false result from there is what makes
               // the proxy's transact report the call as unhandled.
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            reply.writeString(DESCRIPTOR);
            return true;
         }
      }

      static final class Proxy implements IHostADServer {
         /**
          * Process-wide fallback consulted by every proxy method when transact returns false; it
          * stays null until something assigns it.
          */
         public static IHostADServer sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public final IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public final boolean isAdAllowed(String source, String tag, PluginAdListener listener, int value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            IBinder remote = this.mRemote;
            boolean result = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               // A null listener is sent as a null binder reference; otherwise only its binder
               // travels, and the stub rebuilds it with PluginAdListener.Stub.asInterface.
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               request.writeInt(value);
               // false means the far side did not handle code 1; with a default set, that object
               // answers in place of the remote.
               boolean handled = remote.transact(1, request, response, 0);
               if (!handled && Stub.getDefaultImpl() != null) {
                  return Stub.getDefaultImpl().isAdAllowed(source, tag, listener, value);
               } else {
                  response.readException();
                  // The value parameter is reused to hold the reply int; a reply of 1 sets result
                  // to true, and 0 leaves it false.
                  value = response.readInt();
                  if (value != 0) {
                     result = true;
                  }

                  return result;
               }
            } finally {
               // Recycling in finally returns both parcels to the pool on every exit, including
               // the returns inside the try and any thrown exception.
               response.recycle();
               request.recycle();
            }
         }

         @Override
         public final boolean isAdEnabled(String source, String tag, PluginAdListener listener, long value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            boolean result = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               request.writeLong(value);
               // result briefly holds transact's handled flag and is then replaced by the decoded
               // answer or by the default implementation's result before it is returned.
               result = this.mRemote.transact(5, request, response, 0);
               if (result || Stub.getDefaultImpl() == null) {
                  response.readException();
                  // The int follows the exception marker, so it is read only after readException
                  // has passed without throwing.
                  int answer = response.readInt();
                  if (answer != 0) {
                     result = true;
                  } else {
                     result = false;
                  }

                  return result;
               }

               result = Stub.getDefaultImpl().isAdEnabled(source, tag, listener, value);
            } finally {
               response.recycle();
               request.recycle();
            }

            // Reached only after the default implementation has answered.
            return result;
         }

         @Override
         public final boolean isAdReady(String source, String tag, PluginAdListener listener, long value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            boolean result = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               request.writeLong(value);
               // Same handling as isAdEnabled, with code 8.
               result = this.mRemote.transact(8, request, response, 0);
               if (result || Stub.getDefaultImpl() == null) {
                  response.readException();
                  int answer = response.readInt();
                  if (answer != 0) {
                     result = true;
                  } else {
                     result = false;
                  }

                  return result;
               }

               result = Stub.getDefaultImpl().isAdReady(source, tag, listener, value);
            } finally {
               response.recycle();
               request.recycle();
            }

            return result;
         }

         @Override
         public final void reportMessage(String source, String tag, PluginAdListener listener, String message) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            IBinder remote = this.mRemote;
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               // message takes the place of the numeric value, matching the readString in case 9.
               request.writeString(message);
               // With code 9 handled, or no default set, readException rethrows any exception the
               // remote wrote; otherwise the default implementation receives the same four
               // arguments.
               handled = remote.transact(9, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().reportMessage(source, tag, listener, message);
            } finally {
               response.recycle();
               request.recycle();
            }

         }

         @Override
         public final void reportStart(String source, String tag, PluginAdListener listener, long value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               request.writeLong(value);
               // Code 3; the long write matches case 3's readLong.
               handled = this.mRemote.transact(3, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().reportStart(source, tag, listener, value);
            } finally {
               response.recycle();
               request.recycle();
            }

         }

         @Override
         public final void setAdMode(String source, String tag, PluginAdListener listener, int value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            IBinder remote = this.mRemote;
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               // The int write matches case 2's readInt; writing a long here would misplace the
               // value on the receiving side.
               request.writeInt(value);
               handled = remote.transact(2, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().setAdMode(source, tag, listener, value);
            } finally {
               response.recycle();
               request.recycle();
            }

         }

         @Override
         public final void setAdTimeout(String source, String tag, PluginAdListener listener, long value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               request.writeLong(value);
               // Code 4; same handled-or-fallback rule as the other void calls.
               handled = this.mRemote.transact(4, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().setAdTimeout(source, tag, listener, value);
            } finally {
               response.recycle();
               request.recycle();
            }

         }

         @Override
         public final void startAd(String source, String tag, PluginAdListener listener, long value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               request.writeLong(value);
               // Code 6; a false result with a default set reroutes the call to startAd on that
               // object.
               handled = this.mRemote.transact(6, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().startAd(source, tag, listener, value);
            } finally {
               response.recycle();
               request.recycle();
            }

         }

         @Override
         public final void stopAd(String source, String tag, PluginAdListener listener, long value) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            boolean handled = false;

            try {
               request.writeInterfaceToken("com.dralerio.droidplugin.pluginmanager.IHostADServer");
               request.writeString(source);
               request.writeString(tag);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               request.writeStrongBinder(listenerBinder);
               request.writeLong(value);
               // Code 7; the reply holds only the exception marker, so nothing is read after
               // readException.
               handled = this.mRemote.transact(7, request, response, 0);
               if (handled || Stub.getDefaultImpl() == null) {
                  response.readException();
                  return;
               }

               Stub.getDefaultImpl().stopAd(source, tag, listener, value);
            } finally {
               response.recycle();
               request.recycle();
            }

         }
      }
   }
}
