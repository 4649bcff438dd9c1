package c.l.e.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 插件游戏悬浮层里的顶部栏：同 TitleView，点击金币区回调 OnTitleClickListener。
 */
public class TitleViewPlugin extends TitleView {

    public interface OnTitleClickListener {
        void onTitleClick();
    }

    public TitleViewPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFromGamePlugin(boolean fromGamePlugin) {
        this.fromGamePlugin = fromGamePlugin;
    }

    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        coinText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTitleClick();
            }
        });
    }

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
