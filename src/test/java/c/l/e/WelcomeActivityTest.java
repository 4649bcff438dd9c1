package c.l.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.game.trmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.PreferenceStore;
import backend.BackendServer;
import backend.NavigationEndpoints;
import c.l.e.entry.NavigationConfig;
import c.l.e.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static Intent nextHomeIntent() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    /** First run: the agreement is agreed to, the navigation config is fetched and Home opens through VestLauncher. */
    @Test
    public void agreementThenNavigationThenHomeThroughVestLauncher() throws Exception {
        BackendServer.start();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.agree).performClick();
        assertFalse(PreferenceStore.getBoolean("file_user_data", "is_first_enter", true));
        Intent[] home = new Intent[1];
        assertTrue(Wait.until(() -> (home[0] = nextHomeIntent()) != null));
        NavigationConfig config = (NavigationConfig) home[0].getSerializableExtra("navigationConfig");
        assertEquals(1, config.getCode());
        assertNotNull(GameApplication.navigation);
        assertTrue(splash.isFinishing());
    }

    /** A navigation answer that fails leaves the splash on its retry view and opens nothing. */
    @Test
    public void failedNavigationShowsTheRetryView() throws Exception {
        PreferenceStore.putBoolean("file_user_data", "is_first_enter", false);
        BackendServer server = BackendServer.start();
        server.route("navigation.example", "/platform/get_navigation_conf", r -> BackendServer.Reply.status(500));
        try {
            WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            View retry = splash.findViewById(R.id.network_view);
            assertTrue(Wait.until(() -> retry.getVisibility() == View.VISIBLE));
            assertNull(nextHomeIntent());
        } finally {
            NavigationEndpoints.register(server);
        }
    }
}
