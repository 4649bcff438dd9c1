package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gets drawable resources by name.
 */
public class DrawableUtils {

    /** Returns null if there is no drawable with this name. */
    public static Drawable getDrawable(Context context, String name) {
        // getIdentifier looks the drawable up by name at run time and returns 0 when nothing
        // matches.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
