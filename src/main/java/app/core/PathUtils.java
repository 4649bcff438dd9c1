/*
 * Path geometry helpers for drawing and trimming. The trim code reuses one static PathMeasure and
 * two static scratch Paths, so every call shares them and overwrites their contents.
 * getMatrixScale likewise reuses a static point array, and the display density is read lazily once
 * and then kept.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

public final class PathUtils {
    private static float density = -1;
    private static final PathMeasure pathMeasure = new PathMeasure();
    private static final Path segmentPath = new Path();
    private static final Path tempSegmentPath = new Path();

    /**
     * shapeCp1 is an offset from startPoint and shapeCp2 an offset from endPoint. If either is
     * null, or both have zero length, the result is a straight line.
     */
    public static Path createPath(PointF startPoint, PointF endPoint, PointF shapeCp1,  PointF shapeCp2){
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        if (shapeCp1 == null || shapeCp2 == null || (shapeCp1.length() == 0 && shapeCp2.length() == 0)){
            path.lineTo(endPoint.x, endPoint.y);
        }else{
            path.cubicTo(startPoint.x + shapeCp1.x, startPoint.y + shapeCp1.y, endPoint.x + shapeCp2.x,
                    endPoint.y + shapeCp2.y, endPoint.x, endPoint.y);
        }
        return path;
    }
    private static final float[] points = new float[4];
    private static final float sqrt2 = (float) Math.sqrt(2);

    /**
     * Maps the points (0,0) and (√2,√2), whose distance is 2, and halves the mapped distance, so
     * translation cancels out. A uniform scale s returns s; axis scales sx and sy return sqrt((sx²
     * + sy²) / 2).
     */
    public static float getMatrixScale(Matrix matrix) {
        points[0] = 0;
        points[1] = 0;
        points[2] = sqrt2;
        points[3] = sqrt2;
        matrix.mapPoints(points);
        float dx = points[2] - points[0];
        float dy = points[3] - points[1];
        return (float) Math.hypot(dx, dy) / 2;
    }

    /**
     * Converts the percentage start and end, and an offset in degrees, into fractions of the path.
     */
    public static void applyTrimPath(Path path, TrimPath trimPath) {
        if (trimPath == null) {
            return;
        }
        applyTrimPathValues(path,
                trimPath.getStart().getValue() / 100f,
                trimPath.getEnd().getValue() / 100f,
                trimPath.getOffset().getValue() / 360f);
    }

    public static void applyTrimPathValues(Path path, float start, float end, float offset) {
        Tracer.beginSection("applyTrimPathIfNeeded");
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();

        // Each return must end the Tracer section begun above. A start of 1 with an end of 0, a
        // path shorter than 1, or a start-to-end span of nearly the whole path leaves the path
        // unchanged.
        if (start == 1f && end == 0f) {
            Tracer.endSection("applyTrimPathIfNeeded");
            return;
        }
        if (length < 1f || Math.abs(end - start - 1) < .01) {
            Tracer.endSection("applyTrimPathIfNeeded");
            return;
        }
        float startLength = start * length;
        float endLength = end * length;
        float newStart = Math.min(startLength, endLength) + offset * length;
        float newEnd = Math.max(startLength, endLength) + offset * length;
        // Example: length 100 with start 0, end 0.5 and offset 1.2 gives 120 and 170, which wrap
        // to 20 and 70. Negative positions wrap the same way. If wrapping puts start past end,
        // start is moved back by one length so the segment crosses the path's join.
        if (newStart >= length && newEnd >= length) {

            newStart = PathMathUtils.floorModFloat(newStart, length);
            newEnd = PathMathUtils.floorModFloat(newEnd, length);
        }
        if (newStart < 0) {
            newStart = PathMathUtils.floorModFloat(newStart, length);
        }
        if (newEnd < 0) {
            newEnd = PathMathUtils.floorModFloat(newEnd, length);
        }
        if (newStart == newEnd) {
            path.reset();
            Tracer.endSection("applyTrimPathIfNeeded");
            return;
        }
        if (newStart >= newEnd) {
            newStart -= length;
        }
        segmentPath.reset();
        // Example: length 100, start 0.8, end 0.2 and offset 0.5 give 70 to 130. This call takes
        // 70 to 100, and the branch below appends 0 to 30 (130 % 100).
        pathMeasure.getSegment(newStart, newEnd, segmentPath, true);
        if (newEnd > length) {
            tempSegmentPath.reset();
            pathMeasure.getSegment(0, newEnd % length, tempSegmentPath, true);
            segmentPath.addPath(tempSegmentPath);
        } else if (newStart < 0) {
            tempSegmentPath.reset();
            pathMeasure.getSegment(newStart + length, length, tempSegmentPath, true);
            segmentPath.addPath(tempSegmentPath);
        }
        path.set(segmentPath);
        Tracer.endSection("applyTrimPathIfNeeded");
    }

    public static float getDensity() {
        // -1 marks the density as not yet read; it comes from the system resources, not from an
        // app context.
        if(density == -1){
           density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * Each non-zero argument multiplies the running value by 31 and by itself, truncated to int,
     * and zeros are skipped. hashFloats(1, 2, 0, 0) gives 527, then 32674.
     */
    public static int hashFloats(float first, float second, float third, float fourth) {
        int result = 17;
        if (first != 0) {
            result = (int) (31 * result * first);
        }
        if (second != 0) {
            result = (int) (31 * result * second);
        }
        if (third != 0) {
            result = (int) (31 * result * third);
        }
        if (fourth != 0) {
            result = (int) (31 * result * fourth);
        }
        return result;
    }

    /**
     * True when the first year, month and day fall on or after the second; equal dates count as
     * after.
     */
    public static boolean isAfterPoint(int year, int month, int day, int otherYear, int otherMonth, int otherDay) {
        if (year < otherYear) {
            return false;
        } else if (year > otherYear) {
            return true;
        }
        //同一年的情况
        if (month < otherMonth) {
            return false;
        } else if (month > otherMonth) {
            return true;
        }
        //同月的情况
        return day >= otherDay;
    }
}
