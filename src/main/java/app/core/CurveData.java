package app.core;

import android.graphics.PointF;

/**
 * One cubic segment of a shape: two control points and the vertex it ends at.
 */
public class CurveData {
    private final PointF controlPoint1;
    private final PointF controlPoint2;
    private final PointF vertex;

    /**
     * The points are stored as given, not copied. Changing a PointF the caller still holds changes
     * this segment too.
     */
    public CurveData(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.vertex = vertex;
    }

    public PointF getControlPoint1() {
        return controlPoint1;
    }

    public PointF getControlPoint2() {
        return controlPoint2;
    }

    public PointF getVertex() {
        return vertex;
    }
}
