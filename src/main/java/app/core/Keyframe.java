/*
 * Describes one animation segment from startValue to endValue over a frame range. It converts that
 * range into fractions of the composition's duration, which containsFrame uses to test a progress
 * value. Both fractions are computed lazily and cached, with Float.MIN_VALUE marking a value not
 * yet computed. The single-value constructor makes a static keyframe with no composition, covering
 * progress 0 to 1 and counting as a hold.
 */
package app.core;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class Keyframe<T> {
    private final AnimationComposition composition;
    public final T startValue;
    public final T endValue;
    public final Interpolator interpolator;
    public final float startFrame;
    public Float endFrame;

    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public PointF inTangent = null;
    public PointF outTangent = null;

    public Keyframe(
            AnimationComposition composition, T startValue, T endValue, Interpolator interpolator,
            float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        // Example: a composition starting at frame 0 with 60 duration frames and startFrame 30
        // gives 0.5.
        if (startProgress == Float.MIN_VALUE) {
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        // Cached on the first call, so endFrame must be set before then; a null endFrame stretches
        // the keyframe to progress 1. With the numbers above and endFrame 45, the result is 0.5 +
        // 15 / 60 = 0.75.
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                float keyframeLength = endFrame - startFrame;
                float progressLength = keyframeLength / composition.getDurationFrames();
                endProgress = startProgress + progressLength;
            }
        }
        return endProgress;
    }

    public boolean isHold() {
        return this.interpolator == null;
    }

    /**
     * The range is half-open, so a progress equal to the end fraction is not contained.
     */
    public boolean containsFrame(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    @Override public String toString() {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame
                + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }
}
