/*
 * Wraps Glide's RequestBuilder so that each chained setter, load and clone returns
 * ImageRequestBuilder instead of the base type, and callers can keep chaining without casts. Each
 * override forwards to the matching super method and casts the result. That cast relies on the
 * base method returning an object of this runtime class. Builders are created by
 * ImageRequestManager.as, which passes itself as the owning request manager, and
 * ImageRequestOptions can be merged in through apply.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Builder subclass that returns ImageRequestBuilder from every setter.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders are made only inside app.core, as ImageRequestManager.as does;
     * transcodeClass fixes the TranscodeType that the finished request produces.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Typed methods call super, not this: a this-call would recurse without end.
     */
    @Override
    public  ImageRequestBuilder<TranscodeType> sizeMultiplier( float sizeMultiplier) {
        // The cast is unchecked, as in every method here: if the base call ever returned another
        // builder class, a ClassCastException would be thrown at this line rather than later.
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyFromCache) {
        return (ImageRequestBuilder) super.onlyRetrieveFromCache(onlyFromCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public  ImageRequestBuilder<TranscodeType> placeholder( int resourceId) {
        return (ImageRequestBuilder) super.placeholder(resourceId);
    }

    @Override
    public  ImageRequestBuilder<TranscodeType> error( int resourceId) {
        return (ImageRequestBuilder) super.error(resourceId);
    }

    @Override
    public  ImageRequestBuilder<TranscodeType> fallback( int resourceId) {
        return (ImageRequestBuilder) super.fallback(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (ImageRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        return (ImageRequestBuilder) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (ImageRequestBuilder) super.format(format);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (ImageRequestBuilder) super.decode(clazz);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.downsample(strategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The copy made by the base clone keeps the runtime class of this builder, which is why
        // the cast holds; a clone lets one configured builder branch into two requests without
        // sharing later changes.
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public  ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder) super.centerCrop();
    }

    @Override
    public  ImageRequestBuilder<TranscodeType> centerInside() {
        return (ImageRequestBuilder) super.centerInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Accepts only Transformation<Bitmap>, the same limit that ImageRequestOptions.transform
        // keeps.
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public  ImageRequestBuilder<TranscodeType> fitCenter() {
        return (ImageRequestBuilder) super.fitCenter();
    }

    /**
     * Accepts any BaseRequestOptions, including ImageRequestOptions, and merges their settings
     * into this builder.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (ImageRequestBuilder) super.apply(options);
    }

    /**
     * Typed with TranscodeType so that the listener's callbacks receive the same resource type
     * this builder yields.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder) super.listener(listener);
    }

    /**
     * Takes any model; the String and Bitmap overloads are chosen at compile time only when the
     * argument's static type matches, so a String held in an Object variable goes through this
     * one.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (ImageRequestBuilder) super.load(bitmap);
    }


    @Override
    public ImageRequestBuilder<TranscodeType> load(String url) {
        return (ImageRequestBuilder) super.load(url);
    }

    @Override
    public  ImageRequestBuilder<TranscodeType> circleCrop() {
        return (ImageRequestBuilder) super.circleCrop();
    }
}
