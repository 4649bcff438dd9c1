package app.core;

/**
 * A trim of a path: start and end in percent of its length, offset in degrees, each animated.
 */
public class TrimPath {
    private final KeyframeAnimation<?, Float> start;
    private final KeyframeAnimation<?, Float> end;
    private final KeyframeAnimation<?, Float> offset;

    /**
     * All three animations are kept as passed; nothing here checks for null.
     */
    public TrimPath(KeyframeAnimation<?, Float> start, KeyframeAnimation<?, Float> end,
            KeyframeAnimation<?, Float> offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public KeyframeAnimation<?, Float> getStart() {
        return start;
    }

    public KeyframeAnimation<?, Float> getEnd() {
        return end;
    }

    public KeyframeAnimation<?, Float> getOffset() {
        return offset;
    }
}
