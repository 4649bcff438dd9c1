package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private static final int PLACEHOLDER = android.R.drawable.ic_menu_gallery;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loadSetsTheServedImage() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.load(view, "http://img.example/image.png?w=12&h=7&color=3366cc", PLACEHOLDER);
        assertEquals(PLACEHOLDER, shadowOf(view.getDrawable()).getCreatedFromResId());
        await(() -> shadowOf(view.getDrawable()).getCreatedFromResId() != PLACEHOLDER);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(12, bitmap.getWidth());
        assertEquals(7, bitmap.getHeight());
    }
}
