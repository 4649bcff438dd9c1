package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, because the update check and the APK download in the
        // test below are both answered by this backend.
        BackendServer.start();
    }

    /** The host's part: runs the download service (declared in the manifest) once the app starts it. */
    static void runDownloadService(Context app) {
        // Robolectric records started services instead of running them. This takes the next one,
        // which is null until the app has started one, and runs it by hand.
        Intent start = shadowOf((Application) app).getNextStartedService();
        if (start != null) {
            // Creates the service and delivers the recorded intent with flags 0 and start id 1.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, start).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper (its clock too) until done, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // The 10 s limit is wall-clock time. Each turn moves the looper's clock 20 ms so delayed
        // posts run, and yields so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.yield();
        }
        // On timeout this fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newerVersionShowsDialogAndDownloadStartsInstaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = activity.getApplication();
        UpdateChecker.getInstance().checkUpdate(activity, "");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本：修复已知问题，提升游戏加载速度。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download service is polled inside the condition because the app starts it only after
        // the click is handled.
        waitFor(() -> {
            runDownloadService(app);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.game.trmoney.fileprovider/apk/trmoney_1.0.1.apk", install.getData().toString());
        assertTrue(new File(app.getExternalCacheDir(), "trmoney_1.0.1.apk").length() > 0);

        // a file name that leaves the download folder is refused
        UpdateChecker.getInstance().downloadApk("http://conf.playhub.example/appversion/download?file=x", "../x.apk");
        // The refusal shows only as this toast.
        assertEquals("数据错误不能进行下载", ShadowToast.getTextOfLatestToast());
    }
}
