package app.core;

/**
 * An animation's frame range; keyframe progress is measured against it.
 */
public class AnimationComposition {
    private final float startFrame;
    private final float endFrame;

    public AnimationComposition(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    /**
     * This is a count of frames, not time. For example, start 10 and end 70 give 60, and equal
     * start and end give 0.
     */
    public float getDurationFrames() {
        return endFrame - startFrame;
    }
}
