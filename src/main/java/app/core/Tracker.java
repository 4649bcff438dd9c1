/*
 * Runs a local-socket server on whatever thread executes the singleton's run method. The loop
 * blocks in accept on an abstract-namespace socket and posts each connection to one background
 * handler thread, so sessions are handled one at a time in arrival order. Each session reads one
 * line with a three-second timeout, takes the peer's pid and uid from the socket credentials, and
 * parses the number after "PPID=" for lines that begin with the fork request prefix. Every session
 * closes its stream and socket. Any exception ends the server loop, and the handler thread and
 * server socket are then released.
 */
package app.core;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tracker implements Runnable {

    private static final String TAG = "Tracker";
    /**
     * Read before each accept; because accept blocks, a change takes effect only after the next
     * connection arrives or accept fails.
     */
    private boolean stopped = false;
    /**
     * Synchronized on itself whenever a session reads it.
     */
    private List<Object> sessions = new ArrayList<>();

    private Tracker() {
    }

    public static Tracker getInstance() {
        return Tracker.InstanceHolder.INSTANCE;
    }

    public void run() {
        HandlerThread ht = null;
        LocalServerSocket server = null;

        try {
            server = new LocalServerSocket("com.game.trmoney.DroidPlugin.LocalSocket");
            ht = new HandlerThread("Server-Socket-Session");
            ht.start();
            // All sessions go through this Handler's single looper, so a slow session delays the
            // ones queued behind it.
            Handler h = new Handler(ht.getLooper());

            while (!this.stopped) {
                LocalSocket socket = server.accept();
                h.post(new Tracker.SessionHandler(this, socket));
            }
        } catch (Exception e) {
        } finally {
            if (ht != null) {
                ht.quit();
            }

            if (null != server) {
                try {
                    server.close();
                } catch (IOException e) {
                }
            }

        }

    }

    static final class SessionHandler implements Runnable {
        private final LocalSocket socket;
        private final app.core.Tracker server;

        public SessionHandler(app.core.Tracker server, LocalSocket clientSocket) {
            this.socket = clientSocket;
            this.server = server;
        }

        public final void run() {
            DataInputStream dis = null;

            String line;
            int pid;
            int uid;
            String TAG = app.core.Tracker.TAG;

            try {
                // Reads time out after 3000 ms, so a client that never sends a newline holds the
                // session thread for at most that long.
                this.socket.setSoTimeout(3000);
                dis = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
                line = dis.readLine();
                pid = this.socket.getPeerCredentials().getPid();
                uid = this.socket.getPeerCredentials().getUid();
                Object[] tmp = new Object[]{line, pid, uid};

                if (!TextUtils.isEmpty(line) && line.startsWith("REQUEST:ON_FORK:PID=")) {
                    try {
                        // The parse starts 5 characters after "PPID=". For example,
                        // "REQUEST:ON_FORK:PID=12,PPID=7" parses 7. If "PPID=" is absent, indexOf
                        // returns -1, the substring starts at index 4, and the parse fails inside
                        // this try.
                        Integer.parseInt(line.substring(line.indexOf("PPID=") + 5));
                        synchronized (this.server.sessions) {
                            for (Object session : this.server.sessions) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            } finally {
                // The stream and then the socket are closed on every path, and errors while
                // closing are ignored.
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e) {
                    }
                }

                if (this.socket != null) {
                    try {
                        this.socket.close();
                    } catch (IOException e) {
                    }
                }

            }

        }
    }

    static final class InstanceHolder {
        /**
         * Built on the first getInstance call, when InstanceHolder is initialized; JVM class
         * initialization constructs it once even if several threads call at the same moment.
         */
        private static Tracker INSTANCE = new Tracker();
    }
}
