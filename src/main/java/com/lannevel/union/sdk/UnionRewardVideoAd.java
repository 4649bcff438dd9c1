package com.lannevel.union.sdk;

import android.app.Activity;

/**
 * 聚合激励视频广告：各平台的广告对象由 setRewardVideoAD 交给实现类，展示时回调交互监听。
 */
public interface UnionRewardVideoAd {

    UnionRewardAdInteractionListener getAdInteractionListener();

    void setRewardVideoAD(Object ad);

    void showRewardVideoAd(Activity activity);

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
