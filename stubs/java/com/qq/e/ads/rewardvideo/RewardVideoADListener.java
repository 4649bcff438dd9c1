package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members the app calls.
 * No network: a load answers on the main thread with a plain ad built from the request.
 */
public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
