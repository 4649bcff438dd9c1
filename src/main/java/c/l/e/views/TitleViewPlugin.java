package c.l.e.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Top bar in the plugin game's floating layer: same as TitleView, and a click on the coin area
 * calls back OnTitleClickListener.
 */
public class TitleViewPlugin extends TitleView {

    public interface OnTitleClickListener {
        void onTitleClick();
    }

    public TitleViewPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is read when 摇摇乐 is clicked, so it must be set before then.
     */
    public void setFromGamePlugin(boolean fromGamePlugin) {
        this.fromGamePlugin = fromGamePlugin;
    }

    /**
     * Replaces any earlier click listener on the coin text. listener is called without a null
     * check.
     */
    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        coinText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTitleClick();
            }
        });
    }

    /**
     * These three methods only forward to TitleView.
     */
    public void updateNavigation(String yaoyaoleUrl, String redUrl, int redCountTime) {
        updateVisibility(yaoyaoleUrl, redUrl, redCountTime);
    }

    public void refresh() {
        refreshAccountInfo();
    }

    public void nextAnimation() {
        playNextHint();
    }
}
