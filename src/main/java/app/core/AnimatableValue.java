/*
 * Supplies a value to keyframe animation: computeValue packs the frame range, the end values and
 * three progress figures into this instance's reused FrameInfo and passes the result to getValue,
 * which here ignores it and returns the stored value.
 */
package app.core;

public class AnimatableValue<T> {

    private final FrameInfo<T> frameInfo = new FrameInfo<>();
    protected T value = null;
    KeyframeAnimation<?, ?> animation;

    public AnimatableValue() {
    }

    public AnimatableValue(T value) {
        this.value = value;
    }

    /**
     * Overridable, unlike the final computeValue, so a subclass can derive its value from the
     * frame info.
     */
    public T getValue(FrameInfo<T> frameInfo) {

        return value;
    }

    public final T computeValue(
            float startFrame,
            float endFrame,
            T startValue,
            T endValue,
            float linearKeyframeProgress,
            float interpolatedKeyFrameProgress,
            float overallProgress) {

        return getValue(
                frameInfo.set(
                        startFrame,
                        endFrame,
                        startValue,
                        endValue,
                        linearKeyframeProgress,
                        interpolatedKeyFrameProgress,
                        overallProgress));
    }

    public final void setAnimation(KeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }
}
