package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/**
 * Native graphics mode makes Path and PathMeasure compute real geometry, which the lengths and
 * bounds below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationHelpersTest {

    /**
     * One keyframe of the given value, so the animation yields that value at any progress.
     */
    private static KeyframeAnimation<?, Float> fixed(float value) {
        return new KeyframeAnimation<>(Collections.singletonList(new Keyframe<>(value)), new AnimatableValue<Float>());
    }

    /** Sum of the lengths of every contour and the bounds of the trimmed path. */
    private static float trimmedLength(float start, float end, float offset, RectF bounds) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(100, 0);
        PathUtils.applyTrimPath(path, new TrimPath(fixed(start), fixed(end), fixed(offset)));
        path.computeBounds(bounds, true);
        PathMeasure measure = new PathMeasure(path, false);
        float length = 0;
        // do-while so the first contour counts. nextContour reaches the second piece when a trim
        // wraps past the end.
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        return length;
    }

    @Test
    public void trimsByStartEndAndOffsetWrappingPastTheEnd() {
        RectF bounds = new RectF();
        // Start and end are percents of the 100-unit line: 25..75 keeps 50 units, from x = 25 to
        // 75.
        assertEquals(50f, trimmedLength(25, 75, 0, bounds), 0.01f);
        assertEquals(25f, bounds.left, 0.01f);
        assertEquals(75f, bounds.right, 0.01f);
        // 80..20 with half a turn of offset is 70..130: 70..100 and 0..30.
        assertEquals(60f, trimmedLength(80, 20, 180, bounds), 0.01f);
        // The two pieces touch both ends of the line, so the bounds span all of it.
        assertEquals(0f, bounds.left, 0.01f);
        assertEquals(100f, bounds.right, 0.01f);
    }

    @Test
    public void shapeBecomesClosedPathOfLinesAndCurves() {
        ShapeData shape = new ShapeData(new PointF(0, 0), Arrays.asList(
                new CurveData(new PointF(0, 0), new PointF(10, 0), new PointF(10, 0)),
                new CurveData(new PointF(20, 0), new PointF(20, 10), new PointF(10, 10))), true);
        Path path = new Path();
        // A stray segment to (50, 50). Bounds of 0..20 by 0..10 below show toPath resets the path
        // first.
        path.lineTo(50, 50);
        PathMathUtils.toPath(shape, path);

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(0, 0, 20, 10), bounds);
        PathMeasure measure = new PathMeasure(path, false);
        // The shape was built with closed set to true.
        assertTrue(measure.isClosed());
        float[] pos = new float[2];
        // 5 units along lies on the first segment. Its control points are on the line from (0,0)
        // to (10,0), so it is straight.
        measure.getPosTan(5, pos, null);
        assertEquals(5f, pos[0], 0.01f);
        assertEquals(0f, pos[1], 0.01f);
        // Line 10, the curve bulging past x = 10, then back 10 * sqrt(2) to the start.
        assertTrue(measure.getLength() > 10 + 10 + 14.15f);
    }

    @Test
    public void keyframeValueFollowsInterpolatedProgress() {
        // Frames 10 to 110, a span of 100 frames that progress maps onto.
        AnimationComposition composition = new AnimationComposition(10, 110);
        FrameInfo<Float>[] seen = new FrameInfo[1];
        // Captures the FrameInfo handed in, so the keyframe progress and end frame can be checked.
        AnimatableValue<Float> lerp = new AnimatableValue<Float>() {
            @Override public Float getValue(FrameInfo<Float> frameInfo) {
                seen[0] = frameInfo;
                return PathMathUtils.lerpFloat(frameInfo.startValue, frameInfo.endValue,
                        frameInfo.interpolatedKeyframeProgress);
            }
        };
        // First keyframe: frames 10 to 60, value 0 to 100, accelerating. Second keyframe: from
        // frame 60, value 40, with no end value or interpolator.
        KeyframeAnimation<Keyframe<Float>, Float> animation = new KeyframeAnimation<>(Arrays.asList(
                new Keyframe<>(composition, 0f, 100f, new AccelerateInterpolator(), 10f, 60f),
                new Keyframe<>(composition, 40f, 80f, null, 60f, null)), lerp);

        // Frame 10 + 0.25 * 100 = 35. Linear progress is (35 - 10) / (60 - 10) = 0.5, and
        // AccelerateInterpolator gives 0.5 squared = 0.25.
        animation.setProgress(0.25f);
        // Half way through the first keyframe; accelerated, a quarter of the way.
        assertEquals(25f, animation.getValue(), 0.01f);
        assertEquals(0.5f, seen[0].linearKeyframeProgress, 0.01f);
        assertEquals(60f, seen[0].endFrame, 0f);
        // Frame 10 + 0.9 * 100 = 100 is past 60, inside the second keyframe.
        animation.setProgress(0.9f);
        // The second keyframe is a hold.
        assertEquals(40f, animation.getValue(), 0.01f);
    }
}
