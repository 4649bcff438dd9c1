package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/**
 * Aggregated vertical video stream (draw) ad.
 */
public interface UnionDrawVideoAd {

    View getDrawView();

    double getVideoDuration();

    /**
     * The render result arrives through InteractionListener's onRenderSuccess or onRenderFail, so
     * set the listener first.
     */
    void render();

    void setInteractionListener(InteractionListener listener);

    interface UnionDrawVideoAdListener {
        void onError(int code, String msg);

        void onLoad(List<UnionDrawVideoAd> ads);
    }

    interface InteractionListener {
        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
