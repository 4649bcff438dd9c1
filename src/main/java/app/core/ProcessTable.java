/*
 * Keeps the table of live process records and the table of retired ones, both keyed by pid, and
 * answers lookups over them: which live record should host a component, which records hold a
 * package, and which services and connections they carry. Every method that reads or changes
 * either table does so while holding the processes map's lock. Records are registered by
 * createProcess, then gain services through attachService and connections through addConnection.
 * retireProcess moves a record into the retired table, and removeProcess later drops the pid from
 * both tables.
 */
package app.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 进程表类
 * 功能：管理所有进程record信息
 */
public class ProcessTable {
	private static final String TAG = "ProcessTable";

	// 正在运行中的进程
	public final Map<Integer, ProcessRecord> processes = new HashMap<Integer, ProcessRecord>(5);
	
	// 已被移除的进程列表
	private final Map<Integer, ProcessRecord> removedProcesses = new HashMap<Integer, ProcessRecord>(3);
	
	/**
	 * Host application context: its package name is removed from package sets and treated as no
	 * package by createProcess, and it is passed to the liveness and removability checks.
	 */
	private final Context context;
	
	ProcessTable(Context context) {
		this.context = context;
	}

	/**
	 * Records with a packageName sort before records without one; otherwise they sort by ascending
	 * pid, and a null argument compares as 0. Example: A(pkg x, pid 300), B(no pkg, pid 100) and
	 * C(pkg y, pid 200) sort as C, A, B.
	 */
	private Comparator processComparator = new Comparator() {
		@Override
		public int compare(Object object1, Object object2) {
			ProcessRecord pi1 = (ProcessRecord) object1;
			ProcessRecord pi2 = (ProcessRecord) object2;
			if ((pi1 == null) || (pi2 == null)) {
				return 0;
			}
			if ((pi1.packageName != null) && (pi2.packageName == null)) {
				return -1;
			}
			if ((pi1.packageName == null) && (pi2.packageName != null)) {
				return 1;
			}
			if (pi1.pid > pi2.pid)
				return 1;
			return -1;
		}
	};
   
	/**
	 * Asks the registry for the package with flags 0; a missing package or any exception from the
	 * lookup gives null, which callers treat as no shared user.
	 */
	private static String getSharedUserId(PackageRegistry registry, String packageName) {
		try {
			PackageInfo packageInfo = registry.getPackageInfo(packageName, 0);
			if (packageInfo != null)
				return packageInfo.sharedUserId;
		} catch (Exception e) {
			// 获取包信息失败时返回null
		}
		return null;
	}

