package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * GameService forwards results (rewarded video: what 1 for success, -1 for failure; arg1 carries the
 * caller's type back unchanged) through handler to the client Messenger that last sent a command
 * (Message.replyTo).
 */
public class MessageCenter {
    /**
     * Replaced by each command's replyTo; null means results have nowhere to go and are dropped.
     */
    public static Messenger client;

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("MessageCenter", "toBrowser what " + msg.what + " arg1 " + msg.arg1 + " obj " + msg.obj);
            if (client == null) {
                return;
            }
            try {
                // A copy is sent because the handler recycles msg once handleMessage returns.
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                Logger.debug("MessageCenter", "client gone " + e);
                // A dead client is dropped; results are lost until a new command sets one.
                client = null;
            }
        }
    };
}
