package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of a plugin's ad listener, passed along with each IHostADServer call.
 */
public interface PluginAdListener extends IInterface {

    abstract class Stub extends Binder implements PluginAdListener {
        /**
         * Both ends of the binder must use this descriptor; asInterface finds a local object only
         * under it.
         */
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.pluginmanager.PluginAdListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginAdListener asInterface(IBinder binder) {
            // A null binder gives null, not a proxy.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned; otherwise a Proxy wraps the
            // remote binder.
            return local instanceof PluginAdListener ? (PluginAdListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final class Proxy implements PluginAdListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
