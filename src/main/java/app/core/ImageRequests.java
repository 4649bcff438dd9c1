package app.core;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class ImageRequests {

    /**
     * The cast holds only if Glide.with hands back an ImageRequestManager for this context.
     */
    public static ImageRequestManager with( Context context) {
        return (ImageRequestManager) Glide.with(context);
    }
}
