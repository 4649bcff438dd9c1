package app.core;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * Screen size and random number utilities (used by the red packet rain).
 */
public class DisplayUtils {
    private static final Random random = new Random();

    /**
     * @return {width, height} in pixels
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics on the default display can leave out system bars, so the height may be less
        // than the physical screen.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** A random integer between 1 and max. */
    public static int randomInt(int max) {
        // max must be positive, because nextInt throws for 0 or less. The range is inclusive: max
        // 5 gives 1 to 5.
        return random.nextInt(max) + 1;
    }

    /** A random float between 0 and max. */
    public static float randomFloat(float max) {
        return random.nextFloat() * max;
    }

    /** A random index between 0 and count - 1. */
    public static int randomIndex(int count) {
        // count must be positive, or nextInt throws.
        return random.nextInt(count);
    }
}
