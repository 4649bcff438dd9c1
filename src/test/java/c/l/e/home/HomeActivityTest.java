package c.l.e.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.net.Uri;
import android.os.Bundle;

import com.game.trmoney.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import app.core.ActivityFloatManager;
import app.core.AppBoxBackWindow;
import app.core.CoinDialog;
import app.core.PreferenceStore;
import app.core.ProviderCaller;
import app.core.RedPacketRequests;
import app.core.StoragePaths;
import backend.BackendServer;
import backend.NavigationEndpoints;
import c.l.e.GameApplication;
import c.l.e.Wait;
import c.l.e.fragment.FirstFragment;
import c.l.e.fragment.GameFragment;
import c.l.e.fragment.X5WebViewFragment;
import c.l.e.home.util.AccountInfoUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // a fresh float manager: each test has new window managers, which the singleton would outlive
        Field floats = ActivityFloatManager.class.getDeclaredField("instance");
        floats.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        floats.set(null, null);
        Wait.backendAndNavigation();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Max coin must be above zero here, or the balance check in the coin dialog test would
        // hold before any reward arrives.
        Wait.until(() -> home.bottomNavigationView.getChildCount() == 5 && AccountInfoUtil.instance().getMax_coin() > 0);
    }

    /**
     * Clicks the tab view at the position that indexOfKey gives for the key.
     */
    private void click(String key) {
        ((ViewGroup) home.bottomNavigationView).getChildAt(home.bottomNavigationView.indexOfKey(key)).performClick();
    }

    /**
     * Delivers the extra to the running Home through newIntent rather than by building a new
     * activity.
     */
    private void from(String from) {
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("from", from));
    }

    /** The version poll stores the first answer on a fresh install; a later other version is stored and reloads. */
    @Test
    public void tabsFromNavigationSwitchOnFromAndReloadOnNewVersion() throws Exception {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position i must hold kinds[i].
        Class<?>[] kinds = {FirstFragment.class, GameFragment.class, X5WebViewFragment.class, X5WebViewFragment.class, X5WebViewFragment.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getClass());
        }
        BackendServer server = BackendServer.start();
        // A one-element array, so the route lambda can read a value that changes later.
        String[] version = {"v1"};
        server.route("framework.example", "/platform/get_version", r -> BackendServer.Reply.json("{\"code\":1,\"data\":{\"version\":\"" + version[0] + "\"}}"));
        try {
            from("jump_home_task_from_x5");
            assertEquals(home.bottomNavigationView.indexOfKey("key_task_page"), home.viewPager.getCurrentItem());
            assertTrue(Wait.until(() -> "v1".equals(PreferenceStore.getString("sp_version_info", "sp_version_code", null))));
            version[0] = "v2";
            from("jump_home_my_from_x5");
            // Index 4 is the last of the five tabs.
            assertEquals(4, home.viewPager.getCurrentItem());
            // A from value Home does not know leaves the current page where it was.
            home.setGoPage("jump_home_elsewhere");
            assertEquals(4, home.viewPager.getCurrentItem());
            assertTrue(Wait.until(() -> "v2".equals(PreferenceStore.getString("sp_version_info", "sp_version_code", null))));
        } finally {
            // In finally, so it runs even when an assertion above fails.
            NavigationEndpoints.register(server);
        }
    }

    @Test
    public void startedForTheMyPageComesBackToIt() {
        ActivityController<HomeActivity> my = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("from", "jump_home_my_from_x5")).setup();
        Wait.until(() -> my.get().bottomNavigationView.getChildCount() == 5);
        // The current page must survive a full pause, stop, restart and resume cycle.
        my.pause().stop().restart().start().resume();
        assertEquals(my.get().bottomNavigationView.indexOfKey("key_my_page"), my.get().viewPager.getCurrentItem());
    }

    @Test
    public void coinDialogOnceBalanceReachesMax() {
        click("key_task_page");
        // Below max coin, opening the task tab shows no coin dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CoinDialog);
        String[] reward = new String[1];
        RedPacketRequests.requestRedPacketReward(9, r -> reward[0] = r);
        assertTrue(Wait.until(() -> reward[0] != null));
        AccountInfoUtil.instance().getAccountInfo();
        // The dialog's condition is a balance at or above max coin, so the test waits for it.
        assertTrue(Wait.until(() -> AccountInfoUtil.instance().getCoin_balance() >= AccountInfoUtil.instance().getMax_coin()));
        click("key_task_page");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CoinDialog && dialog.isShowing());
        ArrayList<View> go = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(go, "去提现", View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string; the last match is
        // clicked.
        go.get(go.size() - 1).performClick();
        assertEquals(home.bottomNavigationView.indexOfKey("key_my_page"), home.viewPager.getCurrentItem());
    }

    /** The views added to the window manager, as seen from this context. */
    public static List<View> windows(Context context) {
        // Lists only views added to the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void floatButtonOverHomeWithItsPlaceInTheProvider() {
        // get() throws if no float button is attached, which fails the test.
        View button = windows(home).stream().filter(v -> v instanceof AppBoxBackWindow).findFirst().get();
        // A down and an up at the same point, with no move between them, make a click; the
        // arguments are down time, event time, action, x, y and meta state.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(GameApplication.navigation.getData().getDrag_view_click_url(), share.getStringExtra("url"));
        // Windows are keyed by the activity's short component string.
        ActivityFloatManager.getInstance().removeWindow(home.getComponentName().toShortString());
        assertFalse(windows(home).stream().anyMatch(v -> v instanceof AppBoxBackWindow));
        Uri uri = Uri.parse(StoragePaths.apkProviderUri);
        Bundle place = new Bundle();
        place.putInt("x_pos", 12);
        place.putInt("y_pos", 34);
        ProviderCaller.callProvider(home.getContentResolver(), uri, "method_update_float_btn_position", null, place);
        // Only y is read back; it must equal the 34 stored just before.
        assertEquals(34, ProviderCaller.callProvider(home.getContentResolver(), uri, "method_get_float_btn_position", null, null).getInt("y_pos"));
    }

    /** Runs the main looper's frames for the given real time (the float button's snap is timed by the wall clock). */
    private static void frames(long ms) {
        // idleFor moves only the looper's clock, so the loop keeps going until real time has
        // passed. The number of 16 ms frames therefore depends on how fast each one runs.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The float button's window goes with Home while the button still snaps to the side: the snap
     * ends with it, and the next Home shows its own button.
     */
    @Test
    public void floatButtonSnapEndsWithItsWindow() {
        View button = windows(home).stream().filter(v -> v instanceof AppBoxBackWindow).findFirst().get();
        frames(700);
        // dropped in the middle of the screen: the longest snap, to the left edge
        float middle = home.getResources().getDisplayMetrics().widthPixels / 2f - button.getWidth() / 2f + 5;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, middle, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 100, 0));
        // as the system closes the windows of an activity that is destroyed
        ((WindowManager) home.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(button);
        // Frames run after the removal, so a snap that outlived its window would still get to run.
        frames(100);
        controller.pause().stop().destroy();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The new Home's button must be a different view from the removed one.
        assertTrue(windows(next).stream().anyMatch(v -> v instanceof AppBoxBackWindow && v != button));
    }

    @Test
    public void hintBubbleAndBackTwiceToLeave() {
        assertTrue(Wait.until(() -> windows(home).stream().anyMatch(v -> v.findViewById(R.id.pop_note_tv) != null)));
        // A first back shows the toast and starts nothing; only the second leaves for the home
        // screen.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** With no navigation config Home opens with no pages instead of failing. */
    @Test
    public void noNavigationConfigNoPages() {
        // Cleared before Home is built, so Home starts with no config.
        GameApplication.navigation = null;
        HomeActivity bare = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs posted work first, so pages added late would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bare.viewPager.getAdapter().getCount());
    }

    /** Live threads of scheduled executors (the pop note timer's kind). */
    private static long timerThreads() {
        // The prefix also matches nested classes such as
        // ScheduledThreadPoolExecutor$DelayedWorkQueue. An idle worker waits there, so waiting
        // timer threads are counted too.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ScheduledThreadPoolExecutor.class.getName()))).count();
    }

    /** The pop note timer's thread ends with Home. */
    @Test
    public void popNoteTimerEndsWithHome() {
        assertTrue(Wait.until(() -> windows(home).stream().anyMatch(v -> v.findViewById(R.id.pop_note_tv) != null)));
        // The baseline is taken after the pop note shows, so it includes the timer's thread.
        long timers = timerThreads();
        controller.pause().stop().destroy();
        // Threads end asynchronously, so the test waits up to 3000 ms for the count to drop.
        assertTrue(Wait.until(() -> timerThreads() < timers, 3000));
    }
}
