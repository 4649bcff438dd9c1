package c.l.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import c.l.e.home.HomeActivity;
import c.l.e.views.TitleView;

@RunWith(RobolectricTestRunner.class)
public class RedPacketsTest {

    @Before
    public void backend() throws Exception {
        Wait.backendAndNavigation();
    }

    private static Intent rainReward() {
        RedRainActivity rain = Robolectric.setupActivity(RedRainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(rain).getNextStartedActivity()) != null, 3000);
        return next[0];
    }

    @Test
    public void rainEndsInRewardDialogOncePerInterval() {
        Intent dialog = rainReward();
        assertEquals(AdDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("恭喜获得<coin>100</coin>金币", dialog.getStringExtra("strMessageInfo"));
        assertNull(rainReward());
        assertEquals("红包还未到时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleRedPackOpensPopupAndAPackPaysOnce() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Wait.until(() -> home.bottomNavigationView.getChildCount() == 5);
        TitleView title = (TitleView) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":"
                + home.bottomNavigationView.indexOfKey("key_task_page")).getView().findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, title.redView.getVisibility());
        title.redView.performClick();
        PopupWindow[] popup = new PopupWindow[1];
        assertTrue(Wait.until(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && popup[0].isShowing()));
        RecyclerView grid = (RecyclerView) popup[0].getContentView().findViewById(R.id.tiny_pack_gird_item);
        assertTrue(Wait.until(() -> grid.getChildCount() == 10));
        grid.getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        assertTrue(Wait.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && AdDialogActivity.class.getName().equals(next[0].getComponent().getClassName())));
        assertEquals("恭喜获得<coin>10</coin>金币", next[0].getStringExtra("strMessageInfo"));
        title.redView.performClick();
        assertTrue(Wait.until(() -> popup[0] != shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
    }
}
