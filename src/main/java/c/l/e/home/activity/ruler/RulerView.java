package c.l.e.home.activity.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ruler: draws a tick every millimetre from the left edge using the screen's actual pixel density
 * (xdpi), and labels every centimetre with a number.
 */
public class RulerView extends View {
    /**
     * Allocated once and reused, so onDraw creates no Paint per frame.
     */
    private final Paint paint = new Paint();

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1 inch = 25.4 mm
        float pxPerMm = getResources().getDisplayMetrics().xdpi / 25.4f;
        paint.setTextSize(3 * pxPerMm);
        // Example: xdpi 320 gives about 12.6 px per mm. The loop includes a tick that lands
        // exactly on the right edge.
        for (int mm = 0; mm * pxPerMm <= getWidth(); mm++) {
            float x = mm * pxPerMm;
            float length = (mm % 10 == 0 ? 6 : mm % 5 == 0 ? 4.5f : 3) * pxPerMm;
            canvas.drawLine(x, 0, x, length, paint);
            if (mm % 10 == 0) {
                canvas.drawText(String.valueOf(mm / 10), x + 2, length + 3 * pxPerMm, paint);
            }
        }
        canvas.drawText("单位：厘米", pxPerMm, 16 * pxPerMm, paint);
    }
}
