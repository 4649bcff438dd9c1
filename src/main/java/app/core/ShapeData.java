package app.core;

import android.graphics.PointF;

import java.util.List;

/**
 * A shape: the point it starts at, its curves in order and whether it closes back to the start.
 */
public class ShapeData {
    private final PointF initialPoint;
    private final List<CurveData> curves;
    private final boolean closed;

    /**
     * The point and list are stored as given, so later changes to either show through the getters.
     */
    public ShapeData(PointF initialPoint, List<CurveData> curves, boolean closed) {
        this.initialPoint = initialPoint;
        this.curves = curves;
        this.closed = closed;
    }

    public PointF getInitialPoint() {
        return initialPoint;
    }

    public List<CurveData> getCurves() {
        return curves;
    }

    public boolean isClosed() {
        return closed;
    }
}
