/*
 * Builds a plain-text crash report line by line through an android.util.Printer. It writes the
 * date, host and current package details, system properties, power, storage and memory state, oom
 * values, running component counts and process importance, and then the exception with its stack
 * trace. Each probe sits in its own try/catch, so a failed lookup prints a placeholder such as
 * "Exception", "err", "NULL" or "Unknown" under the same key and the report carries on. /proc
 * files are read through a stream first, with a RandomAccessFile read as the fallback. Separately,
 * the two checkShutdownHookCrash overloads classify a crash and return a CheckResult code.
 */
package app.core;

import android.app.ActivityManager;
import android.app.ApplicationErrorReport;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Printer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class CrashReportWriter {

  /**
   * Shared by every report; writeCrashReport synchronizes on this object before formatting.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * All three names must match exactly, so a subclass of IllegalStateException counts as
   * RESULT_NORMAL. Any exception thrown here, for example from a null crashInfo, also ends in
   * RESULT_NORMAL.
   */
  public static int checkShutdownHookCrash(ApplicationErrorReport.CrashInfo crashInfo) {
    try {
      // Matches an IllegalStateException thrown from Runtime.removeShutdownHook
      if (IllegalStateException.class.getName().equals(crashInfo.exceptionClassName)
          && Runtime.class.getName().equals(crashInfo.throwClassName)
          && "removeShutdownHook".equals(crashInfo.throwMethodName)) {
        return CheckResult.RESULT_SHUTDOWN_HOOK_CRASH;
      }
    } catch (Throwable ignored) {
    }
    return CheckResult.RESULT_NORMAL;
  }

  /**
   * Uses exact class equality, so subclasses do not match, and inspects only the top stack frame.
   * An empty stack trace falls through to RESULT_NORMAL, as does a null ex, because the resulting
   * exception is caught.
   */
  public static int checkShutdownHookCrash(Throwable ex) {
    try {
      if (IllegalStateException.class.equals(ex.getClass())) {
        StackTraceElement[] stackTraces = ex.getStackTrace();
        if (stackTraces.length > 0) {
          if (Runtime.class.getName().equals(stackTraces[0].getClassName())
              && "removeShutdownHook".equals(stackTraces[0].getMethodName())) {
            return CheckResult.RESULT_SHUTDOWN_HOOK_CRASH;
          }
        }
      }
    } catch (Throwable ignored) {
    }
    return CheckResult.RESULT_NORMAL;
  }

  /**
   * thread may be null, and then the Thread line is skipped. ex is dereferenced outside any try
   * block, so it must be non-null.
   */
  public static void writeCrashReport(Context context, Printer printer, Thread thread, Throwable ex) {
    // The shared SimpleDateFormat is not thread-safe, so concurrent reports take turns with it.
    synchronized (dateFormat) {
      printer.println("Date:"+dateFormat.format(new Date()));
    }

    printer.println("----------------------------------------APP Information-----------------------------------");
    String packageName = context.getPackageName();
    printer.println("HostAppPkgName:"+packageName);
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      printer.println("HostVersionCode:"+packageInfo.versionCode);
      printer.println("HostVersionName:"+packageInfo.versionName);
      // Prints true when the FLAG_DEBUGGABLE bit is set in the application flags.
      printer.println("HostDebug:"+(((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0)));
      printer.println("CoreVersionName:"+"0.0.1");
    } catch (Throwable e) {
      printer.println("HostVersionCode:"+-1);
      printer.println("HostVersionName:"+"null");
      printer.println("HostDebug:Unkown");
      printer.println("CoreVersionName:"+"0.0.1");
    }
    try {
      // getChannel already catches its own errors and returns null, which prints as
      // "BuglyAppChannel:null".
      printer.println("BuglyAppChannel:"+ getChannel(context));
    } catch (Throwable e) {
      printer.println("BuglyAppChannel:Exception");
    }
    try {
      printer.println("DeviceId:"+ getDeviceId(context));
    } catch (Throwable e) {
      printer.println("DeviceId:Exception");
    }
    try {
      // cmdline arguments are separated by NUL bytes, and trim() strips a trailing NUL because it
      // is at most ' '. For example, "a.b\0" prints as "a.b". If both reads fail, readProcFile
      // returns null and "CmdLine:null" is printed.
      printer.println("CmdLine:"+ readProcFile("/proc/self/cmdline"));
    } catch (Throwable e) {
      printer.println("CmdLine:Exception");
    }
    printer.println("CurrentPid:"+Process.myPid());
    try {
      printer.println("CurrentProcessName:"+ ActivityThreadHelper.getCurrentProcessName());
    } catch (Throwable e) {
      printer.println("CurrentProcessName:err");
    }
    try {
      printer.println("RealCurrentProcessName:"+ HostContext.getRealProcessName());
    } catch (Throwable e) {
      printer.println("RealCurrentProcessName:err");
    }
    // This package name comes from ActivityThreadHelper and is looked up separately from the host
    // package above. Any failure, including an unknown package name, prints all four keys as NULL.
    try {
      PackageManager packageManager = context.getPackageManager();
      String currentPackageName = ActivityThreadHelper.getPackageName();
      printer.println("CurrentPackageName:"+currentPackageName);
      PackageInfo packageInfo = packageManager.getPackageInfo(currentPackageName, 0);
      printer.println("CurrentPackageLabel:"+packageInfo.applicationInfo.loadLabel(packageManager));
      printer.println("CurrentPackageVersionName:"+packageInfo.versionName);
      printer.println("CurrentPackageVersionCode:"+packageInfo.versionCode);
    } catch (Throwable e) {
      printer.println("CurrentPackageName:NULL");
      printer.println("CurrentPackageLabel:NULL");
      printer.println("CurrentPackageVersionName:NULL");
      printer.println("CurrentPackageVersionCode:NULL");
    }

    writeSystemInfo(context, printer);

    printer.println("\n\n\n----------------------------------Exception---------------------------------------\n\n");
    if(thread!=null){
      printer.println("----------------------------Thread:"+thread+"\n");
    }
    printer.println("----------------------------Exception message:"+ex.getLocalizedMessage()+"\n");
    printer.println("----------------------------Exception StackTrace:");
    // printStackTrace writes the trace through the Printer adapter, cause chain included, and the
    // writer is closed afterwards.
    PrinterWriter writer = new PrinterWriter(printer);
    ex.printStackTrace(writer);
    writer.close();
  }

  /**
   * Each system property falls back to "unknown" when it is not available.
   */
  private static void writeSystemInfo(Context context, Printer printer) {
    printer.println("----------------------------------------System Information-----------------------------------");
    printer.println("Board:"+SystemProperties.getProperty("ro.product.board","unknown"));
    printer.println("ro.bootloader:"+SystemProperties.getProperty("ro.bootloader","unknown"));
    printer.println("ro.product.brand:"+SystemProperties.getProperty("ro.product.brand","unknown"));
    printer.println("ro.product.cpu.abi:"+SystemProperties.getProperty("ro.product.cpu.abi", "unknown"));
    printer.println("ro.product.cpu.abi2:"+SystemProperties.getProperty("ro.product.cpu.abi2","unknown"));
    printer.println("ro.product.device:"+SystemProperties.getProperty("ro.product.device","unknown"));
    printer.println("ro.build.display.id:"+SystemProperties.getProperty("ro.build.display.id","unknown"));
    printer.println("ro.build.fingerprint:"+SystemProperties.getProperty("ro.build.fingerprint","unknown"));
    printer.println("ro.hardware:"+SystemProperties.getProperty("ro.hardware","unknown"));
    printer.println("ro.build.host:"+SystemProperties.getProperty("ro.build.host","unknown"));
    printer.println("ro.build.id:"+SystemProperties.getProperty("ro.build.id","unknown"));
    printer.println("ro.product.manufacturer:"+SystemProperties.getProperty("ro.product.manufacturer","unknown"));
    printer.println("ro.product.model:"+SystemProperties.getProperty("ro.product.model","unknown"));
    printer.println("ro.product.name:"+SystemProperties.getProperty("ro.product.name","unknown"));
    printer.println("gsm.version.baseband:"+SystemProperties.getProperty("gsm.version.baseband","unknown"));
    printer.println("ro.build.tags:"+SystemProperties.getProperty("ro.build.tags","unknown"));
    printer.println("ro.build.type:"+SystemProperties.getProperty("ro.build.type","unknown"));
    printer.println("ro.build.user:"+SystemProperties.getProperty("ro.build.user","unknown"));
    printer.println("ro.build.version.codename:"+SystemProperties.getProperty("ro.build.version.codename","unknown"));
    printer.println("ro.build.version.incremental:"+SystemProperties.getProperty("ro.build.version.incremental","unknown"));
    printer.println("ro.build.version.release:"+SystemProperties.getProperty("ro.build.version.release","unknown"));
    printer.println("ro.build.version.sdk:"+SystemProperties.getProperty("ro.build.version.sdk","unknown"));

    try {
      PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
      try {
        printer.println("IsScreenOn:" + manager.isScreenOn());
      } catch (Throwable e) {
        printer.println("IsScreenOn:Exception");
      }
      // isInteractive is queried only from API 20, and isDeviceIdleMode and isPowerSaveMode only
      // from API 23. On older devices these lines are left out rather than marked.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        try {
          printer.println("IsInteractive:" + manager.isInteractive());
        } catch (Throwable e) {
          printer.println("IsInteractive:Exception");
        }
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
          printer.println("IsDeviceIdleMode:" + manager.isDeviceIdleMode());
        } catch (Throwable e) {
          printer.println("IsDeviceIdleMode:Exception");
        }
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
          printer.println("IsPowerSaveMode:" + manager.isPowerSaveMode());
        } catch (Throwable e) {
          printer.println("IsPowerSaveMode:Exception");
        }
      }
    } catch (Throwable e) {
      printer.println("IsScreenOn:Exception");
      printer.println("IsInteractive:Exception");
      printer.println("IsDeviceIdleMode:Exception");
      printer.println("IsPowerSaveMode:Exception");
    }

    {
      try {
        printer.println("//StorageInfo");

        StatFs stat = new StatFs("/data");	// data
        long totalBytes, availableBytes;
        // Before API 18 the byte counts are block count times block size. The cast to long comes
        // first so the product cannot overflow int: for example, 1,000,000 blocks × 4096 bytes =
        // 4,096,000,000, which is above Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          totalBytes = stat.getTotalBytes();
          availableBytes = stat.getAvailableBytes();
        } else {
          totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
          availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        printer.println("DataTotalBytes:"+totalBytes);
        printer.println("DataAvailableBytes:"+availableBytes);
      } catch (Throwable e) {
        printer.println("DataTotalBytes:Unknown");
        printer.println("DataAvailableBytes:Unknown");
      }
    }

    {
      try {
        // The same calculation runs for the external storage root. A failure prints Unknown for
        // both values and leaves the /data lines already written.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());//SDCard
        long totalBytes, availableBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          totalBytes = stat.getTotalBytes();
          availableBytes = stat.getAvailableBytes();
        } else {
          totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
          availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        printer.println("SdcardTotalBytes:"+totalBytes);
        printer.println("SdcardAvailableBytes:"+availableBytes);
      }catch (Throwable e) {
        printer.println("SdcardTotalBytes:Unknown");
        printer.println("SdcardAvailableBytes:Unknown");
      }
    }
    {
      try {
        printer.println("//MemoryInfo");
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(outInfo);
        // Prints every non-static field of MemoryInfo by reflection as name:value, which skips its
        // static constants. A failure prints the exception message under the Memory key.
        for (Field field : ReflectResolver.getDeclaredFields(outInfo.getClass())) {
          if(!Modifier.isStatic(field.getModifiers())) {
            field.setAccessible(true);
            printer.println(field.getName()+":"+field.get(outInfo));
          }
        }
      }catch (Throwable e) {
        printer.println("Memory:"+e.getMessage());
      }
    }
    {
      try {
        // readProcFile returns null instead of throwing, so an unreadable file prints
        // "oom_adj:null" rather than reaching the catch.
        printer.println("oom_adj:"+ readProcFile("/proc/self/oom_adj"));
      } catch (Throwable e) {
        printer.println("oom_adj:"+e.getMessage());
      }
    }
    {
      try {
        printer.println("oom_score_adj:"+ readProcFile("/proc/self/oom_score_adj"));
      } catch (Throwable e) {
        printer.println("oom_score_adj:"+e.getMessage());
      }
    }
    {
      try {
        printer.println("RunningActivityCount:"+ RunningComponents.getActivityCount());
      } catch (Throwable e) {
        printer.println("RunningActivityCount:err");
      }
    }
    {
      try {
        printer.println("RunningServiceCount:"+ RunningComponents.getServiceCount());
      } catch (Throwable e) {
        printer.println("RunningServiceCount:err");
      }
    }
    {
      try {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo processInfo = null;
        // Finds this process's entry by pid. A null list makes the loop throw, and the catch then
        // prints the same err lines as the no-match branch.
        for (ActivityManager.RunningAppProcessInfo each : runningAppProcesses) {
          if (each != null && each.pid == Process.myPid()) {
            processInfo = each;
            break;
          }
        }
        if (processInfo != null) {
          printer.println("CurrentPidImportance:"+processInfo.importance);
          printer.println("CurrentPidImportanceReasonCode:"+processInfo.importanceReasonCode);
          printer.println("CurrentPidImportanceReasonPid:"+processInfo.importanceReasonPid);
          printer.println("CurrentPidImportanceReasonComponent:"+processInfo.importanceReasonComponent);
          printer.println("CurrentPidLru:"+processInfo.lru);
          printer.println("CurrentPidLastTrimLevel:"+processInfo.lastTrimLevel);
        } else {
          printer.println("CurrentPidImportance:err");
          printer.println("CurrentPidImportanceReasonCode:err");
          printer.println("CurrentPidImportanceReasonPid:err");
          printer.println("CurrentPidImportanceReasonComponent:err");
          printer.println("CurrentPidLru:err");
          printer.println("CurrentPidLastTrimLevel:err");
        }
      } catch (Throwable e) {
        printer.println("CurrentPidImportance:err");
        printer.println("CurrentPidImportanceReasonCode:err");
        printer.println("CurrentPidImportanceReasonPid:err");
        printer.println("CurrentPidImportanceReasonComponent:err");
        printer.println("CurrentPidLru:err");
        printer.println("CurrentPidLastTrimLevel:err");
      }
    }
  }

  /**
   * Turns any error from ChannelUtils into a null result.
   */
  public static String getChannel(Context context) {
    try {
      return ChannelUtils.getChannel(context);
    } catch (Throwable thr) {
      return null;
    }
  }

  /**
   * Returns the stored value only if UUID.fromString accepts it, in the canonical form given by
   * UUID.toString. For example, "1-1-1-1-1" becomes "00000001-0001-0001-0001-000000000001". A
   * missing, empty or unparsable value returns null.
   */
  public static String getDeviceId(Context context) {
    try {
      SharedPreferences sharedPreferences = context.getSharedPreferences("file_user_data", 0);
      String uuid = sharedPreferences.getString("key_device_id", null);
      if (!TextUtils.isEmpty(uuid)) return UUID.fromString(uuid).toString();
    } catch (Throwable ignored) {
    }
    return null;
  }

  /**
   * Reads a file as trimmed UTF-8 text, falling back to RandomAccessFile when the stream read fails.
   */
  private static String readProcFile(String file) {
    String stream = readFileViaStream(file);
    if (stream == null) {
      stream = readFileViaRandomAccess(file);
    }
    return stream;
  }

  /**
   * Reads to end of stream in 512-byte chunks instead of relying on a file length. Any error
   * returns null, which sends readProcFile to the fallback, and the finally block closes the
   * stream on both paths.
   */
  private static String readFileViaStream(String file) {
    InputStream is = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      is = new FileInputStream(file);
      byte[] buf = new byte[512];
      int read;
      while ((read = is.read(buf)) != -1) {
        bytes.write(buf, 0, read);
      }
      return new String(bytes.toByteArray(), "utf-8").trim();
    } catch (Throwable t) {
      return null;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Runs the same loop, decoding and null-on-error contract as readFileViaStream, through
   * RandomAccessFile opened read-only.
   */
  private static String readFileViaRandomAccess(String file) {
    RandomAccessFile ras = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ras = new RandomAccessFile(file, "r");
      byte[] buf = new byte[512];
      int read;
      while ((read = ras.read(buf)) != -1) {
        bytes.write(buf, 0, read);
      }
      return new String(bytes.toByteArray(), "utf-8").trim();
    } catch (Throwable t) {
      return null;
    } finally {
      try {
        if (ras != null) {
          ras.close();
        }
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Holds the int codes returned by both checkShutdownHookCrash overloads.
   */
  public static final class CheckResult {
    public static final int RESULT_NORMAL = 1;
    public static final int RESULT_SHUTDOWN_HOOK_CRASH = 2;
    private static final int[] VALUES = {RESULT_NORMAL, RESULT_SHUTDOWN_HOOK_CRASH};

    protected CheckResult() {
    }
  }
}
