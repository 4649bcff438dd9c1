package c.l.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.game.trmoney.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import c.l.e.home.HomeActivity;
import c.l.e.views.TinyRedPackItemView;
import c.l.e.views.TitleView;

/**
 * Every test starts from a fresh backend account and a loaded navigation, so earlier rewards do
 * not carry over.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketsTest {

    @Before
    public void backend() throws Exception {
        Wait.backendAndNavigation();
    }

    /**
     * Returns the activity the rain started once it ended, or null if nothing starts within 3
     * seconds of the rain's end.
     */
    private static Intent rainReward() {
        RedRainActivity rain = Robolectric.setupActivity(RedRainActivity.class);
        // Moves the main looper's clock on by 35 seconds, so the rain's timed steps all run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the intent out, since a lambda can only
        // capture effectively final locals.
        Wait.until(() -> (next[0] = shadowOf(rain).getNextStartedActivity()) != null, 3000);
        return next[0];
    }

    @Test
    public void rainEndsInRewardDialogOncePerInterval() {
        Intent dialog = rainReward();
        assertEquals(AdDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("恭喜获得<coin>100</coin>金币", dialog.getStringExtra("strMessageInfo"));
        // A second rain in the same interval starts nothing; only the toast tells why.
        assertNull(rainReward());
        assertEquals("红包还未到时间", ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the rain stops it: the destroyed screen drops no more packets (and so asks no reward). */
    @Test
    public void rainStopsWithItsScreen() throws Exception {
        ActivityController<RedRainActivity> rain = Robolectric.buildActivity(RedRainActivity.class).setup();
        // The private drop counter is read by reflection, because nothing public shows how many
        // packets fell.
        Field drops = RedRainActivity.class.getDeclaredField("dropCount");
        drops.setAccessible(true);
        rain.pause().stop().destroy();
        // This is the count at destroy time, before the looper clock moves on.
        int dropped = drops.getInt(rain.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(dropped, drops.getInt(rain.get()));
    }

    @Test
    public void titleRedPackOpensPopupAndAPackPaysOnce() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView grid = titlePopup(home);
        grid.getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        assertTrue(Wait.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && AdDialogActivity.class.getName().equals(next[0].getComponent().getClassName())));
        assertEquals("恭喜获得<coin>10</coin>金币", next[0].getStringExtra("strMessageInfo"));
        // back on home after the reward: the list is asked again and shown under the same title
        controller.pause().resume();
        // Passing the first grid makes the wait skip it, so only the popup shown again after the
        // resume counts.
        RecyclerView again = popupGrid(grid);
        // The condition never holds, so this only runs the looper for the full second.
        Wait.until(() -> false, 1000); // taps within a second count as one
        again.getChildAt(0).performClick();
        assertTrue(Wait.until(() -> "红包还未到时间".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The share pack (the last) shows the icon that the account answer names, in place of its placeholder. */
    @Test
    public void sharePackShowsTheServedIcon() {
        RecyclerView grid = titlePopup(Robolectric.setupActivity(HomeActivity.class));
        assertTrue(Wait.until(() -> {
            // Child 9 is the tenth and last item of the ten-item grid.
            Drawable icon = ((TinyRedPackItemView) grid.getChildAt(9).findViewById(R.id.tiny_red_pack_item)).getRedPackImageView().getDrawable();
            // The created-from resource rules out the placeholder, and the bitmap width checks for
            // the served image.
            return icon instanceof BitmapDrawable && shadowOf(icon).getCreatedFromResId() != R.drawable.red_share
                    && ((BitmapDrawable) icon).getBitmap().getWidth() == 48;
        }));
    }

    private static RecyclerView titlePopup(HomeActivity home) {
        // The tab positions come from the navigation bars, so the test waits for all five before
        // looking one up.
        Wait.until(() -> home.bottomNavigationView.getChildCount() == 5);
        // This is the tag FragmentPagerAdapter gives its fragments: the pager id and the position.
        TitleView title = (TitleView) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":"
                + home.bottomNavigationView.indexOfKey("key_task_page")).getView().findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, title.redView.getVisibility());
        title.redView.performClick();
        return popupGrid(null);
    }

    /**
     * Returns the grid of the latest showing popup once it differs from old and holds all ten
     * packs. The assert fails after the default wait.
     */
    private static RecyclerView popupGrid(RecyclerView old) {
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Wait.until(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            grid[0] = popup == null || !popup.isShowing() ? null : (RecyclerView) popup.getContentView().findViewById(R.id.tiny_pack_grid);
            return grid[0] != null && grid[0] != old && grid[0].getChildCount() == 10;
        }));
        return grid[0];
    }
}
