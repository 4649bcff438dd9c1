package UHvcr;

import android.widget.ImageView;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the request options shared by options and request builders. This loader uses the placeholder,
 * error and fallback images and the scale type; it has no cache, resizing, priorities or bitmap
 * transformations, so the setters for those take their value and change nothing.
 */
public class alu<T> implements Cloneable {

    int placeholder;
    int error;
    int fallback;
    ImageView.ScaleType scaleType;

    /** placeholder(int): shown while the image loads. */
    public alu f(int resId) {
        placeholder = resId;
        return this;
    }

    /** error(int): shown when the load fails. */
    public alu e(int resId) {
        error = resId;
        return this;
    }

    /** fallback(int): shown when the model is null. */
    public alu d(int resId) {
        fallback = resId;
        return this;
    }

    /** fitCenter() */
    public alu j() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    /** centerInside() */
    public alu k() {
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        return this;
    }

    /** centerCrop() */
    public alu l() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    /** copy() */
    public alu m() {
        try {
            return (alu) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** apply(options): takes the images and scale type the other options set. */
    public alu b(alu other) {
        placeholder = other.placeholder != 0 ? other.placeholder : placeholder;
        error = other.error != 0 ? other.error : error;
        fallback = other.fallback != 0 ? other.fallback : fallback;
        scaleType = other.scaleType != null ? other.scaleType : scaleType;
        return this;
    }

    public alu b(float sizeMultiplier) {
        return this;
    }

    public alu b(int width, int height) {
        return this;
    }

    public alu b(ady priority) {
        return this;
    }

    public alu b(aer format) {
        return this;
    }

    public alu b(aes option, Object value) {
        return this;
    }

    public alu b(aew transformation) {
        return this;
    }

    public alu b(afz diskCacheStrategy) {
        return this;
    }

    public alu b(ajf downsampleStrategy) {
        return this;
    }

    public alu b(Class resourceClass) {
        return this;
    }

    public alu c(boolean skipMemoryCache) {
        return this;
    }

    public alu d(boolean onlyRetrieveFromCache) {
        return this;
    }

    /** dontTransform() */
    public alu h() {
        return this;
    }

    /** disallowHardwareConfig() */
    public alu i() {
        return this;
    }

    /** circleCrop() */
    public alu n() {
        return this;
    }
}
