package c.l.e.x5Webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.trmoney.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.ConfigLoader;
import app.core.PolicyLauncher;
import app.core.UpdateCheckerTest;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** The screen the pages are opened from. */
    static Activity host;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // A plain activity that records the intents the code under test starts.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static String loaded(X5BaseWebView view) {
        // The cast works because the X5 view wraps a platform WebView, whose shadow records the
        // last loaded URL.
        return shadowOf((WebView) view.getView()).getLastLoadedUrl();
    }

    static String lastJs(X5BaseWebView view) {
        return shadowOf((WebView) view.getView()).getLastEvaluatedJavascript();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts what the app asked for (the next started activity) and returns it. */
    static <T extends Activity> T startNext(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each start is read once.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void webPageLoadsItsUrlAndPassesWeChatCodeUserInfoAndProgressToThePage() {
        Application app = RuntimeEnvironment.getApplication();
        X5WebViewActivity.startWebViewActivity(host, "http://h5.example/task.html?screenDirection=1", null, "webactivity");
        // screenDirection=1 leads to the landscape activity.
        X5WebViewActivity page = startNext(X5WebViewActivityForLandscape.class);
        assertEquals("http://h5.example/task.html?screenDirection=1", loaded(page.webView));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("wx_login").putExtra("code", "c1"));
        // LocalBroadcastManager delivers through the main looper, so it must idle before the
        // JavaScript is checked.
        idle(0);
        assertTrue(lastJs(page.webView).contains("window.getWXCode('c1')"));
        // Registered before the broadcast; the page is told of user info changes only after this.
        page.jsObject.registerUserInfoListener();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_refresh_user_info_state"));
        idle(0);
        assertTrue(lastJs(page.webView).contains("window.userInfoChange()"));
        // With this set, pausing the activity calls window.onPause() in the page.
        page.jsObject.setResumePauseListener(1);
        page.onPause();
        assertTrue(lastJs(page.webView).contains("window.onPause()"));
        page.jsObject.setProgress(40);
        idle(0);
        assertEquals(40, ((ProgressBar) page.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void jsGoToPageOpensTheWebPageOrHomeAndRefusesAnEmptyUrl() {
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent().putExtra("url", "http://h5.example/index.html")).setup().get();
        page.jsObject.goToPage("{\"page\":\"x5_webview\",\"url\":\"http://h5.example/a.html\",\"delay\":300}");
        idle(0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Checked before the window shows: each frame it draws moves Robolectric's clock on by 15 ms.
        ActivityController<X5WebViewActivity> controller = Robolectric.buildActivity(X5WebViewActivity.class, next).create();
        X5WebViewActivity opened = controller.get();
        assertEquals("js", opened.getIntent().getStringExtra("from"));
        // Nothing is loaded before the delay from the JSON has passed.
        assertNull(loaded(opened.webView));
        controller.start().postCreate(null).resume().visible();
        // Matches the 300 ms delay in the call.
        idle(300);
        assertEquals("http://h5.example/a.html", loaded(opened.webView));

        page.jsObject.goToPage("{\"page\":\"x5_webview\",\"url\":\"\"}");
        page.jsObject.goToPage("{\"page\":\"go_task\"}");
        idle(0);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals("c.l.e.home.HomeActivity", home.getComponent().getClassName());
        assertEquals("jump_home_task_from_x5", home.getStringExtra("from"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void backShowsThePagesExitDialogAndSchemesGoToTheirApps() {
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class, new Intent()
                .putExtra("url", "http://h5.example/game.html?hide_title=2").putExtra("schemeSupport", true)).setup().get();
        page.jsObject.setShowBackDialog("{\"isShow\":true,\"title\":\"离开游戏\",\"msg\":\"进度会保存\"}");
        View back = page.findViewById(R.id.btn_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("离开游戏", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(page.isFinishing());

        com.tencent.smtt.sdk.WebViewClient client = page.webView.getWebViewClient();
        // A weixin: link is handed to the com.tencent.mm package.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "weixin://dl/business/?t=abc"));
        assertEquals("com.tencent.mm", shadowOf(page).getNextStartedActivity().getPackage());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://h5.example/app.apk"));
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "http://h5.example/next.html"));
    }

    @Test
    public void aNewIntentBringsItsOwnExtras() {
        ActivityController<X5WebViewActivity> controller = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent().putExtra("url", "http://h5.example/index.html")).setup();
        // schemeSupport comes only from the new intent, so the extras of the new intent must
        // replace the old ones.
        controller.newIntent(new Intent().putExtra("url", "http://h5.example/b.html").putExtra("schemeSupport", true));
        X5WebViewActivity page = controller.get();
        assertEquals("http://h5.example/b.html", loaded(page.webView));
        assertTrue(page.webView.getWebViewClient().shouldOverrideUrlLoading(page.webView, "weixin://dl/business/?t=abc"));
        assertEquals("com.tencent.mm", shadowOf(page).getNextStartedActivity().getPackage());
    }

    static X5BaseWebView webViewIn(Activity page) {
        return (X5BaseWebView) ((ViewGroup) page.findViewById(R.id.web_view_parent)).getChildAt(0);
    }

    @Test
    public void policyPageOpensTitledAndItsBackButtonCloses() {
        PolicyLauncher.openPrivacyPolicy(host);
        X5WebViewSimpleActivity page = startNext(X5WebViewSimpleActivity.class);
        assertEquals("隐私协议页", ((TextView) page.findViewById(R.id.title)).getText().toString());
        idle(100);
        assertEquals("https://games.playhub.example/single_game_h5/push_people/push_people_game_release/privacyPolicy.html?hide_title=1&screenDirection=2",
                loaded(webViewIn(page)));
        page.findViewById(R.id.webview_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void gamePageAsksForLocationLoadsAfterItsDelayAndRetriesWithTheConfiguredGame() {
        X5WebViewGameActivity.startWebViewActivity(host, "http://h5.example/old_game.html");
        X5WebViewGameActivity page = startNext(X5WebViewGameActivity.class);
        // The location permission is requested as soon as the game page opens.
        assertTrue(shadowOf(page).getLastRequestedPermission().requestedPermissions.length > 0);
        X5BaseWebView webView = webViewIn(page);
        // Long enough for the page's load delay.
        idle(400);
        assertEquals("http://h5.example/old_game.html", loaded(webView));
        page.onRefreshProgressState(100);
        // Progress 100 leaves only one child in the page's parent.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.web_view_parent)).getChildCount());

        page.findViewById(R.id.network_view).performClick();
        // String.valueOf turns a null gameUrl into "null", so the wait does not throw before the
        // config arrives.
        UpdateCheckerTest.waitFor(() -> String.valueOf(ConfigLoader.gameUrl).equals(loaded(webView)));
        assertEquals("https://h5.example/game_center/1.0.0.5/index.html#/game?hide_title=1&screenDirection=2&isTab=1", loaded(webView));
        page.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // A first back only shows the toast and keeps the game open.
        assertFalse(page.isFinishing());

        // screenDirection=2 leads to the portrait activity.
        X5WebViewGameActivity.startWebViewActivity(host, "http://h5.example/g.html?screenDirection=2");
        assertEquals("http://h5.example/g.html?screenDirection=2", loaded(startNext(X5WebViewActivityForPortrait.class).webView));
    }
}
