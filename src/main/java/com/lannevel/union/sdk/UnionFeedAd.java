package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/**
 * 聚合信息流广告：调用方取 view 放进自己的布局，设置可点击的 view 后 render。
 */
public interface UnionFeedAd {

    View getView();

    void setClickViews(List<View> clickViews);

    void render();

    void release();

    interface UnionFeedAdListener {
        void onError(int code, String msg);

        void onLoad(List<UnionFeedAd> ads);
    }
}
