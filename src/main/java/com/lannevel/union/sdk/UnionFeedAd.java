package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/**
 * Aggregated feed ad: the caller takes the view into its own layout, sets the clickable views, then
 * calls render.
 */
public interface UnionFeedAd {

    View getView();

    /**
     * The implementation reads the list only when render runs, so set the click views before
     * render.
     */
    void setClickViews(List<View> clickViews);

    void render();

    void release();

    interface UnionFeedAdListener {
        void onError(int code, String msg);

        void onLoad(List<UnionFeedAd> ads);
    }
}
