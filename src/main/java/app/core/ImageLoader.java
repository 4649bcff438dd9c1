/*
 * Loads images into views through ImageRequests, wrapping each non-empty URL in a GlideUrl that
 * carries the configured User-Agent header.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.melneza.baseutils.GlobalConfig;

public class ImageLoader {

    public static ImageRequestManager with(Context context) {
        return ImageRequests.with(context);
    }

    /**
     * A null view, or a view without a context, only logs. Otherwise the same placeholder resource
     * also serves as the error and fallback image. The image is center-cropped, and
     * DiskCacheStrategy.ALL caches both the source and the transformed result.
     */
    public static void load(ImageView v, String url, int placeHolder) {
        if (v == null || v.getContext() == null) {
            Logger.logDebugWithTag("ImageLoaderUtil", "check v is null");
            return;
        }

        ImageRequests.with(v.getContext())
                .load(buildImageRequest(url))
                .placeholder(placeHolder)
                .error(placeHolder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fallback(placeHolder)
                .into(v);
    }


    public static GlideUrl buildImageRequest(String url) {
        // A null or empty url returns null, which load then passes to load(). Every other URL
        // carries the User-Agent from GlobalConfig.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("User-Agent", GlobalConfig.getInstance().userAgent)
                .build());
    }
}
