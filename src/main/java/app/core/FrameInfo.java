package app.core;

/**
 * The frame that an AnimatableValue computes its value for: the keyframe's frames and values,
 * the progress through the keyframe (linear and through its interpolator) and the overall
 * progress. set fills it again for each frame.
 */
public class FrameInfo<T> {
    public float startFrame;
    public float endFrame;
    public T startValue;
    public T endValue;
    public float linearKeyframeProgress;
    public float interpolatedKeyframeProgress;
    public float overallProgress;

    /**
     * Returns this so that one instance can be refilled for every frame. A caller that keeps the
     * object sees its fields change at the next set.
     */
    public FrameInfo<T> set(
            float startFrame,
            float endFrame,
            T startValue,
            T endValue,
            float linearKeyframeProgress,
            float interpolatedKeyframeProgress,
            float overallProgress) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.linearKeyframeProgress = linearKeyframeProgress;
        this.interpolatedKeyframeProgress = interpolatedKeyframeProgress;
        this.overallProgress = overallProgress;
        return this;
    }
}
