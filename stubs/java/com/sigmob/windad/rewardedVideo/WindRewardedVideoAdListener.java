package com.sigmob.windad.rewardedVideo;

import com.sigmob.windad.WindAdError;

/*
 * Stand-in for the SigMob (WindAd) ad SDK, which no registry serves: only the members the app
 * calls. No network: a load answers on the main thread with a plain ad for the placement.
 */
public interface WindRewardedVideoAdListener {
    void onVideoAdPreLoadSuccess(String placementId);

    void onVideoAdPreLoadFail(String placementId);

    void onVideoAdLoadSuccess(String placementId);

    void onVideoAdPlayStart(String placementId);

    void onVideoAdPlayEnd(String placementId);

    void onVideoAdClicked(String placementId);

    void onVideoAdClosed(WindRewardInfo info, String placementId);

    void onVideoAdLoadError(WindAdError error, String placementId);

    void onVideoAdPlayError(WindAdError error, String placementId);
}
