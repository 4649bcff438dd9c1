package app.core;

import java.util.List;

/** What the process table reports of one running plugin process. */
public class RunningProcessInfo {
    public final int pid;
    public final String packageName;
    public final String processName;
    public final List<String> packages;
    public int appPid;
    public int appUid;
    public long appStartTime;
    public long processStartTime;

    /**
     * With this constructor the app pid, uid and start times stay zero.
     */
    public RunningProcessInfo(int pid, String packageName, String processName, List<String> packages) {
        this.pid = pid;
        this.packageName = packageName;
        this.processName = processName;
        this.packages = packages;
    }

    /**
     * This one fills the app pid, uid and start times as well as the process fields.
     */
    public RunningProcessInfo(int pid, String packageName, String processName, List<String> packages,
                             int appPid, int appUid, long appStartTime, long processStartTime) {
        this(pid, packageName, processName, packages);
        this.appPid = appPid;
        this.appUid = appUid;
        this.appStartTime = appStartTime;
        this.processStartTime = processStartTime;
    }
}
