package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yomob.tgsdklib.TGVideoActivity;
import com.yomob.tgsdklib.TGWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.VideoAdEndpoints;

@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {

    /** preload fetches the creatives and caches the first video; show plays it, then the companion page. */
    @Test
    public void videoAdFromPreloadToCompleted() throws Exception {
        BackendServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().activityRef = new WeakReference<>(host);
        List<String> calls = new CopyOnWriteArrayList<>();
        AdListener listener = (AdListener) java.lang.reflect.Proxy.newProxyInstance(AdListener.class.getClassLoader(),
                new Class<?>[]{AdListener.class}, (p, m, a) -> calls.add(m.getName()));
        VideoAdManager ads = VideoAdManager.init(listener);
        ads.preload();
        UpdateCheckerTest.waitFor(() -> calls.contains("adDidLoad"));
        assertEquals("preloadSuccess", calls.get(0));
        assertTrue(ads.isAdReady(host));

        ads.show(host);
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(TGVideoActivity.class.getName(), video.getComponent().getClassName());
        TGVideoActivity screen = Robolectric.buildActivity(TGVideoActivity.class, video).setup().get();
        UpdateCheckerTest.waitFor(() -> calls.contains("adVideoCompleted") && VideoAdEndpoints.tracked.contains("101:complete"));
        assertTrue(VideoAdEndpoints.tracked.contains("101:start"));
        assertTrue(screen.isFinishing());
        assertEquals(TGWebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
