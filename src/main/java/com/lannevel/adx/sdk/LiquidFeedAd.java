package com.lannevel.adx.sdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ADX feed ad: provides only the assets; the view is supplied by the caller.
 */
public interface LiquidFeedAd {

    int getType();

    String getUuid();

    String getExtraInfo();

    String getPayload();

    String getTitle();

    String getDescription();

    String getImageUrl();

    String getImageUrl2();

    String getImageUrl3();

    int getMode();

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    void registerInteraction(ViewGroup container, View clickView, InteractionListener interactionListener);

    /**
     * AdxHelper calls this on the main thread with one FeedAdImpl per bid, placeholders included,
     * and never with an empty list.
     */
    interface FeedAdListener {
        void onError(int code, String msg);

        void onLoad(List<LiquidFeedAd> ads);
    }

    /**
     * Reported through registerInteraction, for the caller's own container and click view.
     */
    interface InteractionListener {
        void onAdShow(LiquidFeedAd ad);

        void onAdClick(View view, LiquidFeedAd ad);
    }
}
