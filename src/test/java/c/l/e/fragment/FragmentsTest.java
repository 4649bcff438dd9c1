package c.l.e.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.game.trmoney.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.core.ChannelConfig;
import app.core.ChannelUtils;
import c.l.e.GameApplication;
import c.l.e.Wait;
import c.l.e.game.CaCheFragment;
import c.l.e.home.HomeActivity;
import c.l.e.x5Webview.X5BaseWebView;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    private HomeActivity home;

    @Before
    public void backend() throws Exception {
        Wait.backendAndNavigation();
    }

    @After
    public void forgetChannel() throws Exception {
        Field channel = ChannelUtils.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, "unknown_channel");
    }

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
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_refresh_user_info_state"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("window.userInfoChange()"));
        joy.jsObject.registerUserInfoListener();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_refresh_user_info_state"));
        assertTrue(Wait.until(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("window.userInfoChange()")));
    }

    private void channel(String name) throws Exception {
        forgetChannel();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("BUGLY_APP_CHANNEL", name);
    }

    @Test
    public void gameTabPerChannel() throws Exception {
        assertEquals(GameFragment.class, tab("key_game_page").getClass());
        channel(ChannelConfig.SPECIAL_CHANNEL);
        assertEquals(CaCheFragment.class, tab("key_game_page").getClass());
    }

    /** The tab's web view hands a link to another site to the system instead of loading it with its bridge. */
    private void opensOtherSiteOutside(X5BaseWebView view) {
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
}
