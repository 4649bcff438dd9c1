package app.core;

import android.content.Context;

import UHvcr.adu;

public final class ImageRequests {

    static {
        adu.setManagerFactory(ImageRequestManager::new);
    }

    /**
     * The cast holds because the static block registers ImageRequestManager as adu's manager.
     */
    public static ImageRequestManager with( Context context) {
        return (ImageRequestManager) adu.b(context);
    }
}
