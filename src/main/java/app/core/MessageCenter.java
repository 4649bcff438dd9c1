package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * GameService 把结果（激励视频 what 1 成功、-1 失败，arg1 原样带回调用方的 type）经 handler
 * 转发给最近一次发命令的客户端 Messenger（Message.replyTo）。
 */
public class MessageCenter {
    public static Messenger client;

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("MessageCenter", "toBrowser what " + msg.what + " arg1 " + msg.arg1 + " obj " + msg.obj);
            if (client == null) {
                return;
            }
            try {
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                Logger.debug("MessageCenter", "client gone " + e);
                client = null;
            }
        }
    };
}
