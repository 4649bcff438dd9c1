package UHvcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the request manager. Each call starts a new request (aea) for the manager's context, for a
 * result type, or already holding the image to load.
 */
public class aeb {

    protected final adu a;
    protected final Context b;

    public aeb(adu loader, ala lifecycle, alf treeNode, Context context) {
        a = loader;
        b = context;
    }

    /** A new request for a result of this type (the loader sets every image as a bitmap). */
    public aea b(Class resourceClass) {
        return new aea(a, this, resourceClass, b);
    }

    /** A new request for a Drawable. */
    public aea c() {
        return b(Drawable.class);
    }

    /** A new request for a Bitmap. */
    public aea d() {
        return b(Bitmap.class);
    }

    /** A new request holding the image to load (Bitmap, ImageUrl or URL string). */
    public aea b(Bitmap bitmap) {
        return c().b(bitmap);
    }

    public aea b(Object model) {
        return c().b(model);
    }

    public aea b(String string) {
        return c().b(string);
    }

    /** Default options for this manager's requests: this loader keeps none. */
    protected void a(alz options) {
    }
}
