package app.core;

/**
 * Rewarded-video and interstitial events of one ad request, told apart by requestId.
 */
public interface AdCallback {
    /**
     * Every method gets back the requestId that was given to the AdService call. This lets one
     * callback object serve several requests open at the same time.
     */
    void onRewardedVideoAdLoadSuccess(long requestId);

    void onRewardedVideoAdLoadFailed(long requestId);

    void onRewardedVideoAdOpened(long requestId);

    void onRewardedVideoAdClosed(long requestId);

    void onRewardedVideoShowSucceeded(long requestId);

    void onRewardedVideoAdShowFailed(long requestId);

    void onRewardedVideoAdClicked(long requestId);

    void onInterstitialAdReady(long requestId);

    void onInterstitialAdLoadFailed(long requestId);

    void onInterstitialAdOpened(long requestId);

    void onInterstitialAdClosed(long requestId);

    void onInterstitialAdShowSucceeded(long requestId);

    void onInterstitialAdShowFailed(long requestId);

    void onInterstitialAdClicked(long requestId);
}
