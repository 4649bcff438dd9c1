package com.lannevel.union.sdk;

import android.app.Activity;

/**
 * Aggregated rewarded video ad: each platform's ad object is handed to the implementation through
 * setRewardVideoAD, and showing it calls back the interaction listener.
 */
public interface UnionRewardVideoAd {

    UnionRewardAdInteractionListener getAdInteractionListener();

    /**
     * Takes Object because each platform has its own ad class; the implementation has to cast to
     * the type it expects.
     */
    void setRewardVideoAD(Object ad);

    void showRewardVideoAd(Activity activity);

    /**
     * Show, click, reward and close callbacks go to this listener, so set it before
     * showRewardVideoAd.
     */
    void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener);

    interface UnionRewardVideoAdListener {
        void onLoad(UnionRewardVideoAd ad);

        void onError(int code, String msg);
    }

    interface UnionRewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
