package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.game.trmoney.R;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AdxManager;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoActivity;
import com.lannevel.adx.sdk.ad.AdxHelper;
import com.lannevel.adx.sdk.base.AdConfig;
import com.lannevel.union.sdk.helper.YomobHelper;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.StatisticsEndpoints;
import c.l.e.x5Webview.X5BaseWebView;

/** The page's calls on JSObj, and what reaches the page back. */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {

    private Activity activity;
    private WebJsBridge bridge;
    /**
     * Every script the bridge sends to the page, in order.
     */
    private final List<String> js = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Scripts are recorded instead of run, so no page has to be loaded.
        X5BaseWebView webView = new X5BaseWebView(activity, null) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                js.add(script);
            }
        };
        bridge = new WebJsBridge(activity, webView);
    }

    /** Drops a test's own slot sources: the next read parses the served ADX config again. */
    @After
    public void tearDown() {
        // adConfig is shared static state, and clearing it makes the next read parse the served
        // config instead of a test's edited copy.
        AdxManager.get().adConfig = null;
    }

    @Test
    public void clientInfoStatisticsAndAppName() {
        JSONObject info = JSON.parseObject(bridge.getClientInfo());
        assertEquals("new_game_app", info.getString("channel_name"));
        assertTrue(info.getBooleanValue("support_video_reward"));
        assertEquals("com.game.trmoney", bridge.getAppName());

        bridge.statistics("{\"event_name\":\"js_level_up\",\"param\":{\"level\":\"3\"}}");
        // Sends the queued events now; the wait below then checks that the server received them.
        StatTracker.flush();
        UpdateCheckerTest.waitFor(() -> StatisticsEndpoints.received.toString().contains("js_level_up"));
    }

    @Test
    public void rewardVideoAnswersThePageThroughItsCallbacks() {
        AdxHelper.loadAdConfig();
        // Waits for the served ADX config to be loaded before the page asks for a video.
        UpdateCheckerTest.waitFor(() -> AdTool.getAdTool().getAdxManager().getSlotPosition(AppAdManager.FEED_SLOT_ID) == 1);
        bridge.openRewardVideoAd2("{\"game_id\":7}");
        assertPageHeardRewardThenClose();
    }

    /** The page hears of the reward, then of the close. */
    private void assertPageHeardRewardThenClose() {
        UpdateCheckerTest.waitFor(() -> js.size() == 2);
        // The reward must come before the close, and each echoes the page's own JSON argument back
        // in quotes.
        assertTrue(js.get(0).contains("window.WatchAwardedVideoSuccessed('{\"game_id\":7}')"));
        assertTrue(js.get(1).contains("window.WatchAwardedVideoClosed('{\"game_id\":7}')"));
    }

    /** In this test only, the page's reward slot (10002) goes to the source (Yomob's unit id "ymb-award"). */
    private void rewardSlotGoesTo(String source) throws Exception {
        // The search text must match the served file exactly. If it does not, replace changes
        // nothing and the slot keeps its served source.
        AdxManager.get().adConfig = AdConfig.instance(BackendServer.data("adx_config.json")
                .replace("\"tt\", \"si\": \"901000002\"", "\"" + source + "\", \"si\": \"ymb-award\""));
    }

    /** Starts the screen the ad asked of the activity, plays its 5 s video, taps close. */
    private static void playRewardScreen(Activity activity) {
        ActivityController<RewardVideoActivity> screen = Robolectric.buildActivity(RewardVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Six seconds of looper time covers the 5 s video with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View close = screen.get().findViewById(android.R.id.content);
        // On failure, the message lists every text on the screen.
        assertTrue(AppAdManagerTest.texts(close), AppAdManagerTest.texts(close).contains("奖励已获得"));
        ArrayList<View> closeButton = new ArrayList<>();
        close.findViewsWithText(closeButton, "关闭", View.FIND_VIEWS_WITH_TEXT);
        closeButton.get(0).performClick();
        assertTrue(screen.get().isFinishing());
        // Takes the screen through its teardown so it does not linger into later steps.
        screen.pause().stop().destroy();
    }

    /** The page hears of the reward, then of the close, after watching the ADX's video screen. */
    private void watchAndAssertRewardThenClose() {
        bridge.openRewardVideoAd2("{\"game_id\":7}");
        UpdateCheckerTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        playRewardScreen(activity);
        assertPageHeardRewardThenClose();
    }

    @Test
    public void adxRewardVideoRewardsThePage() throws Exception {
        rewardSlotGoesTo("adx");
        watchAndAssertRewardThenClose();
    }

    /** The splash starts the Yomob SDK (afresh here); the page asks once its adapter has an ADX video ready. */
    @Test
    public void yomobRewardVideoAnswersThePage() throws Exception {
        // Resets YomobHelper's static state so the SDK starts again in this test.
        YomobHelper.hasInited = false;
        YomobHelper.adMap.clear();
        AppAdManager.getInstance().loadFeed(activity);
        // Waits until the Yomob SDK reports the reward unit can be shown.
        UpdateCheckerTest.waitFor(() -> !YomobHelper.adMap.isEmpty() && TGSDK.couldShowAd("ymb-award"));
        rewardSlotGoesTo("ymb");
        watchAndAssertRewardThenClose();
    }

    @Test
    public void dialogsVibrationAndPageControls() {
        bridge.openAdDialog("{\"dialogType\":1}");
        UpdateCheckerTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dialogPage = shadowOf(activity).getNextStartedActivity();
        assertEquals("c.l.e.AdDialogActivity", dialogPage.getComponent().getClassName());
        // The page's JSON is passed on unchanged in the "json" extra.
        assertEquals("{\"dialogType\":1}", dialogPage.getStringExtra("json"));

        bridge.showBackDialog("{\"title\":\"退出\",\"msg\":\"确定退出吗\",\"determine\":\"好\",\"cancel\":\"不\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping OK must tell the page 'true' and also close the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        UpdateCheckerTest.waitFor(() -> js.toString().contains("window.isClickDetermine('true')"));
        assertFalse(dialog.isShowing());

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        bridge.setVibrator(80);
        assertEquals(80, shadowOf(vibrator).getMilliseconds());
        bridge.cancelVibrator();
        assertFalse(shadowOf(vibrator).isVibrating());
        bridge.setVibrator(90);
        assertFalse(shadowOf(vibrator).isVibrating());

        // With no history the page cannot go back, so backPage finishes the activity.
        assertFalse(bridge.canBack());
        bridge.backPage();
        UpdateCheckerTest.waitFor(activity::isFinishing);
    }

    /** A page's call arrives on the bridge's own thread, not on the main one. */
    @Test
    public void backDialogAskedFromTheBridgeThreadShowsOnTheMainThread() throws Exception {
        // The dialog is asked for from another thread. After the join, idling the main looper runs
        // whatever the bridge posted there.
        Thread bridgeThread = new Thread(() -> bridge.showBackDialog("{\"title\":\"退出\",\"msg\":\"确定退出吗\",\"determine\":\"好\",\"cancel\":\"不\"}"));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
