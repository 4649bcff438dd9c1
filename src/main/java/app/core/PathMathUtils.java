/*
 * Stateless static geometry and arithmetic helpers; each method depends only on its arguments.
 */
package app.core;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

public class PathMathUtils {

    /**
     * Add two PointFs.
     */
    public static PointF add(PointF p1, PointF p2) {
        return new PointF(p1.x + p2.x, p1.y + p2.y);
    }

    /**
     * Rebuilds outPath from scratch, with vertexPos tracking the previous vertex. A curve whose
     * first control point sits on that vertex and whose second sits on its own end vertex is a
     * straight line, so lineTo is used instead of cubicTo.
     */
    public static void toPath(ShapeData shapeData, Path outPath) {
        outPath.reset();
        PointF initialPoint = shapeData.getInitialPoint();
        outPath.moveTo(initialPoint.x, initialPoint.y);
        PointF vertexPos = new PointF(initialPoint.x, initialPoint.y);
        for (int i = 0; i < shapeData.getCurves().size(); i++) {
            CurveData curveData = shapeData.getCurves().get(i);
            PointF cp1 = curveData.getControlPoint1();
            PointF cp2 = curveData.getControlPoint2();
            PointF vertex = curveData.getVertex();
            if (cp1.equals(vertexPos) && cp2.equals(vertex)) {

                outPath.lineTo(vertex.x, vertex.y);
            } else {

                outPath.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, vertex.x, vertex.y);
            }
            vertexPos.set(vertex.x, vertex.y);
        }
        if (shapeData.isClosed()) {
            outPath.close();
        }
    }

    /**
     * Truncates both arguments to int first, so 7.9 mod 3.5 is computed as 7 mod 3 = 1. A y
     * between -1 and 1 becomes 0, and the integer division then throws ArithmeticException.
     */
    static int floorModFloat(float x, float y) {
        return floorMod((int) x, (int) y);
    }

    private static int floorMod(int x, int y) {
        return x - (y * floorDiv(x, y));
    }

    /**
     * Rounds toward negative infinity. For -7 / 2, Java gives -3; the signs differ and -3 * 2 is
     * not -7, so -4 is returned and floorMod(-7, 2) = 1.
     */
    private static int floorDiv(int x, int y) {
        int r = x / y;
        boolean oppositeSigns = (x ^ y) < 0;
        boolean multipleAndDivisor = (r * y) == x;
        if (multipleAndDivisor || !oppositeSigns) {
            return r;
        } else {
            return r - 1;
        }
    }

    /**
     * If min exceeds max, min is returned; clampFloat behaves the same.
     */
    public static int clamp(int number, int min, int max) {
        return Math.max(min, Math.min(max, number));
    }

    public static float clampFloat(float number, float min, float max) {
        return Math.max(min, Math.min(max, number));
    }

    public static double lerp(double a, double b, double percentage) {
        return a + percentage * (b - a);
    }

    /**
     * The cast truncates toward zero: lerpInt(0, 3, 0.5f) gives 1.
     */
    public static int lerpInt(int a, int b, float percentage) {
        return (int) (a + percentage * (b - a));
    }

    public static float lerpFloat(float a, float b, float percentage) {
        return a + percentage * (b - a);
    }

    public static void addIfMatch(KeyPath keyPath, int depth, List<KeyPath> matches, KeyPath currentPartialKeyPath, KeyPathElement element) {
        if (keyPath.matches(element.getName(), depth)) {
            matches.add(currentPartialKeyPath.addKey(element.getName()).resolve(element));
        }
    }

    public static boolean isInRange(float point, float start, float end) {
        return point >= start && point <= end;
    }
}
