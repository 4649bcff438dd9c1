package app.core;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * 屏幕尺寸与随机数工具（红包雨使用）。
 */
public class DisplayUtils {
    private static final Random random = new Random();

    /**
     * @return {宽, 高}，单位像素
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** 1 到 max 之间的随机整数。 */
    public static int randomInt(int max) {
        return random.nextInt(max) + 1;
    }

    /** 0 到 max 之间的随机小数。 */
    public static float randomFloat(float max) {
        return random.nextFloat() * max;
    }

    /** 0 到 count - 1 之间的随机下标。 */
    public static int randomIndex(int count) {
        return random.nextInt(count);
    }
}
