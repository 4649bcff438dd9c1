package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字取 drawable 资源。
 */
public class DrawableUtils {

    /** 没有这个名字的 drawable 时返回 null。 */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
