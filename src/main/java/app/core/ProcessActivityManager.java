package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's plugin processes as the system lists them: which packages run in a process, and
 * ending the processes of a package before it is replaced or deleted.
 */
public final class ProcessActivityManager {
    private static final String TAG = "ProcessActivityManager";
    private static ProcessActivityManager instance;

    private ProcessActivityManager() {
    }

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls all get
     * the same object.
     */
    public static synchronized ProcessActivityManager getInstance(PackageGuard guard) {
        if (instance == null) {
            instance = new ProcessActivityManager();
        }
        return instance;
    }

    private static List<ActivityManager.RunningAppProcessInfo> processes() {
        Context context = HostContext.context();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; an empty list lets callers loop without a null
        // check.
        return list != null ? list : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }

    /** Kills the host's other processes that run the package. */
    public void killPackage(String packageName) {
        for (ActivityManager.RunningAppProcessInfo info : processes()) {
            // The current process is skipped so the host never kills itself, and entries without a
            // package list are ignored.
            if (info.pid != Process.myPid() && info.pkgList != null && Arrays.asList(info.pkgList).contains(packageName)) {
                Process.killProcess(info.pid);
            }
        }
    }

    /** The packages running in the process. */
    public List<String> getProcessPackages(int pid) {
        for (ActivityManager.RunningAppProcessInfo info : processes()) {
            if (info.pid == pid && info.pkgList != null) {
                // Copied into an ArrayList so that callers get a resizable list.
                return new ArrayList<>(Arrays.asList(info.pkgList));
            }
        }
        // An unknown pid, or one without a package list, gives an empty list rather than null.
        return new ArrayList<>();
    }

    /** A call from a plugin process failed in the package service. */
    public void onRemoteError(int pid, Throwable error) {
        Logger.d(TAG, "call from pid " + pid + " failed: " + error);
    }
}