	/**
	 * Tries four passes in order over a pid-sorted snapshot of the records and returns the first
	 * match, or null when none fits; the whole search holds the table lock.
	 */
	final ProcessRecord findProcessForComponent(ComponentInfo info, PluginActivityManager activityManager, PackageRegistry registry) throws RemoteException {
		synchronized (processes) {
			List<ProcessRecord> processList = new ArrayList<ProcessRecord>(processes.values());
			Collections.sort(processList, processComparator);
			// This changes the caller's info: an empty processName is replaced by the component's
			// package name, so every later comparison uses the package as the process name.
			if (TextUtils.isEmpty(info.processName)) {
				info.processName = info.packageName;
			}
			
			/**
			 * 1. 查询已运行的进程中是否包含与'info'所在组件包名相同的进程
			 */
			for (ProcessRecord process : processList) {
				// Records failing isAlive are skipped in every pass, so a dead record is never
				// returned; the record's packageName is what gets compared with the component's
				// process name.
				if (process.isAlive(this.context)) {
					// 从已经运行的进程中查询同名的进程
					if ((!TextUtils.isEmpty(process.packageName)) && 
							(TextUtils.equals(info.processName, process.packageName)) && 
							(process.containsPackage(info.packageName))) {
						return process;
					}
				}
			}
			
			/**
			 * 2. 进一步查询是否包含指定进程
			 */
			for (ProcessRecord process : processList) {
				// Same name match as the first pass but tested with hasPackage, so it is reached
				// only when no live record passed containsPackage.
				if (process.isAlive(this.context)) {
					if ((!TextUtils.isEmpty(process.packageName)) && 
							(TextUtils.equals(info.processName, process.packageName)) && 
							(process.hasPackage(info.packageName))) {
						return process;
					}
				}
			}
		
			/**
			 * 3. 如果以上两种情况都不满足，则检查包的共享用户ID及签名是否和'info'的相同
			 */
			String sharedUserId = getSharedUserId(registry, info.packageName);
			// The shared-user pass runs only when the component's own package declares a shared
			// user id.
			if (!TextUtils.isEmpty(sharedUserId)) {
				for (ProcessRecord process : processList) {
					if ((!process.isAlive(this.context)) || 
						(TextUtils.isEmpty(process.packageName))) {
						continue;
					}
					
					if (TextUtils.equals(info.processName, process.packageName)) {
						// Collects the packages the record serves: its granted packages plus its
						// client's process name, minus the host package and empty names. Example:
						// granted {host, p1} with client name p1 leaves {p1}.
						SafeHashSet<String> packages = new SafeHashSet<String>();
						packages.addAll(process.getGrantedPackages());
						packages.add(process.client.getProcessName());
						packages.remove(this.context.getPackageName());
						for (Iterator<String> iterator = packages.iterator(); iterator.hasNext(); ) {
							String pkg = iterator.next();
							if (TextUtils.isEmpty(pkg)) {
								iterator.remove();
							}
						}
						String pkg = null;
						if (packages.size() > 0) {
							// Only the first stored element is checked; the record wins when that
							// package has the same shared user id and checkSignatures on it and
							// the component's package returns 0.
							pkg = (String)packages.elements[0];
						}
						if ((!TextUtils.isEmpty(pkg)) && (TextUtils.equals(getSharedUserId(registry, pkg), sharedUserId)) && ((registry.checkSignatures(pkg, info.packageName)) == 0)) {
							return process;
						}
					}
				}
			}
		
			/**
			 * 4. 查找未绑定进程名且未加载任何包的空闲进程
			 */
		
			for (ProcessRecord process : processList) {
				// Looks for an unclaimed record: empty packageName, a componentKey the activity
				// manager does not report as running, and no package left once the host package
				// and empty names are dropped.
				if (process.isAlive(this.context)) {
					if ((TextUtils.isEmpty(process.packageName)) && 
					    (!activityManager.isProcessRunning(process.componentKey))) {
						if (TextUtils.isEmpty(process.packageName)) {
							Set<String> packages = new SafeHashSet<String>();
							packages.addAll(process.getGrantedPackages());
							packages.add(process.client.getProcessName());							
							packages.remove(this.context.getPackageName());
							for (Iterator<String> iterator = packages.iterator(); iterator.hasNext(); ) {
								String pkg = iterator.next();

								if (TextUtils.isEmpty(pkg))
								      iterator.remove();
							}
							if (packages.size() <= 0) {
								return process;
							}
						}
					}
				}
			}
		}
		// Reached when no pass matched, so callers must handle a null host.
		return null;
	}

	
	// 根据进程id，查找进程
	final ProcessRecord getProcess(int pid) {
		synchronized (this.processes) {
			return this.processes.get(pid);
		}
	}

	/**
	 * Returns a new list of each record whose containsPackage accepts the package or whose remote
	 * packages include it; a record is added once even if both tests hold.
	 */
	final List<ProcessRecord> getProcessesByPackage(String packageName) {
		List<ProcessRecord> result = new ArrayList<ProcessRecord>();
		synchronized (this.processes) {
			for (ProcessRecord process : this.processes.values()) {
				if (process.containsPackage(packageName)) {
					result.add(process);
				} else if (process.getRemotePackages().contains(packageName)) {
					result.add(process);
				}
		    }
		    return result;
		  }
	}
	
