package app.core;

import android.content.Context;

import UHvcr.adu;

public final class ImageRequests {

    /**
     * The cast holds only if adu.b hands back an ImageRequestManager for this context.
     */
    public static ImageRequestManager with( Context context) {
        return (ImageRequestManager) adu.b(context);
    }
}
