package UHvcr;

import android.widget.ImageView;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the request options shared by options and request builders. This loader uses the placeholder,
 * error and fallback images and the scale type; it has no cache, resizing, decode options,
 * transitions or transformations, so the other setters (those without a note) take their value and
 * change nothing.
 */
public class alu<T> implements Cloneable {

    int placeholder;
    int error;
    int fallback;
    ImageView.ScaleType scaleType;

    /** The image shown while the image loads. */
    public alu f(int resId) {
        placeholder = resId;
        return this;
    }

    /** The image shown when the load fails. */
    public alu e(int resId) {
        error = resId;
        return this;
    }

    /** The image shown when there is nothing to load. */
    public alu d(int resId) {
        fallback = resId;
        return this;
    }

    /** Scales the image to fit inside the view, centred. */
    public alu j() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    /** Centres the image, scaled down only where it is larger than the view. */
    public alu k() {
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        return this;
    }

    /** Scales the image to fill the view, centred, cutting off what overflows. */
    public alu l() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    /** A copy of these options. */
    public alu m() {
        try {
            return (alu) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the images and scale type that the other options set. */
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

    public alu b(ady drawable) {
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

    public alu b(afz cacheStrategy) {
        return this;
    }

    public alu b(ajf transitionOptions) {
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

    public alu h() {
        return this;
    }

    public alu i() {
        return this;
    }

    public alu n() {
        return this;
    }
}