	// 获取运行中的服务
	final List<ActivityManager.RunningServiceInfo> getRunningServices() {
		List<ActivityManager.RunningServiceInfo> result = new ArrayList<ActivityManager.RunningServiceInfo>();
		synchronized (this.processes) {
			for (ProcessRecord process : this.processes.values()) {
				if ((process.serviceRecords != null) && (process.serviceRecords.size() > 0)) {
					for (ServiceRecord service : process.serviceRecords.values()) {
						if (service != null) {
							// One entry per non-null service record across all records: uid is
							// always this process's uid, crashCount 0 and foreground false,
							// clientCount counts bindings rather than clients, and started is true
							// when startId is zero or more.
							ActivityManager.RunningServiceInfo runnerInfo = new ActivityManager.RunningServiceInfo();
							runnerInfo.uid = android.os.Process.myUid();
							runnerInfo.pid = process.pid;
							runnerInfo.crashCount = 0;
							runnerInfo.process = process.packageName;
							runnerInfo.foreground = false;
							runnerInfo.clientCount = (service.connections == null ? 0
									: service.connections.size());
							runnerInfo.service = 
								new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name);
							runnerInfo.activeSince = service.activeSince;
							runnerInfo.clientPackage = service.serviceInfo.packageName;
							runnerInfo.started = (service.startId >= 0);
							result.add(runnerInfo);
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Drops the pid from both tables and returns the record that retireProcess stored, so a pid
	 * that was never retired gives null even when a live record was removed.
	 */
	final ProcessRecord removeProcess(int pid) {
		synchronized (this.processes) {
		    processes.remove(pid);
		    return removedProcesses.remove(pid);
		}
	}

	/**
	 * Moves the live record into the retired table; an unknown pid stores a null value, which
	 * hasRemovedPackage skips.
	 */
	final void retireProcess(int pid) {
		synchronized (this.processes) {
		    ProcessRecord process = processes.remove(pid);
		    removedProcesses.put(pid, process);
		}
	}

	/**
	 * Compares packageName with each retired record's componentKey, not with its package set.
	 */
	public final boolean hasRemovedPackage(String packageName) {
		synchronized (this.processes) {
			for (ProcessRecord process : removedProcesses.values()) {
				if ((process != null) && (TextUtils.equals(process.componentKey, packageName)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Throws RuntimeException when the pid has no live record; otherwise stores the connection
	 * under its token and grants the connected activity's package to the record.
	 */
	final void addConnection(int pid, int uid, ConnectionRecord connection) {
		synchronized (this.processes) {
			ProcessRecord process = processes.get(pid);
			if (process == null) {
				throw new RuntimeException(String.format("The process(pid:%s,uid:%s) has not running", new Object[] { 
					pid, uid }));
			}
			process.binderConnections.put(connection.token, connection);
			try {
				// The record's write lock is taken inside the table lock for the grantedPackages
				// update and released in finally even if the add throws.
				process.lock.writeLock().lock();
				process.grantedPackages.add(connection.activityInfo.packageName);
			} finally {
				process.lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Returns the removed connection, or null when the pid has no live record.
	 */
	final ConnectionRecord removeConnection(int pid, IBinder token) {
		synchronized (this.processes) {
			ProcessRecord host = this.processes.get(pid);
			if (host != null) {
				return host.binderConnections.remove(token);
			}
		}
		return null;
	}

	/**
	 * Returns the first match that getServiceRecord reports; since attachService adds a service to
	 * every record, HashMap iteration order decides which record's match comes back.
	 */
	final ServiceRecord findService(ServiceInfo info) {
		synchronized (processes) {
			for (ProcessRecord host : processes.values()) {
				ServiceRecord service = host.getServiceRecord(info);
				if (service != null) {
					return service;
				}
			}
		}
		return null;
	}
	
	/**
	 * Compares by reference; a ServiceRecord's serviceBinder is the record itself, so the token
	 * must be that record object.
	 */
	final ServiceRecord findServiceByToken(IBinder token) {
		synchronized (this.processes) {
			for (ProcessRecord process : processes.values()) {
				for (ServiceRecord service : process.serviceRecords.values()) {
					if ((service != null) && (service.serviceBinder == token)) {
						return service;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds the service with a binding that lists the callback, matched by binder identity in
	 * ServiceBinding.containsClient.
	 */
	final ServiceRecord findServiceByConnection(ServiceCallback callback) {
		synchronized (this.processes) {
			for (ProcessRecord process : processes.values()) {
				if (process.serviceRecords != null) {
					for (ServiceRecord service : process.serviceRecords.values()) {
						if ((service != null)) {
							for (ServiceBinding conn : service.connections) {
								if (conn.containsClient(callback)) {
									return service;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds the service to every record in the table, not just one host; an empty
	 * serviceInfo.processName is first set to the service's package name.
	 */
	final void attachService(ServiceRecord service) {
		synchronized (this.processes) {
			for (ProcessRecord process : processes.values()) {
				if (process != null) {
					if (TextUtils.isEmpty(service.serviceInfo.processName)) {
						service.serviceInfo.processName = service.serviceInfo.packageName;
					}
					process.addService(service);
				}
			}
		}
	}

	/**
	 * Registers a new record for a pid not yet in the table and throws RuntimeException if it is
	 * already there; lastAccess holds the creation time, which getRunningProcessDetails later
	 * reports as the process start time.
	 */
	public final ProcessRecord createProcess(int pid, int uid, String processName, 
			String packageName, String pkgName, IBinder binder, PluginProcessClient client, ProviderInfo provider) {
		ProcessRecord process = null;

		synchronized (this.processes) {
			if (this.processes.get(pid) != null) {
				throw new RuntimeException(String.format("The process(pid:%s) has running", pid));
			}
			process = new ProcessRecord(uid, pid, processName, binder, client, provider);
			process.lastAccess = System.currentTimeMillis();
			// An empty package or the host's own package registers the record with no package;
			// otherwise packageName is added, paired with pkgName, or with null when pkgName is
			// empty.
			if ((TextUtils.isEmpty(packageName)) || 
			    (TextUtils.equals(packageName, this.context.getPackageName()))) {
				this.processes.put(pid, process);
			} else {
				if (!TextUtils.isEmpty(pkgName)) {
					process.addPackage(pkgName, packageName);
				} else {
					process.addPackage(null, packageName);
				}
				this.processes.put(pid, process);
			}
		}
		return process;
	}

	/**
	 * Matches against componentKey, unlike hasPackage, which checks each record's package set.
	 */
	final boolean hasRunningPackage(String packageName) {
		boolean hasPkg;
		synchronized (this.processes) {
			for (ProcessRecord process : processes.values()) {
				if (TextUtils.equals(packageName, process.componentKey))
					return true;
			}
			hasPkg = false;
		}
		return hasPkg;
	}

	/**
	 * Needs a non-empty processName equal to the record's packageName and a record whose
	 * containsPackage accepts packageName; an empty processName always gives null.
	 */
	final ProcessRecord findProcess(String packageName, String processName) {
		synchronized (this.processes) {
			for (ProcessRecord process : processes.values()) {
				if ((!TextUtils.isEmpty(processName)) && (!TextUtils.isEmpty(process.packageName))) {
					if (TextUtils.equals(processName, process.packageName)) {
						if (process.containsPackage(packageName)) {
							return process;
						}
					}
				}
			}
			return null;
		}	
	}

	/**
	 * Returns what getGrantedPackages gives for the record, or a new empty list for an unknown
	 * pid.
	 */
	final List<String> getPackagesForProcess(int pid) {
		List<String> packages = null;
		synchronized (this.processes) {
			ProcessRecord process = this.processes.get(pid);
			if (process != null) {
				packages = process.getGrantedPackages();
			} else {
				packages = new ArrayList<String>();
			}
			return packages;
		}
	}

	/**
	 * Returns the record's packageName, which the matching code treats as the process name; null
	 * for an unknown pid.
	 */
	final String getProcessName(int pid) {
		String processName = null;
		synchronized (this.processes) {
			ProcessRecord process = this.processes.get(pid);
			if (process != null) {
				processName = process.packageName;
			}
		}
		return processName;
	}

	public final boolean hasPackage(String packageName) {
		boolean hasPkg = false;
		synchronized (this.processes) {
			for (ProcessRecord process : this.processes.values()) {
				// Records with an empty componentKey are skipped before the package check.
				if ((process != null) && (!TextUtils.isEmpty(process.componentKey))) {
					if (process.containsPackage(packageName)) {
						return true;
					}
				}
			}
			return hasPkg;
		}
	}
	
	/**
	 * Collects the client of each record whose hasPackage accepts the package; records without a
	 * client are skipped.
	 */
	public final List<PluginProcessClient> getApplicationThreads(String packageName) {
		ArrayList<PluginProcessClient> threads = null;
		synchronized (this.processes) {
			threads = new ArrayList<PluginProcessClient>();
			for (ProcessRecord process : this.processes.values()) {
				if ((process != null)) {
					if (process.client != null) {
						if (process.hasPackage(packageName)) {
							try {
								threads.add(process.client);
							} catch (Exception e) {
								// 忽略单个进程的异常
							}
						}
					}
				}
			}
		}
		return threads;
	}
	
	/**
	 * Captures pid, componentKey, packageName and granted packages for each record whose
	 * hasPackage accepts the package; a record whose data throws is left out.
	 */
	public final List<RunningProcessInfo> getRunningProcessInfos(String packageName) {
		List<RunningProcessInfo> processes = null;
		synchronized (this.processes) {
			processes = new ArrayList<RunningProcessInfo>();
			for (ProcessRecord process : this.processes.values()) {
				if ((process != null)) {
					if (process.hasPackage(packageName)) {
						try {
							processes.add(new RunningProcessInfo(process.pid, process.componentKey, 
								process.packageName, process.getGrantedPackages()));
						} catch (Exception e) {
							// 忽略单个进程的异常
						} 
					}
				}
			}
		}
		return processes;
	}
	
	/**
	 * Uses containsPackage rather than hasPackage and also asks each record's client for its pid,
	 * uid and start time; a record whose client call throws is left out.
	 */
	public final List<RunningProcessInfo> getRunningProcessDetails(String packageName) {
		List<RunningProcessInfo> processes = null;
		synchronized (this.processes) {
			processes = new ArrayList<RunningProcessInfo>();
			for (ProcessRecord process : this.processes.values()) {
				if ((process != null)) {
					if (process.containsPackage(packageName)) {
						try {
							int pid = process.client.getPid();
							int uid = process.client.getUid();
							long appStartTime = process.client.getStartTime();
							long processStartTime = process.lastAccess;
							processes.add(new RunningProcessInfo(process.pid, process.componentKey,  
								process.packageName, process.getGrantedPackages(), pid, uid, appStartTime, processStartTime));
						} catch (Exception e) {
							// 忽略单个进程的异常
						} 
					}
				}
			}
		}
		return processes;
	}
	  
	/**
	 * Union of all records' remote packages, deduplicated through a HashSet, so the list order is
	 * unspecified.
	 */
	public final List<String> getAllPackageNames() {
		List<String> packages = null;
		synchronized (this.processes) {
			Set<String> names = new HashSet<String>();
			for(ProcessRecord process : processes.values()) {
				if (process != null) {
					names.addAll(process.getRemotePackages());
				}
			}
			packages = new ArrayList<String>(names);
		}
		return packages;
	}
	
	final boolean hasKillableProcess(String pkgName) {
			synchronized (this.processes) {
				for (ProcessRecord process : this.processes.values()) {
					// True when some record outside this process (pid differs from myPid) has a
					// live client binder, a componentKey that PatchLoader.isRemovable accepts and
					// that differs from pkgName (any key when pkgName is empty), and no remote
					// packages.
					if ((process != null) && (process.client != null)
							&& (process.client.asBinder().isBinderAlive())
							&& (process.pid != android.os.Process.myPid())
							&& (PatchLoader.isRemovable(context, process.componentKey))
							&& ((TextUtils.isEmpty(pkgName))
									|| (!TextUtils.equals(pkgName,
											process.componentKey)))
							&& (process
									.getRemotePackages().size() <= 0)) {
						return true;
					}
				}
			}
		return false;
	}

	public final boolean containsPid(int pid) {
		synchronized (this.processes) {			
			return processes.containsKey(pid);
		}
	}
}
