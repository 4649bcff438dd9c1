/*
 * Subclass of Glide's RequestManager whose builder factory produces ImageRequestBuilder, so as,
 * asBitmap, asDrawable and the load shortcuts all return the typed builder. The casts in the
 * overrides rely on the base methods creating their builders through as(), which is overridden
 * here. Default options handed to the manager are converted to ImageRequestOptions before they are
 * stored.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Built here from the inherited fields glide and context, so as() always returns an
        // ImageRequestBuilder whatever the base class would create.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public  ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    public  ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder) super.asDrawable();
    }

    /**
     * Declared as Drawable builders, so a load called directly on the manager yields Drawables;
     * call asBitmap() first to get a Bitmap builder.
     */
    @Override
    public ImageRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (ImageRequestBuilder) super.load(bitmap);
    }


    @Override
    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }


    @Override
    public  ImageRequestBuilder<Drawable> load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Foreign options are first copied into a new ImageRequestOptions, so super.setRequestOptions
        // always receives the typed subclass.
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // The fresh ImageRequestOptions takes the settings of options through apply, so the
            // object stored is a new one rather than the caller's.
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }
    }

}
