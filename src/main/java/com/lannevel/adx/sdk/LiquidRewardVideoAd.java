package com.lannevel.adx.sdk;

import android.app.Activity;

/**
 * ADX rewarded video ad.
 */
public interface LiquidRewardVideoAd {

    int getType();

    String getUuid();

    String getExtraInfo();

    String getPayload();

    void showRewardVideoAd(Activity activity);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    void setInteractionListener(InteractionListener interactionListener);

    LiquidAdDownloadListener getDownloadListener();

    InteractionListener getInteractionListener();

    /**
     * onLoad receives an ad built from the first bid only; any further bids are dropped.
     */
    interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onLoad(LiquidRewardVideoAd ad);
    }

    /**
     * RewardVideoActivity calls onVideoComplete and then onRewardVerify when its countdown ends,
     * and onAdClose when the page is destroyed after showing.
     */
    interface InteractionListener {
        void onAdShow();

        void onAdClick(int interactionType);

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify();
    }
}
