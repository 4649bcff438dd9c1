package UHvcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.core.ImageUrl;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the request builder. into(ImageView) shows the placeholder, fetches the model (an ImageUrl with
 * its headers, or a URL string) on a worker thread through the JVM's proxy settings, decodes it and
 * sets the bitmap on the main thread; a failed fetch or decode shows the error image, a null model
 * the fallback image.
 */
public class aea<T> extends alu<aea<T>> {

    private final adu loader;
    private Object model;

    public aea(adu loader, aeb requestManager, Class transcodeClass, Context context) {
        this.loader = loader;
    }

    /** The image to load: an ImageUrl, a URL string or a Bitmap. */
    public aea b(Object model) {
        this.model = model;
        return this;
    }

    public aea b(String url) {
        model = url;
        return this;
    }

    public aea b(Bitmap bitmap) {
        model = bitmap;
        return this;
    }

    /**
     * A target other than an ImageView (the builder's intoTarget): aly has no member to hand an
     * image to, so nothing is loaded into it.
     */
    public aea b(aly target) {
        return this;
    }

    /** Takes the images and scale type that the given options set (applyOptions). */
    public aea c(alu options) {
        super.b(options);
        return this;
    }

    /**
     * A copy of this request (the app's builder reaches it through circleCrop, which this loader
     * does not draw).
     */
    public aea f() {
        return (aea) super.m();
    }

    public void into(final ImageView view) {
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        if (model == null) {
            view.setImageResource(fallback);
            return;
        }
        view.setImageResource(placeholder);
        final Object source = model;
        final Handler main = new Handler(Looper.getMainLooper());
        loader.worker.execute(() -> {
            final Bitmap bitmap = source instanceof Bitmap ? (Bitmap) source : fetch(source);
            main.post(() -> {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageResource(error);
                }
            });
        });
    }

    private static Bitmap fetch(Object source) {
        try (InputStream in = (source instanceof ImageUrl ? ((ImageUrl) source).openConnection()
                : new URL(source.toString()).openConnection()).getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
