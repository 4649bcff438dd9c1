package app.core;

/**
 * Ad requests of a plugin game: load, show and query rewarded videos and interstitials, and pass
 * on other events. Results come back through the AdCallback.
 */
public interface AdService {
    void loadRewardedVideo(String appKey, String placementId, AdCallback callback, long requestId);

    void showRewardedVideo(String appKey, String placementId, AdCallback callback, long requestId);

    /**
     * The load and show calls answer only through the callback, but availability is returned
     * directly. The callback and requestId are still passed along.
     */
    boolean isRewardedVideoAvailable(String appKey, String placementId, AdCallback callback, long requestId);

    void loadInterstitial(String appKey, String placementId, AdCallback callback, long requestId);

    void showInterstitial(String appKey, String placementId, AdCallback callback, long requestId);

    boolean isInterstitialReady(String appKey, String placementId, AdCallback callback, long requestId);

    /**
     * Here requestId is a String, and data carries the event payload.
     */
    void onEvent(String appKey, String requestId, AdCallback callback, String data);
}
