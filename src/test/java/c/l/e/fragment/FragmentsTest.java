package c.l.e.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.game.trmoney.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.stream.IntStream;

import app.core.ChannelConfig;
import app.core.ChannelUtils;
import backend.BackendServer;
import backend.NavigationEndpoints;
import c.l.e.GameApplication;
import c.l.e.Wait;
import c.l.e.game.CaCheFragment;
import c.l.e.home.HomeActivity;
import c.l.e.views.TitleView;
import c.l.e.x5Webview.X5BaseWebView;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    private HomeActivity home;

    @Before
    public void backend() throws Exception {
        Wait.backendAndNavigation();
    }

    /**
     * The channel is cached in a static field, and statics outlive a single test, so each test
     * resets it.
     */
    @After
    public void forgetChannel() throws Exception {
        Field channel = ChannelUtils.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, "unknown_channel");
    }

    /**
     * Each call opens a new Home. If the key never appears, the lookup uses position -1 and
     * returns null.
     */
    private BaseFragment tab(String key) {
        home = Robolectric.setupActivity(HomeActivity.class);
        Wait.until(() -> home.bottomNavigationView.indexOfKey(key) >= 0);
        return (BaseFragment) home.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + home.bottomNavigationView.indexOfKey(key));
    }

    @Test
    public void webTabTellsThePageAboutUserInfoOnlyOnceRegistered() {
        X5WebViewFragment joy = (X5WebViewFragment) tab("key_joy_page");
        WebView page = (WebView) joy.webView.getView();
        Context app = RuntimeEnvironment.getApplication();
        // Sent before the page registers, so this broadcast must not reach the page.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_refresh_user_info_state"));
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing script into "null" instead of throwing.
        assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("window.userInfoChange()"));
        joy.jsObject.registerUserInfoListener();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_refresh_user_info_state"));
        assertTrue(Wait.until(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("window.userInfoChange()")));
    }

    private void channel(String name) throws Exception {
        // The cache is reset first, so the channel is read again from the meta-data written below.
        forgetChannel();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("BUGLY_APP_CHANNEL", name);
    }

    @Test
    public void gameTabPerChannel() throws Exception {
        // The default channel gets the plain game tab; the special channel gets the cached one.
        assertEquals(GameFragment.class, tab("key_game_page").getClass());
        channel(ChannelConfig.SPECIAL_CHANNEL);
        assertEquals(CaCheFragment.class, tab("key_game_page").getClass());
    }

    /** The tab's web view hands a link to another site to the system instead of loading it with its bridge. */
    private void opensOtherSiteOutside(X5BaseWebView view) {
        // True means the web view does not load the link itself.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/page.html"));
        Intent open = shadowOf(home).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(open.getAction())) {// the game tab asks for storage first
            open = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("https://other.example/page.html", open.getDataString());
    }

    @Test
    public void webTabAndCachedGameTabOpenOtherSitesOutside() throws Exception {
        X5BaseWebView joy = tab("key_joy_page").webView;
        // A link on the game center's own host stays inside the web view.
        assertFalse(joy.getWebViewClient().shouldOverrideUrlLoading(joy, "https://h5.example/game_center/1.0.0.5/index.html#/my"));
        opensOtherSiteOutside(joy);
        channel(ChannelConfig.SPECIAL_CHANNEL);
        opensOtherSiteOutside((X5BaseWebView) tab("key_game_page").getView().findViewById(R.id.game_context));
    }

    @Test
    public void pluginGameTabStartsTheCurrentVest() throws Exception {
        channel(ChannelConfig.PRIMARY_CHANNEL);
        GameFragmentPlugin game = (GameFragmentPlugin) tab("key_game_page");
        game.getView().findViewById(R.id.start_plugin_game).performClick();
        assertEquals(GameApplication.getCurrentVest(), shadowOf(home).getNextStartedActivity().getComponent());
    }

    /** The tab's view destroyed and made again while the fragment stays, as a pager's detach and attach do. */
    private void recreateView(BaseFragment fragment) {
        FragmentManager fm = home.getSupportFragmentManager();
        // commitNow runs both steps at once, so the view is rebuilt before the test goes on.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
    }

    private void showAgain(String key) {
        // Moving to item 0 first makes the next call a real page change, so the tab sees itself
        // shown again.
        home.viewPager.setCurrentItem(0, false);
        home.viewPager.setCurrentItem(home.bottomNavigationView.indexOfKey(key), false);
    }

    /** A recreated game tab view loads the page in its new WebView when shown again. */
    @Test
    public void gameTabLoadsThePageInARecreatedView() {
        GameFragment game = (GameFragment) tab("key_game_page");
        showAgain("key_game_page");
        assertTrue(Wait.until(() -> game.pageUrl.equals(shadowOf((WebView) game.webView.getView()).getLastLoadedUrl())));
        recreateView(game);
        showAgain("key_game_page");
        // Taken after the rebuild, so this is the new WebView.
        WebView page = (WebView) game.webView.getView();
        assertTrue(Wait.until(() -> game.pageUrl.equals(shadowOf(page).getLastLoadedUrl())));
    }

    /** A recreated plugin tab view leaves no receiver behind once the tab is gone. */
    @Test
    public void pluginTabRecreatedViewLeavesNoReceiver() throws Exception {
        channel(ChannelConfig.PRIMARY_CHANNEL);
        GameFragmentPlugin game = (GameFragmentPlugin) tab("key_game_page");
        recreateView(game);
        TextView red = ((TitleView) game.getView().findViewById(R.id.title_bar_second)).redView;
        // Once the tab is removed, the broadcast below must leave its old title untouched.
        home.getSupportFragmentManager().beginTransaction().remove(game).commitNow();
        // 5999 seconds is 99 × 60 + 59, which the title would show as 99:59.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_refresh_red_count_state").putExtra("count_time", 5999));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("红包 99:59", red.getText().toString());
    }

    /** The pulse of a replaced plugin tab view is stopped. */
    @Test
    public void pluginTabPulseStopsWithItsView() throws Exception {
        channel(ChannelConfig.PRIMARY_CHANNEL);
        GameFragmentPlugin game = (GameFragmentPlugin) tab("key_game_page");
        showAgain("key_game_page");
        Field pulse = GameFragmentPlugin.class.getDeclaredField("animatorSet");
        pulse.setAccessible(true);
        Animator old = (Animator) pulse.get(game);
        // The pulse runs once the plugin tab has been shown.
        assertTrue(old.isStarted());
        recreateView(game);
        assertFalse(old.isStarted());
    }

    /** Home opened on the plugin game tab: a new version's tab urls go each to its own tab. */
    @Test
    public void newVersionUrlsGoToTheirOwnTabs() throws Exception {
        channel(ChannelConfig.PRIMARY_CHANNEL);
        BackendServer server = BackendServer.start();
        JSONObject data = JSON.parseObject(BackendServer.data("navigation.json")).getJSONObject("new_game_app").getJSONObject("data");
        JSONArray tabs = data.getJSONArray("data");
        for (int i = 0; i < tabs.size(); i++) {
            tabs.getJSONObject(i).put("gameh5Url", "https://h5.example/v2/" + i);
        }
        server.route("framework.example", "/platform/get_version", r -> BackendServer.Reply.json("{\"code\":1,\"data\":{\"version\":\"v2\"}}"));
        server.route("framework.example", "/platform/get_navigation_conf", r -> BackendServer.Reply.json("{\"code\":1,\"data\":" + data + "}"));
        // currIndex 1 opens Home on the game tab.
        Intent onGame = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("currIndex", 1);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, onGame).setup();
        try {
            Wait.until(() -> controller.get().bottomNavigationView.getChildCount() == 5);
            // The intent is delivered again once all five bars are in.
            controller.newIntent(onGame);
            FragmentManager fm = controller.get().getSupportFragmentManager();
            // Each pager position must hold its own url, not another tab's.
            assertTrue(Wait.until(() -> IntStream.range(0, tabs.size()).allMatch(i -> ("https://h5.example/v2/" + i).equals(
                    ((BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i)).pageUrl))));
        } finally {
            // Puts back the default navigation routes replaced above.
            NavigationEndpoints.register(server);
        }
    }
}
