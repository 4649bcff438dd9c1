package com.lannevel.adx.sdk;

import static app.core.AdManager2Test.await;
import static app.core.AdManager2Test.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.lannevel.adx.sdk.ad.AdxHelper;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The ADX client (config, bids, its reward video screen) and the TGSDK adapter over it. */
@RunWith(RobolectricTestRunner.class)
public class AdxManagerTest {

    private final List<String> events = new ArrayList<>();
    private LiquidAdManager adx;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        AdxHelper.loadAdConfig();
        adx = AdTool.getAdTool().getAdxManager();
        await(() -> adx.getSlotPosition(10004) == 2);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void configAnswersPerSlotAndDefaultsForAnUnknownSlot() {
        assertEquals(2500, adx.getSlotTimeout(10004));
        assertEquals("7020004", adx.getAdUnitId(10004, "gdt"));
        assertEquals("gdt", adx.chooseAdSource(10004));
        assertEquals(1, adx.getFetchCount(10004));
        assertEquals(1000, adx.getSlotTimeout(555));
        assertEquals(0, adx.getSlotPosition(555));
        assertEquals("", adx.getAdUnitId(555, "gdt"));
        assertEquals("adx", adx.chooseAdSource(555));
    }

    private List<LiquidFeedAd> feed(long slotId) throws Exception {
        List<LiquidFeedAd> got = new ArrayList<>();
        adx.loadFeedAd(new LiquidAdSlot.Builder().setSlotId(slotId).build(), new LiquidFeedAd.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                events.add("error " + msg);
            }

            @Override
            public void onLoad(List<LiquidFeedAd> ads) {
                got.addAll(ads);
            }
        });
        await(() -> !got.isEmpty() || !events.isEmpty());
        return got;
    }

    @Test
    public void bidIsANativeAdOrThePayloadOfTheSlotsNetwork() throws Exception {
        LiquidFeedAd ad = feed(10001).get(0);
        assertTrue(ad.getTitle().startsWith("ADX feed ad 10001"));
        assertTrue(ad.getImageUrl().startsWith("http://img.example/"));
        assertNull(ad.getPayload());
        LiquidFeedAd placeholder = feed(10002).get(0);
        assertEquals("__sdk__tt", placeholder.getPayload());
        assertFalse(placeholder.getUuid().isEmpty());
        assertEquals("", placeholder.getTitle());
    }

    /** Starts the screen the ad asked of the activity, plays its 5 s video, taps close. */
    public static ActivityController<RewardVideoActivity> playRewardScreen(Activity activity) {
        ActivityController<RewardVideoActivity> screen = Robolectric.buildActivity(RewardVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View close = screen.get().findViewById(android.R.id.content);
        assertTrue(texts(close), texts(close).contains("奖励已获得"));
        for (View v : close.getTouchables()) {
            if (v instanceof TextView && "关闭".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        assertTrue(screen.get().isFinishing());
        return screen.pause().stop().destroy();
    }

    @Test
    public void rewardVideoScreenRewardsAfterTheVideoAndReportsTheClose() throws Exception {
        adx.loadRewardVideoAd(new LiquidAdSlot.Builder().setSlotId(10003).build(), new LiquidRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                events.add("error " + msg);
            }

            @Override
            public void onLoad(LiquidRewardVideoAd ad) {
                ad.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {
                    @Override
                    public void onAdShow() {
                        events.add("show");
                    }

                    @Override
                    public void onAdClick(int type) {
                    }

                    @Override
                    public void onAdClose() {
                        events.add("close");
                    }

                    @Override
                    public void onVideoComplete() {
                        events.add("complete");
                    }

                    @Override
                    public void onRewardVerify() {
                        events.add("reward");
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || !events.isEmpty());
        playRewardScreen(activity);
        assertEquals(List.of("show", "complete", "reward", "close"), events);
    }

    @Test
    public void tgsdkCreatesTheLiquidAdapterWhichPreloadsFromTheAdxAndShows() throws Exception {
        TGSDK.setSDKConfig("debugForceADSDK", "liquid");
        TGSDK.initialize(activity, new TGSDKServiceResultCallBack() {
            @Override
            public void onFailure(Object o, String error) {
                events.add("init failed " + error);
            }

            @Override
            public void onSuccess(Object o, Map<String, String> result) {
            }
        });
        TGSDK.setADListener(new ITGADListener() {
            @Override
            public void onShowSuccess(String scene, String adName) {
                events.add("show " + scene + " " + adName);
            }

            @Override
            public void onShowFailed(String scene, String adName, String error) {
                events.add("failed " + error);
            }

            @Override
            public void onADClose(String scene, String adName, boolean rewardValidity) {
                events.add("close " + adName + " " + rewardValidity);
            }

            @Override
            public void onADClick(String scene, String adName) {
            }
        });
        TGSDK.preloadAd(activity, new ITGPreloadListener() {
            @Override
            public void onPreloadSuccess(String scenes) {
                events.add("scenes " + scenes);
            }

            @Override
            public void onInterstitialLoaded(String adName) {
            }

            @Override
            public void onInterstitialVideoLoaded(String adName) {
            }

            @Override
            public void onAwardVideoLoaded(String adName) {
                events.add("loaded " + adName);
            }

            @Override
            public void onPreloadFailed(String scene, String error) {
            }
        });
        await(() -> events.contains("loaded liquid"));
        assertTrue(TGSDK.couldShowAd("ymb-award"));
        TGSDK.showAd(activity, "ymb-award");
        playRewardScreen(activity);
        assertEquals(List.of("scenes ymb-award", "loaded liquid", "show ymb-award liquid", "scenes ymb-award", "loaded liquid",
                "close liquid true"), events);
    }
}
