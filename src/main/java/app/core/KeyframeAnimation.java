package app.core;

import java.util.List;

/**
 * A value animated over keyframes: at the progress set (0 to 1 over the composition), the
 * keyframe that holds it gives its frames and values, the progress through it and that progress
 * through its interpolator (0 for a hold), and the AnimatableValue computes the value from them.
 * Where the AnimatableValue gives null, the keyframe's start value holds until the interpolated
 * progress reaches 1, then its end value.
 */
public class KeyframeAnimation<K extends Keyframe<A>, A> {
    private final List<K> keyframes;
    private final AnimatableValue<A> value;
    private float progress;

    public KeyframeAnimation(List<K> keyframes, AnimatableValue<A> value) {
        this.keyframes = keyframes;
        this.value = value;
        // The value gets its reference to this animation before any frame is computed.
        value.setAnimation(this);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public A getValue() {
        // Past the last keyframe, the last one applies.
        K keyframe = keyframes.get(keyframes.size() - 1);
        // The first keyframe that contains progress wins. Before the first keyframe none matches,
        // so the last one applies there too. keyframes must not be empty, or get above throws.
        for (K k : keyframes) {
            if (k.containsFrame(progress)) {
                keyframe = k;
                break;
            }
        }
        float start = keyframe.getStartProgress();
        // Example: a keyframe from 0.2 to 0.6 at progress 0.5 gives (0.5 - 0.2) / 0.4 = 0.75.
        float linear = PathMathUtils.clampFloat((progress - start) / (keyframe.getEndProgress() - start), 0f, 1f);
        float interpolated = keyframe.isHold() ? 0f : keyframe.interpolator.getInterpolation(linear);
        // An open-ended keyframe gets Float.MAX_VALUE as its end frame.
        float endFrame = keyframe.endFrame == null ? Float.MAX_VALUE : keyframe.endFrame;
        A result = value.computeValue(keyframe.startFrame, endFrame, keyframe.startValue, keyframe.endValue,
                linear, interpolated, progress);
        if (result != null) {
            return result;
        }
        // For a hold, interpolated is 0, so the start value holds for the whole keyframe.
        return interpolated < 1f ? keyframe.startValue : keyframe.endValue;
    }
}
