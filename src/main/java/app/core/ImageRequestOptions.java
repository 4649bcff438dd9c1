/*
 * Glide RequestOptions subclass whose setters, apply and clone are overridden only to narrow the
 * return type to ImageRequestOptions, so chained configuration stays typed. Each override forwards
 * to super and casts the result. The casts rely on the base methods returning this object or a
 * copy of its runtime class. ImageRequestManager converts any plain RequestOptions into one of
 * these through apply, and ImageRequestBuilder.apply accepts them.
 */
package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options subclass whose setters return ImageRequestOptions so calls chain without casts.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {
    /**
     * The class is final, so the runtime class checked by every cast here is exactly
     * ImageRequestOptions.
     */
    @Override
    public  ImageRequestOptions sizeMultiplier( float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(onlyFromCache);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestOptions priority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @Override
    public ImageRequestOptions placeholder(int resId) {
        return (ImageRequestOptions) super.placeholder(resId);
    }

    @Override
    public ImageRequestOptions error(int resId) {
        return (ImageRequestOptions) super.error(resId);
    }

    @Override
    public ImageRequestOptions fallback(int resId) {
        return (ImageRequestOptions) super.fallback(resId);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    @Override
    public ImageRequestOptions format(DecodeFormat format) {
        return (ImageRequestOptions) super.format(format);
    }

    @Override
    public ImageRequestOptions clone() {
        // The copy keeps this runtime class, so the cast holds; clone a shared instance before
        // changing it to derive a variant.
        return (ImageRequestOptions) super.clone();
    }

    /**
     * Y ties the value type to the option.
     */
    @Override
    public <Y> ImageRequestOptions set(Option<Y> option, Y value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public ImageRequestOptions decode(Class<?> clazz) {
        return (ImageRequestOptions) super.decode(clazz);
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    public  ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public  ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    @Override
    public  ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    /**
     * Only Bitmap transformations are accepted here.
     */
    @Override
    public ImageRequestOptions transform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    @Override
    public  ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    @Override
    public ImageRequestOptions apply(BaseRequestOptions<?> other) {
        // Merges the settings of other onto this object; ImageRequestManager.setRequestOptions
        // calls it on a fresh instance to convert plain RequestOptions.
        return (ImageRequestOptions) super.apply(other);
    }

    @Override
    public ImageRequestOptions disallowHardwareConfig() {
        // Offered here but not on ImageRequestBuilder, so to use it on a request, set it on
        // options and pass them to the builder's apply.
        return (ImageRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public  ImageRequestOptions dontTransform() {
        // Also offered only on the options, not on the builder; it reaches a request only through
        // apply.
        return (ImageRequestOptions) super.dontTransform();
    }

}
