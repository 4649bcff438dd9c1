package c.l.e;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.core.ConfigLoader;
import backend.AccountEndpoints;
import backend.BackendServer;

/** Test helper: runs the main looper until a condition holds (answers arrive on worker threads). */
public class Wait {

    /**
     * The default wait is 20 seconds.
     */
    public static boolean until(BooleanSupplier done) {
        return until(done, 20000);
    }

    /**
     * The condition is checked before the deadline, so one that already holds returns true even
     * with a zero wait. Yield gives worker threads time to post their answers.
     */
    public static boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return true;
    }

    /** Fresh backend account and the navigation setup in GameApplication, as the splash leaves it. */
    public static void backendAndNavigation() throws Exception {
        BackendServer.start();
        AccountEndpoints.reset();
        // Cleared first, so the wait below sees this load's result and not an earlier test's.
        GameApplication.navigation = null;
        ConfigLoader.loadNavigation(n -> GameApplication.navigation = n);
        until(() -> GameApplication.navigation != null);
    }
}
