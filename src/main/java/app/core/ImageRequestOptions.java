package app.core;

import android.graphics.Bitmap;

import UHvcr.ady;
import UHvcr.aer;
import UHvcr.aes;
import UHvcr.aew;
import UHvcr.afz;
import UHvcr.ajf;
import UHvcr.alu;
import UHvcr.alz;

/**
 * Options subclass whose setters return ImageRequestOptions so calls chain without casts. Each
 * base-class method is overridden to go through its typed twin.
 */
public final class ImageRequestOptions extends alz implements Cloneable {
    // Base class entry points forward to the typed variants below.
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
        return transform(transformation);
    }

    @Override
    public alu b(ajf options) {
        return transitionOptions(options);
    }

    @Override
    public alu b(alu other) {
        return applyOptions(other);
    }

    @Override
    public alu b(Class clazz) {
        return decodeAs(clazz);
    }

    @Override
    public alu c(boolean isDiskCacheable) {
        return diskCacheable(isDiskCacheable);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning goes through copy(), and so through the base n(), not Object.clone.
        return copy();
    }

    @Override
    public alu d(int resId) {
        // d(int) and d(boolean) are separate overloads. Only the parameter type decides whether
        // fallbackResId or onlyFromCache runs.
        return fallbackResId(resId);
    }

    @Override
    public alu d(boolean fromCache) {
        return onlyFromCache(fromCache);
    }

    @Override
    public alu e(int resId) {
        return errorResId(resId);
    }

    @Override
    public alu f(int resId) {
        return placeholderResId(resId);
    }

    @Override
    public alu h() {
        return dontTransform();
    }

    @Override
    public alu i() {
        return disallowHardware();
    }

    @Override
    public alu j() {
        return circleCrop();
    }

    @Override
    public alu k() {
        return fitCenter();
    }

    @Override
    public alu l() {
        return centerInside();
    }

    @Override
    public alu m() {
        return centerCrop();
    }

    @Override
    public alu n() {
        return copy();
    }

    public  ImageRequestOptions sizeMultiplier( float sizeMultiplier) {
        // Typed methods call super, not this. Calling the overridden entry point here would bounce
        // back into this method and recurse without end.
        return (ImageRequestOptions) super.b(sizeMultiplier);
    }

    public  ImageRequestOptions onlyFromCache( boolean onlyFromCache) {
        return (ImageRequestOptions) super.d(onlyFromCache);
    }

    public  ImageRequestOptions transform( afz transformation) {
        return (ImageRequestOptions) super.b(transformation);
    }

    public  ImageRequestOptions placeholder( ady drawable) {
        return (ImageRequestOptions) super.b(drawable);
    }

    public  ImageRequestOptions placeholderResId( int resId) {
        return (ImageRequestOptions) super.f(resId);
    }

    public  ImageRequestOptions errorResId( int resId) {
        return (ImageRequestOptions) super.e(resId);
    }

    public  ImageRequestOptions fallbackResId( int resId) {
        return (ImageRequestOptions) super.d(resId);
    }

    public  ImageRequestOptions diskCacheable( boolean isDiskCacheable) {
        return (ImageRequestOptions) super.c(isDiskCacheable);
    }

    public  ImageRequestOptions overrideSize( int width,  int height) {
        return (ImageRequestOptions) super.b(width, height);
    }

    public  ImageRequestOptions decodeFormat( aer decodeFormat) {
        return (ImageRequestOptions) super.b(decodeFormat);
    }

    public  ImageRequestOptions copy() {
        // n() is overridden to call copy(), so copy() must reach the base through super.n().
        return (ImageRequestOptions) super.n();
    }

    /**
     * Y ties the value type to the option. The raw b(aes, Object) override above does not enforce
     * this.
     */
    public <Y>  ImageRequestOptions setOption( aes<Y> option,  Y value) {
        return (ImageRequestOptions) super.b(option, value);
    }

    public  ImageRequestOptions decodeAs( Class<?> clazz) {
        return (ImageRequestOptions) super.b(clazz);
    }

    public  ImageRequestOptions transitionOptions( ajf transitionOptions) {
        return (ImageRequestOptions) super.b(transitionOptions);
    }

    public  ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.m();
    }

    public  ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.l();
    }

    public  ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.k();
    }

    /**
     * Only Bitmap transformations are accepted here. The raw b(aew) override passes any aew
     * through unchecked.
     */
    public  ImageRequestOptions bitmapTransform( aew<Bitmap> transformation) {
        return (ImageRequestOptions) super.b(transformation);
    }

    public  ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.j();
    }

    public  ImageRequestOptions applyOptions( alu<?> other) {
        return (ImageRequestOptions) super.b(other);
    }

    public  ImageRequestOptions disallowHardware() {
        return (ImageRequestOptions) super.i();
    }

    public  ImageRequestOptions dontTransform() {
        return (ImageRequestOptions) super.h();
    }

}
