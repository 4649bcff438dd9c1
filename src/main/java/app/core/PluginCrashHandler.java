package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Printer;

import com.dralerio.droidplugin.DroidPluginErrorActivity;

import java.io.File;
import java.io.PrintWriter;

/**
 * Uncaught crashes of this process: the crash report goes to the crash log, the crashed
 * app's error screen is started, and the crash is handed on. A crash of Runtime.removeShutdownHook
 * during shutdown is known harmless and is dropped.
 */
public final class PluginCrashHandler implements Thread.UncaughtExceptionHandler {
    private static Context context;
    private static boolean installed;

    private final Thread.UncaughtExceptionHandler next;

    private PluginCrashHandler(Thread.UncaughtExceptionHandler next) {
        this.next = next;
    }

    /** Installs the handler once; the latest host context is the one reports are written with. */
    public static synchronized void install(Context hostContext) {
        // The context is replaced on every call, even after the handler is installed.
        context = hostContext;
        if (!installed) {
            installed = true;
            // Chains to the default handler that was there before, so it still runs after the
            // report.
            Thread.setDefaultUncaughtExceptionHandler(new PluginCrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (CrashReportWriter.checkShutdownHookCrash(ex) == CrashReportWriter.CheckResult.RESULT_SHUTDOWN_HOOK_CRASH) {
            // The dropped crash is not handed to the next handler.
            return;
        }
        ApplicationInfo crashed = null;
        try {
            // If this lookup fails, the catch below logs it and crashed stays null, so no error
            // screen is started.
            String packageName = ActivityThreadHelper.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            crashed = info.applicationInfo;
            // The host's own crashes and those of the apps it runs keep separate logs.
            File log = packageName.equals(context.getPackageName()) ? PluginPaths.createCrashLogFile(info.versionName, info.versionCode)
                    : PluginPaths.createAppCrashLogFile(info.versionName, info.versionCode);
            log.getParentFile().mkdirs();
            // try-with-resources closes the log even when writing the report throws.
            try (final PrintWriter writer = new PrintWriter(log, "utf-8")) {
                CrashReportWriter.writeCrashReport(context, new Printer() {
                    @Override
                    public void println(String x) {
                        writer.println(x);
                    }
                }, thread, ex);
            }
        } catch (Throwable e) {
            Logger.log("PluginCrashHandler", "crash report failed: " + e);
        }
        try {
            if (crashed != null) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity.
                context.startActivity(new Intent(context, DroidPluginErrorActivity.class)
                        .putExtra("com.game.trmoney.OldInfo", crashed)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (RuntimeException e) {
            Logger.log("PluginCrashHandler", "error screen not started: " + e);
        }
        if (next != null) {
            next.uncaughtException(thread, ex);
        }
    }
}
