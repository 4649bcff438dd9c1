package c.l.e.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppStatus;

/**
 * Small red-packet cell: the red-packet image, with the remaining time shown below it ("可领取" once
 * the time is up).
 */
public class TinyRedPackItemView extends FrameLayout {
    private final ImageView image;
    private final TextView time;

    public TinyRedPackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = AppStatus.dpToPx(context, 48);
        image = new ImageView(context);
        addView(image, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL));
        time = new TextView(context);
        time.setTextColor(Color.parseColor("#333333"));
        time.setTextSize(11);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // The top margin equals the image size, so the text sits just below the image inside the
        // FrameLayout.
        params.topMargin = size;
        addView(time, params);
    }

    /**
     * needTime is in seconds and shown as mm:ss: 125 gives "02:05" and 6000 gives "100:00". Zero
     * or less shows "可领取". totalTime is not used.
     */
    public void setTime(int needTime, int totalTime) {
        time.setText(needTime > 0 ? String.format("%02d:%02d", needTime / 60, needTime % 60) : "可领取");
    }

    public ImageView getRedPackImageView() {
        return image;
    }

    public void setRedPackImg(int resId) {
        image.setImageResource(resId);
    }
}
