package c.l.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.game.trmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.core.PluginFrameworkTest;
import app.core.PreferenceStore;
import backend.BackendServer;
import backend.NavigationEndpoints;
import c.l.e.entry.NavigationConfig;
import c.l.e.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Drains the started-activity queue up to the first Home intent. Intents before it are
     * consumed and lost, and null means none was queued.
     */
    private static Intent nextHomeIntent() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent has no component, so it is skipped rather than dereferenced.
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
        // The default is true, so reading false proves the agree click stored the flag.
        assertFalse(PreferenceStore.getBoolean("file_user_data", "is_first_enter", true));
        Intent[] home = new Intent[1];
        assertTrue(Wait.until(() -> (home[0] = nextHomeIntent()) != null));
        NavigationConfig config = (NavigationConfig) home[0].getSerializableExtra("navigationConfig");
        assertEquals(1, config.getCode());
        assertNotNull(GameApplication.navigation);
        assertTrue(splash.isFinishing());
    }

    /** 不同意 on the agreement: the splash finishes and asks for no navigation. */
    @Test
    public void disagreeFinishesWithoutNavigation() throws Exception {
        BackendServer server = BackendServer.start();
        // A one-element array so the route lambda can record that it was hit.
        boolean[] asked = new boolean[1];
        server.route("navigation.example", "/platform/get_navigation_conf", r -> {
            asked[0] = true;
            // The 500 means that even a stray request would bring no navigation.
            return BackendServer.Reply.status(500);
        });
        try {
            WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            assertTrue(splash.isFinishing());
            // False is expected here: the route must stay untouched for the full 3 seconds.
            assertFalse(Wait.until(() -> asked[0], 3000));
        } finally {
            // Puts back the default navigation route for the tests that follow.
            NavigationEndpoints.register(server);
        }
    }

    /** The splash as the vest package c.l.kh. */
    public static class VestSplash extends WelcomeActivity {
        @Override
        public String getPackageName() {
            return "c.l.kh";
        }
    }

    /** The vest that plays (c.l.kh, its game installed) starts its own game from the splash. */
    @Test
    public void playingVestStartsItsOwnGame() throws Exception {
        // A stored false skips the agreement dialog on this run.
        PreferenceStore.putBoolean("file_user_data", "is_first_enter", false);
        BackendServer.start();
        // Acquiring the plugin provider's client brings it up before the install below uses it.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.game.trmoney.droidplugin").close();
        File apk = PluginFrameworkTest.buildApk(Files.createTempDirectory("vest").toFile(), "c.l.kh", 1, PluginFrameworkTest.MAIN);
        assertEquals(1, PluginFrameworkTest.install(apk.getPath(), 0));
        try {
            Robolectric.buildActivity(VestSplash.class).setup();
            ComponentName game = new ComponentName("c.l.kh", "c.l.kh.Main");
            assertTrue(Wait.until(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && game.equals(next.getComponent());
            }));
        } finally {
            // Deleted in finally, so the installed vest does not stay for later tests.
            PluginFrameworkTest.delete(PluginFrameworkTest.service(), "c.l.kh");
        }
    }

    /** A navigation answer that fails leaves the splash on its retry view and opens nothing. */
    @Test
    public void failedNavigationShowsTheRetryView() throws Exception {
        // Skips the agreement, so the splash goes straight to asking for navigation.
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

    /** A never-ask answer to the splash's basic permissions shows the note that sends the user to settings. */
    @Test
    public void neverAskOnTheBasicPermissionsShowsTheNote() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(WelcomeActivity.BASIC_PERMISSION_REQUEST_CODE, asked.requestCode);
        // A new int array is all zeros, which means PERMISSION_GRANTED, so denial has to be filled
        // in.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        Dialog note = ShadowDialog.getLatestDialog();
        // No rationale is set on the shadow, so the denial reads as never-ask and the settings
        // note follows.
        assertTrue(note instanceof AlertDialog && note.isShowing());
        assertEquals(splash.getString(R.string.dialog_permission_main_content),
                ((TextView) note.findViewById(android.R.id.message)).getText().toString());
    }

    /** Location granted in the permission answer: the splash stores the first fix only. */
    @Test
    public void grantedLocationStoresTheFirstFix() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Granted in the shadow app too, so permission checks agree with the result passed below.
        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        LocationManager manager = splash.getSystemService(LocationManager.class);
        // With the GPS provider disabled, the simulated fixes would reach no listener.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // all zeros: every permission PERMISSION_GRANTED
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Two fixes in order: the stored value must stay at the first (30.5), not the second
        // (31.5).
        for (double latitude : new double[]{30.5, 31.5}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(114.3);
            shadowOf(manager).simulateLocation(fix);
            // Idling after each fix delivers them one at a time.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("30.5", PreferenceStore.getString("file_user_data", "location_latitude", null));
        assertEquals("114.3", PreferenceStore.getString("file_user_data", "location_longitude", null));
    }
}
