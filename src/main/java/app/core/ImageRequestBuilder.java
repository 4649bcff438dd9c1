package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import UHvcr.adu;
import UHvcr.ady;
import UHvcr.aea;
import UHvcr.aeb;
import UHvcr.aer;
import UHvcr.aes;
import UHvcr.aew;
import UHvcr.afz;
import UHvcr.ajf;
import UHvcr.alu;
import UHvcr.aly;

/**
 * Builder subclass that returns ImageRequestBuilder from every setter. Its letter mapping differs
 * from ImageRequestOptions: here l() is centerCrop, m() is copy and j() is fitCenter.
 */
public class ImageRequestBuilder<TranscodeType> extends aea implements Cloneable {

    // Base class entry points forward to the typed variants below.
    @Override
    public aea b(aly target) {
        return intoTarget(target);
    }

    @Override
    public aea b(Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    public aea b(Object model) {
        return loadAny(model);
    }

    @Override
    public aea b(String url) {
        return loadUrl(url);
    }

    @Override
    public alu b(float value) {
        return sizeMultiplier(value);
    }

    @Override
    public alu b(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public alu b(ady drawable) {
        return placeholder(drawable);
    }

    @Override
    public alu b(aer format) {
        return decodeFormat(format);
    }

    @Override
    public alu b(aes option, Object value) {
        return setOption(option, value);
    }

    @Override
    public alu b(aew transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    public alu b(afz transformation) {
        return diskCacheStrategy(transformation);
    }

    @Override
    public alu b(ajf options) {
        return transitionOptions(options);
    }

    @Override
    public alu b(alu options) {
        // Both b(alu) and c(alu) go through applyOptions, which calls the base c(alu). Either
        // entry point applies options the same way.
        return applyOptions(options);
    }

    @Override
    public alu b(Class clazz) {
        return decodeAs(clazz);
    }

    @Override
    public aea c(alu options) {
        return applyOptions(options);
    }

    @Override
    public alu c(boolean isDiskCacheable) {
        return diskCacheable(isDiskCacheable);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public alu d(int resourceId) {
        return fallback(resourceId);
    }

    @Override
    public alu d(boolean fromCache) {
        return onlyFromCache(fromCache);
    }

    @Override
    public alu e(int resourceId) {
        return error(resourceId);
    }

    @Override
    public aea f() {
        return circleCrop();
    }

    @Override
    public alu f(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public alu j() {
        return fitCenter();
    }

    @Override
    public alu k() {
        return centerInside();
    }

    @Override
    public alu l() {
        return centerCrop();
    }

    @Override
    public alu m() {
        return copy();
    }

    @Override
    public alu n() {
        return circleCrop();
    }

    /**
     * Package-private, so callers outside app.core get builders only from ImageRequestManager.
     */
    ImageRequestBuilder( adu glide,  aeb requestManager,  Class transcodeClass,  Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Typed methods call super, not this. The overrides above forward to these methods, so a
     * this-call would recurse without end.
     */
    public  ImageRequestBuilder<TranscodeType> sizeMultiplier( float sizeMultiplier) {
        return (ImageRequestBuilder) super.b(sizeMultiplier);
    }

    public  ImageRequestBuilder<TranscodeType> onlyFromCache( boolean onlyFromCache) {
        return (ImageRequestBuilder) super.d(onlyFromCache);
    }

    public  ImageRequestBuilder<TranscodeType> diskCacheStrategy( afz transformation) {
        return (ImageRequestBuilder) super.b(transformation);
    }

    public  ImageRequestBuilder<TranscodeType> placeholder( ady drawable) {
        return (ImageRequestBuilder) super.b(drawable);
    }

    public  ImageRequestBuilder<TranscodeType> placeholder( int resourceId) {
        return (ImageRequestBuilder) super.f(resourceId);
    }

    public  ImageRequestBuilder<TranscodeType> error( int resourceId) {
        return (ImageRequestBuilder) super.e(resourceId);
    }

    public  ImageRequestBuilder<TranscodeType> fallback( int resourceId) {
        return (ImageRequestBuilder) super.d(resourceId);
    }

    public  ImageRequestBuilder<TranscodeType> diskCacheable( boolean isDiskCacheable) {
        return (ImageRequestBuilder) super.c(isDiskCacheable);
    }

    public  ImageRequestBuilder<TranscodeType> overrideSize( int width,  int height) {
        return (ImageRequestBuilder) super.b(width, height);
    }

    public  ImageRequestBuilder<TranscodeType> decodeFormat( aer decodeFormat) {
        return (ImageRequestBuilder) super.b(decodeFormat);
    }

    public <Y>  ImageRequestBuilder<TranscodeType> setOption( aes<Y> option,  Y value) {
        return (ImageRequestBuilder) super.b(option, value);
    }

    public  ImageRequestBuilder<TranscodeType> decodeAs( Class<?> clazz) {
        return (ImageRequestBuilder) super.b(clazz);
    }

    public  ImageRequestBuilder<TranscodeType> transitionOptions( ajf options) {
        return (ImageRequestBuilder) super.b(options);
    }

    public  ImageRequestBuilder<TranscodeType> copy() {
        // copy() maps to the base m(), not n(). Here n() is routed to circleCrop.
        return (ImageRequestBuilder) super.m();
    }

    public  ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder) super.l();
    }

    public  ImageRequestBuilder<TranscodeType> centerInside() {
        return (ImageRequestBuilder) super.k();
    }

    public  ImageRequestBuilder<TranscodeType> bitmapTransform( aew<Bitmap> transformation) {
        return (ImageRequestBuilder) super.b(transformation);
    }

    public  ImageRequestBuilder<TranscodeType> fitCenter() {
        return (ImageRequestBuilder) super.j();
    }

    public  ImageRequestBuilder<TranscodeType> applyOptions( alu<?> options) {
        return (ImageRequestBuilder) super.c(options);
    }

    public  ImageRequestBuilder<TranscodeType> intoTarget( aly<TranscodeType> target) {
        return (ImageRequestBuilder) super.b(target);
    }

    /**
     * loadAny, loadBitmap and loadUrl each reach a different base b overload, picked by the static
     * parameter type. A String passed as Object goes through loadAny.
     */
    public  ImageRequestBuilder<TranscodeType> loadAny( Object resourceId) {
        return (ImageRequestBuilder) super.b(resourceId);
    }

    public  ImageRequestBuilder<TranscodeType> loadBitmap(Bitmap resourceId) {
        return (ImageRequestBuilder) super.b(resourceId);
    }


    public  ImageRequestBuilder<TranscodeType> loadUrl( String url) {
        return (ImageRequestBuilder) super.b(url);
    }

    public  ImageRequestBuilder<TranscodeType> circleCrop() {
        // circleCrop goes through the base f(). The f() and n() overrides lead here.
        return (ImageRequestBuilder) super.f();
    }
}
