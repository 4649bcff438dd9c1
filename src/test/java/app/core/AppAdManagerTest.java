package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AdxManager;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.ad.AdxHelper;
import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.helper.GDTHelper;
import com.lannevel.union.sdk.helper.SMBHelper;
import com.lannevel.union.sdk.helper.YomobHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import c.l.e.Wait;

/** The app's ads through AppAdManager and the union dispatcher, against the ADX stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppAdManagerTest {

    private Activity activity;

    /** The config is fetched again once the backend stand-in answers (the app's start came first). */
    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        AdxHelper.loadAdConfig();
        // Waits until the refetched config gives the feed slot position 1; the tests rely on that
        // config.
        assertTrue(Wait.until(() -> AdTool.getAdTool().getAdxManager().getSlotPosition(AppAdManager.FEED_SLOT_ID) == 1));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * All TextView texts under a view, depth first, one per line. Buttons count too, being
     * TextViews.
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // The condition also ends the loop at once for a view that is neither a TextView nor a
        // group, which yields the empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void feedAdPreloadedOnTheSplashShowsAndItsClickViewOpensTheLandingPage() throws Exception {
        AppAdManager.getInstance().loadFeed(activity);
        UnionFeedAd[] ad = new UnionFeedAd[1];
        // Polls takeFeedAd until it returns an ad. Once ad[0] is set, the short-circuit stops
        // further takes.
        assertTrue(Wait.until(() -> ad[0] != null || (ad[0] = AppAdManager.getInstance().takeFeedAd()) != null));
        FrameLayout box = new FrameLayout(activity);
        Button detail = new Button(activity);
        box.addView(detail);
        activity.setContentView(box);
        // The click views are set before the ad view is added and rendered. The plain Button then
        // opens the landing page.
        ad[0].setClickViews(List.of(detail));
        box.addView(ad[0].getView());
        ad[0].render();
        // texts(box) is the failure message, showing what was rendered.
        assertTrue(texts(box), texts(box).contains("ADX feed ad 10001"));
        detail.performClick();
        // The started intent's data carries the feed slot id, 10001.
        assertEquals("http://adx.example/landing?slot_id=10001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rewardVideoOfTheNetworkTheAdxNamesRewardsThenCloses() throws Exception {
        List<String> events = new ArrayList<>();
        AppAdManager.getInstance().showRewardVideo(new AppAdManager.RewardCallback() {
            @Override
            public void onError(String placeId) {
                events.add("error " + placeId);
            }

            @Override
            public void onClose(String placeId) {
                events.add("close " + placeId);
            }

            @Override
            public void onReward(String placeId) {
                events.add("reward " + placeId);
            }
        }, activity, "{\"game_id\":7}");
        // Stops waiting at an event that follows the reward. The callbacks receive the JSON string
        // passed in as placeId.
        assertTrue(Wait.until(() -> !events.isEmpty() && !events.get(events.size() - 1).startsWith("reward")));
        // Reward comes before close, and nothing else, no error, is reported.
        assertEquals(List.of("reward {\"game_id\":7}", "close {\"game_id\":7}"), events);
    }

    /** Slot 10004 is GDT's in the ADX config; an unknown slot has no fill and no TT unit to fall back on. */
    @Test
    public void adxPayloadHandsTheSlotToTheNamedNetworkWithItsUnitId() throws Exception {
        List<String> got = new ArrayList<>();
        UnionFeedAd.UnionFeedAdListener listener = new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                got.add("error " + code + " " + msg);
            }

            @Override
            public void onLoad(List<UnionFeedAd> ads) {
                got.add(texts(ads.get(0).getView()).trim());
            }
        };
        // Only a slot id is set; the unit id has to come from the ADX payload.
        AdManager.get().loadFeedAd(new UnionAdSlot.Builder().setSlotId(10004).build(), listener);
        assertTrue(Wait.until(() -> got.size() == 1));
        AdManager.get().loadFeedAd(new UnionAdSlot.Builder().setSlotId(555).build(), listener);
        assertTrue(Wait.until(() -> got.size() == 2));
        // Slot 10004 yields the GDT ad of unit 7020004. Slot 555 ends in error 40006.
        assertEquals(List.of("GDT ad 7020004", "error 40006 code id is empty"), got);
    }

    /** A splash load that is the first to read the ADX config (parsed afresh) still asks the ADX and answers. */
    @Test
    public void splashAdAsTheFirstConfigReadAnswers() {
        // Clearing the cached config makes this load the first to read it.
        AdxManager.get().adConfig = null;
        List<String> got = new ArrayList<>();
        AdxManager.get().loadSplashAd(new LiquidAdSlot.Builder().setSlotId(10003).build(), new LiquidSplashAd.SplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                got.add("error " + msg);
            }

            @Override
            public void onLoad(LiquidSplashAd ad) {
                got.add("splash ad");
            }
        }, 0);
        assertTrue(Wait.until(() -> !got.isEmpty()));
        assertEquals(List.of("splash ad"), got);
    }

    /** Asked with no payload listener (no fallback network), GDT's, SigMob's and (nothing preloaded) Yomob's failures reach the caller. */
    @Test
    public void networkLoadFailureWithoutFallbackReachesTheListener() {
        List<String> got = new ArrayList<>();
        // No unit id is set, and the helpers are called directly, so no ADX payload supplies one.
        UnionAdSlot noUnit = new UnionAdSlot.Builder().setSlotId(10004).build();
        GDTHelper.fetchFeedAd(noUnit, null, new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                got.add("feed error " + code);
            }

            @Override
            public void onLoad(List<UnionFeedAd> ads) {
                got.add("feed ad");
            }
        }, null);
        UnionRewardVideoAd.UnionRewardVideoAdListener reward = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                got.add("reward ad");
            }

            @Override
            public void onError(int code, String msg) {
                got.add("reward error " + code);
            }
        };
        GDTHelper.fetchRewardAd(noUnit, reward, null);
        SMBHelper.fetchRewardAd(noUnit, reward, null);
        // An empty adMap leaves Yomob nothing preloaded to show.
        YomobHelper.adMap.clear();
        YomobHelper.fetchRewardAd(noUnit, reward, null);
        assertTrue(Wait.until(() -> got.size() == 4));
        // One entry per call, in arrival order, not call order: a reward error with -1 arrives
        // before the feed error.
        assertEquals(List.of("reward error -1", "feed error 4001", "reward error 4001", "reward error 600100"), got);
    }
}
