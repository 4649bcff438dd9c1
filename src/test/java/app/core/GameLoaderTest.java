package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import c.l.e.x5Webview.X5BaseWebView;

@RunWith(RobolectricTestRunner.class)
public class GameLoaderTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Test
    public void newerGameIsDownloadedUnpackedAndLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        X5BaseWebView webView = new X5BaseWebView(activity, null);
        GameLoader.loadGame(webView, GameLoader.gameId, false, null);
        assertEquals("file:///android_asset/game/index.html", shadowOf((WebView) webView.getView()).getLastLoadedUrl());
        assertEquals("1.0.0.4", GameConfigReader.getGameVersion(activity));

        File old = new File(activity.getExternalCacheDir(), "1046/1.0.0.4");
        assertTrue(old.mkdirs());
        AtomicBoolean update = new AtomicBoolean();
        GameLoader.checkGameVersion(activity, update::set);
        UpdateCheckerTest.waitFor(() -> {
            UpdateCheckerTest.runDownloadService(activity.getApplication());
            return "1.0.0.5".equals(GameConfigReader.getGameVersion(activity));
        });
        assertTrue(update.get());
        File index = new File(activity.getExternalCacheDir(), "1046/1.0.0.5/game/index.html");
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("离线游戏 1.0.0.5"));

        GameLoader.loadGame(webView, GameLoader.gameId, false, null);
        assertEquals("file://" + index.getAbsolutePath(), shadowOf((WebView) webView.getView()).getLastLoadedUrl());
        GameLoader.deleteOldGameFiles(old.getParent());
        assertFalse(old.exists());
        assertTrue(index.exists());
    }

    @Test
    public void aDownloadThatIsNoArchiveRecordsNoNewVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String before = GameConfigReader.getGameVersion(activity);
        String url = "http://framework.app-one.example/platform/get_game_version";
        String path = new File(activity.getExternalCacheDir(), "fd.zip").getAbsolutePath();
        GameLoader.downloadGame(url, activity, GameLoader.gameId, "9.9.9");
        UpdateCheckerTest.waitFor(() -> {
            UpdateCheckerTest.runDownloadService(activity.getApplication());
            return new File(path).exists();
        });
        long end = System.currentTimeMillis() + 1000;
        UpdateCheckerTest.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(before, GameConfigReader.getGameVersion(activity));
    }

    @Test
    public void unzipKeepsEntriesInsideTheTargetFolder() throws Exception {
        File dir = Files.createTempDirectory("game").toFile();
        File zip = new File(dir, "g.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"../escape.txt", "index.html"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        String index = GameLoader.unzip(zip.getPath(), dir.getPath() + "/out", "test");
        assertEquals(new File(dir, "out/index.html").getCanonicalPath(), new File(index).getCanonicalPath());
        assertFalse(new File(dir, "escape.txt").exists());
    }
}
