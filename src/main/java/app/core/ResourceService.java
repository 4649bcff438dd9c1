/*
 * Answers local-socket requests from this app's own processes by producing a plugin resource file
 * on disk. init stores the host context and starts run on its own thread. run accepts connections
 * on a named local server socket and hands each one to a SocketHandler on a pooled thread. The
 * handler reads one JSON line, checks the peer uid, and writes back OKAY or FAIL from
 * handleRequest, which resolves the package and tries extractFromApk before downloadResource. The
 * singleton's context and packageManager are shared by all handlers and are set by init before run
 * starts.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ResourceService implements Runnable {

	private static final String TAG = "ResourceService";

	private boolean stopped = false;

	public Context context;
	public PackageManager packageManager;

	/**
	 * The holder class is loaded on the first getInstance call, so the instance is created lazily
	 * and JVM class initialization makes that creation happen once.
	 */
	private static class InstanceHolder {
		private static ResourceService instance = new ResourceService();
	}

	public static ResourceService getInstance() {
		return InstanceHolder.instance;
	}

	private ResourceService() {

	}

	/** Starts the service once, in the host that runs the plugin framework. */
	public static synchronized void init() {
		ResourceService service = getInstance();
		// A null context marks an unstarted service, so repeat calls neither rebind the context
		// nor start a second accept thread; synchronized keeps two callers from both passing this
		// check.
		if (service.context == null) {
			service.context = HostContext.hostContext;
			service.packageManager = service.context.getPackageManager();
			new Thread(service, "ResourceService").start();
		}
	}

	@Override
	public void run() {
		
		ExecutorService executor = null;
		LocalServerSocket local = null;

		try {
			executor = Executors.newCachedThreadPool(new ServiceThreadFactory());

			// Clients connect by this socket name; if it is already bound, construction throws and
			// run ends at once.
			local = new LocalServerSocket("DroidPlugin.LocalSocket.AssetService");

			while (!stopped) {

				// accept blocks; any exception leaves the loop, and the finally block stops
				// in-flight handlers with shutdownNow and closes the server socket.
				LocalSocket s = local.accept();

				executor.execute(new SocketHandler(this, s));
			}
		} catch (Exception e) {
		} finally {
			if (executor != null)
				executor.shutdownNow();
			try {
				if (local != null)
					local.close();
			} catch (IOException e) {
			}
		}
	}

	static final class SocketHandler implements Runnable {

		private final LocalSocket socket;
		private final ResourceService owner;

		public SocketHandler(ResourceService owner, LocalSocket socket) {
			this.socket = socket;
			this.owner=owner;
		}

		@Override
		public final void run() {
			DataInputStream ds = null;
			try {
				// A 3000 ms read timeout keeps a silent client from holding a pool thread; the
				// timeout throws and the request is dropped.
				socket.setSoTimeout(3000);

				ds = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

				// Only the first line is read, so a request must be a single line of JSON ended by
				// a newline or end of stream.
				String request = ds.readLine();

				int pid = socket.getPeerCredentials().getPid();

				int uid = socket.getPeerCredentials().getUid();

				// only this app's own processes (the host and its plugins) are answered
				String result = uid == Process.myUid() ? owner.handleRequest(request) : "FAIL";

				// The reply has no terminator; the client sees its end when the socket is closed
				// in finally.
				socket.getOutputStream().write(result.getBytes());

			} catch (Exception e) {
				// a failed request is dropped; the socket is closed below
			} finally {
				if (ds != null)
					try {
						ds.close();
					} catch (Exception ignored) {
					}
				if (socket != null)
					try {
						socket.close();
					} catch (IOException ignored) {
					}
			}
		}
	}

	static final class ServiceThreadFactory implements ThreadFactory {

		private static final AtomicInteger poolCounter = new AtomicInteger(1);

		private final ThreadGroup group;
		private final AtomicInteger threadCounter = new AtomicInteger(1);
		private final String namePrefix;

		ServiceThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			// Threads join the security manager's group when one exists, else the creating
			// thread's group, and are forced to non-daemon, normal priority, with names like
			// ResourceService-Pool-1-Thread-1.
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			namePrefix = "ResourceService-Pool-" + poolCounter.getAndIncrement() + "-Thread-";
		}

		@Override
		public final Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
			if (t.isDaemon()) {
				t.setDaemon(false);
			}
			if (t.getPriority() != Thread.NORM_PRIORITY) {
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
		}
	}

	// The request is JSON with the target "file" path and its "prefix";
	// the part after the prefix is "<package>/<resource>".
	private String handleRequest(String request) {

		if (TextUtils.isEmpty(request)) {
			return "FAIL";
		}

		try {
			JSONObject object = new JSONObject(request);
			String fullPath = object.getString("file");

			File file = new File(fullPath);
			try {
				String prefix = object.getString("prefix");
				// the file stays inside the prefix folder
				if (!file.getCanonicalPath().startsWith(new File(prefix).getCanonicalPath() + File.separator))
					return "FAIL";
				// Example: prefix /d/res and file /d/res/com.a/assets/x.png give filename
				// com.a/assets/x.png, pkg com.a and res assets/x.png; a filename without a slash
				// makes indexOf return -1 and substring throw, which ends in FAIL.
				String filename = fullPath.substring(prefix.length() + 1);
				String pkg = filename.substring(0, filename.indexOf("/"));
				String res = filename.substring(filename.indexOf("/") + 1);

				// The plugin manager is asked first, and the system package manager is the
				// fallback; its NameNotFoundException just leaves info null, which is answered
				// with FAIL.
				PackageInfo info = PluginManager.getInstance().getPackageInfo(pkg, 0);
				try {
					if (info == null)
						info = packageManager.getPackageInfo(pkg, 0);
				} catch (PackageManager.NameNotFoundException e) {
				}

				boolean get = false;

				if (info != null) {
					get = extractFromApk(info, res, fullPath);
					if (!get) {
						downloadResource(info, res, fullPath);
					}
				} else {
					return "FAIL";
				}

				// The answer depends only on whether the target exists afterward, so a file left
				// by an earlier request also gives OKAY.
				boolean exist = file.exists();
				if (exist)
					return "OKAY";
				else
					return "FAIL";

			} catch (Exception e) {

				// Any failure deletes the target so no partial file is left, and the outer catch
				// turns the rethrown exception into FAIL.
				file.delete();

				throw new Exception(String.format("%s -> %s", e.getMessage(), request), e);		}

		} catch (Exception e) {
			return "FAIL";
		}

	}

	private static boolean extractFromApk(PackageInfo info, String res, String target) throws IOException {
		File desc = new File(target);
		InputStream in = null;
		OutputStream out = null;
		ZipFile zipfile = null;

		try {
			// An existing target counts as success and is not rewritten.
			if (desc.exists())
				return true;

			zipfile=new ZipFile(info.applicationInfo.sourceDir);
			// res is looked up as an entry name inside the archive at sourceDir; a missing entry
			// returns false so the caller falls back to downloading.
			ZipEntry entry = zipfile.getEntry(res);

			if (entry == null)
				return false;

			if (entry.isDirectory()) {
				desc.mkdirs();
			} else {

				// Parent folders are created first because FileOutputStream fails when they are
				// missing.
				desc.getParentFile().mkdirs();

				in = zipfile.getInputStream(entry);
				out = new FileOutputStream(desc);
				byte[] buffer = new byte[8 * 1024];
				int cnt = 0;
				while ((cnt = in.read(buffer)) != -1) {
					out.write(buffer, 0, cnt);
				}

				out.flush();
			}
			return true;
		} catch (Exception e) {
			// On any read or write error the partial target is removed and false is returned,
			// letting the caller try the download.
			desc.delete();
			return false;
		} finally {
			if (target != null)
				if (zipfile!=null)
					zipfile.close();
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {

				}
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {

				}
		}
	}

	private static void downloadResource(PackageInfo info, String res, String targetfile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			File local = new File(targetfile);

			if (local.exists())
				return;

			final String endpoint = "http://203.0.113.48:8080/AppResourcesServer/ResourcesServlet?pkg=%s&v=%s&vn=%s&res=%s";

			// The query carries the package name, versionCode, versionName and resource path,
			// filled in that order.
			final String url = String.format(endpoint, info.packageName, info.versionCode, info.versionName, res);

			URL u = new URL(url);

			local.getParentFile().mkdirs();

			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// Connect and read timeouts of 1000 ms each bound how long the handler waits on the
			// server.
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.connect();

			int code = conn.getResponseCode();

			// Any status other than 200 throws; the exception reaches handleRequest's catch, which
			// deletes the target.
			if (code != 200) {
				throw new IOException("Http connect fail:" + url);
			}

			in = conn.getInputStream();
			out = new FileOutputStream(local);
			byte[] buffer = new byte[8 * 1024];
			int cnt = 0;
			while ((cnt = in.read(buffer)) != -1) {
				out.write(buffer, 0, cnt);
			}

			out.flush();

		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {

				}
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {

				}

		}
	}
}
