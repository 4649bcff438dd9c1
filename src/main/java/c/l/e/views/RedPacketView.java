package c.l.e.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.AppStatus;

import com.game.trmoney.R;

/**
 * One red packet falling in the red-packet rain; tapping it counts as claiming it (it turns
 * semi-transparent).
 */
public class RedPacketView extends ImageView {
    /**
     * amount is only stored here; tapping does not read it.
     */
    private int amount;
    private boolean collected;

    public RedPacketView(Context context) {
        super(context);
        setImageResource(R.drawable.unopen);
        int size = AppStatus.dpToPx(context, 48);
        // FrameLayout params, so this view expects a FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap counts. collected is never reset, so later taps do nothing.
                if (!collected) {
                    collected = true;
                    setImageResource(R.drawable.red_open);
                    setAlpha(0.5f);
                }
            }
        });
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isCollected() {
        return collected;
    }
}
