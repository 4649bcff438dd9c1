package com.lannevel.adx.sdk;

import android.view.View;

/**
 * ADX splash ad.
 */
public interface LiquidSplashAd {

    void setInteractionListener(InteractionListener listener);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    int getType();

    View getView();

    /**
     * onLoad receives a SplashAdImpl built from the first bid only.
     */
    interface SplashAdListener {
        void onError(int code, String msg);

        void onLoad(LiquidSplashAd ad);
    }

    interface InteractionListener {
        void onAdSkip();

        void onAdClick(View view);

        void onAdShow(View view);
    }
}
