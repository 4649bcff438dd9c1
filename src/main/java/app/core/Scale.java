/*
 * Holds fixed x and y scale factors, 1 and 1 by default, with no setters.
 */
package app.core;

public class Scale {
    public Scale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public Scale() {
        this(1f, 1f);
    }

    private final float scaleX;
    private final float scaleY;

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public String toString() {
        // Prints both factors joined by x, e.g. 2.0x1.5.
        return getScaleX() + "x" + getScaleY();
    }

}
