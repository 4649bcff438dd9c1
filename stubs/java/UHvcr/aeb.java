package UHvcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the request manager, which starts request builders (b(Class) = as, c() = asDrawable,
 * d() = asBitmap, b(model) = load).
 */
public class aeb {

    protected final adu a;
    protected final Context b;

    public aeb(adu glide, ala lifecycle, alf treeNode, Context context) {
        a = glide;
        b = context;
    }

    public aea b(Class resourceClass) {
        return new aea(a, this, resourceClass, b);
    }

    public aea c() {
        return b(Drawable.class);
    }

    public aea d() {
        return b(Bitmap.class);
    }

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
