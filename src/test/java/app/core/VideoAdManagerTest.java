package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yomob.tgsdklib.TGVideoActivity;
import com.yomob.tgsdklib.TGWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer;
import backend.StatisticsEndpoints;
import backend.VideoAdEndpoints;

@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {

    /** Each test makes its own manager (init keeps the first one) and starts with no creative cached. */
    @Before
    public void dropManager() throws Exception {
        // The private static singleton is reset by reflection. Otherwise init would return an
        // earlier test's manager, still bound to that test's listener.
        Field instance = VideoAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With no list and no cached paths, preload has to fetch the list and download the video
        // again.
        SdkConfig.getInstance().adList = null;
        SdkConfig.getInstance().cachedPaths = null;
    }

    /** preload fetches the creatives and caches the first video; show plays it, then the companion page. */
    @Test
    public void videoAdFromPreloadToCompleted() throws Exception {
        BackendServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager reaches its host through this weak reference, so it is set before init.
        SdkContext.getInstance().activityRef = new WeakReference<>(host);
        List<String> calls = new CopyOnWriteArrayList<>();
        // The proxy records each listener method name in call order. CopyOnWriteArrayList is used
        // because callbacks may arrive on other threads while waitFor reads the list.
        AdListener listener = (AdListener) java.lang.reflect.Proxy.newProxyInstance(AdListener.class.getClassLoader(),
                new Class<?>[]{AdListener.class}, (p, m, a) -> calls.add(m.getName()));
        VideoAdManager ads = VideoAdManager.init(listener);
        ads.preload();
        UpdateCheckerTest.waitFor(() -> calls.contains("adDidLoad"));
        // preloadSuccess must be the very first callback.
        assertEquals("preloadSuccess", calls.get(0));
        assertTrue(ads.isAdReady(host));

        ads.show(host);
        // Robolectric only records the started video screen, so the test builds it from that
        // intent.
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(TGVideoActivity.class.getName(), video.getComponent().getClassName());
        TGVideoActivity screen = Robolectric.buildActivity(TGVideoActivity.class, video).setup().get();
        // Waits for the listener callback and for the server's tracking record, written as "ad
        // id:event".
        UpdateCheckerTest.waitFor(() -> calls.contains("adVideoCompleted") && VideoAdEndpoints.tracked.contains("101:complete"));
        assertTrue(VideoAdEndpoints.tracked.contains("101:start"));
        // The video screen finishes itself and hands over to the companion web page.
        assertTrue(screen.isFinishing());
        assertEquals(TGWebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // show fetched the list again (the next creative was its last): its first video is cached and ready
        UpdateCheckerTest.waitFor(() -> ads.isAdReady(host));
    }

    /** openUrl sends its request; postJson sends Chinese text as UTF-8. */
    @Test
    public void urlJsonClientSendsRequests() throws Exception {
        BackendServer.start();
        new UrlJsonClient().openUrl("http://video.tgsdk.example/v1/track?ad=102&event=open");
        // This is checked right after the call, so openUrl returns only once the server has the
        // request.
        assertTrue(VideoAdEndpoints.tracked.contains("102:open"));
        // The non-ASCII value shows whether the body is really encoded as UTF-8.
        JSONObject body = new JSONObject().put("app_id", "激励视频").put("events", new JSONArray());
        new UrlJsonClient().postJson("http://api.example/statistics/upload", body, new JsonCallback() {
            public void onSuccess(JSONObject object) {
            }

            public void onError(String err) {
            }
        });
        // The newest upload is the one this call sent.
        assertEquals("激励视频", StatisticsEndpoints.received.get(StatisticsEndpoints.received.size() - 1).getString("app_id"));
    }

    /** A download the server answers 404 reports onError, not onComplete, and writes no file. */
    @Test
    public void failedDownloadReportsError() throws Exception {
        BackendServer.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "TGVideoAD_x.mp4");
        List<String> calls = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().downloadFile("http://video.tgsdk.example/v1/video.mp4?ad=999", file.getPath(),
                new DownloadManager.DownloadListener() {
                    public void onComplete() {
                        calls.add("complete");
                    }

                    public void onProgress(float progress) {
                    }

                    public void onError() {
                        calls.add("error");
                    }
                });
        UpdateCheckerTest.waitFor(() -> !calls.isEmpty());
        // Two more seconds of looper time, so that a late onComplete after onError would show up
        // in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("error"), calls);
        // A failed download must leave no partial file behind.
        assertFalse(file.exists());
    }

    private static VideoAdManager init(Activity host, AdListener listener) throws Exception {
        BackendServer.start();
        SdkContext.getInstance().activityRef = new WeakReference<>(host);
        return VideoAdManager.init(listener);
    }

    /** The first creative cached, of a list of four (the served two, twice). */
    private static VideoAdManager readyWithFourCreatives(Activity host, List<String> calls) throws Exception {
        VideoAdManager ads = init(host, (AdListener) java.lang.reflect.Proxy.newProxyInstance(AdListener.class.getClassLoader(),
                new Class<?>[]{AdListener.class}, (p, m, a) -> calls.add(m.getName())));
        ads.preload();
        UpdateCheckerTest.waitFor(() -> calls.contains("adDidLoad"));
        // Appends copies of the first two creatives, giving four. After a show the next creative
        // is then not the last, so the list is not fetched again.
        SdkConfig.getInstance().adList.put(SdkConfig.getInstance().adList.get(0)).put(SdkConfig.getInstance().adList.get(1));
        return ads;
    }

    /** Asked while the next creative downloads after a show: not ready yet, ready once it is cached. */
    @Test
    public void readyAgainOnceTheNextCreativeIsCached() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new CopyOnWriteArrayList<>();
        VideoAdManager ads = readyWithFourCreatives(host, calls);
        ads.show(host);
        // A second adWillLoad means the next creative's download has begun, and readiness is
        // checked during it.
        UpdateCheckerTest.waitFor(() -> Collections.frequency(calls, "adWillLoad") == 2);
        assertFalse(ads.isAdReady(host));
        UpdateCheckerTest.waitFor(() -> Collections.frequency(calls, "adDidLoad") == 2);
        assertTrue(ads.isAdReady(host));
    }

    /** The cached video of the ad to show is gone: the next creative is cached and ready instead. */
    @Test
    public void deletedCachedVideoGivesWayToTheNextCreative() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new CopyOnWriteArrayList<>();
        VideoAdManager ads = readyWithFourCreatives(host, calls);
        SdkConfig config = SdkConfig.getInstance();
        // cachedPaths is comma-separated, and showIndex picks the entry that would be shown next.
        assertTrue(new File(config.cachedPaths.split(",")[config.showIndex]).delete());
        assertFalse(ads.isAdReady(host));
        UpdateCheckerTest.waitFor(() -> Collections.frequency(calls, "adDidLoad") == 2);
        assertTrue(ads.isAdReady(host));
    }

    /** Started with no listener, show still plays the ad (and the next one gets cached). */
    @Test
    public void showWithoutListenerPlaysTheAd() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null listener must not stop show from starting the video.
        VideoAdManager ads = init(host, null);
        ads.preload();
        UpdateCheckerTest.waitFor(() -> ads.isAdReady(host));
        ads.show(host);
        assertEquals(TGVideoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        UpdateCheckerTest.waitFor(() -> ads.isAdReady(host));
    }
}
