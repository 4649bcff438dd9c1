package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

/** The recents entry of a plugin activity: the plugin's label and icon. */
public final class TaskDescriptionBuilder {
    private TaskDescriptionBuilder() {
    }

    public static ActivityManager.TaskDescription build(Context context, IBinder token, ApplicationInfo info) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = info.loadIcon(pm);
        // Only a BitmapDrawable icon is passed on; any other drawable gives a null bitmap.
        Bitmap bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
        return new ActivityManager.TaskDescription(String.valueOf(info.loadLabel(pm)), bitmap);
    }
}
