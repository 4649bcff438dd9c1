/*
 * Sits between a wrapped AdService and a RemoteCallback. The ad-service methods forward each
 * request to the wrapped service, and the AdCallback methods relay each ad event, with its
 * requestId, to rewardCallback. Requests go out with the static adListener rather than the
 * callback passed in. Every constructor call overwrites that field, so all instances use the
 * listener given to the newest one. A HandlerThread is started once when the class loads, and its
 * Handler is kept in a static field. NoOpRewardListener is a RemoteCallback stub whose callbacks
 * do nothing.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

public final class RewardAdBridge implements app.core.AdService, app.core.AdCallback {
    private final app.core.AdService adService;
    private static AdEventListener adListener;
    private RemoteCallback rewardCallback = null;

    private static Handler handler;

    static {
        // Runs from the first use of the class; the Handler below posts to this thread's Looper.
        HandlerThread mAdListenerThread = new HandlerThread("TuiKaiYiQieADListener");
        mAdListenerThread.start();
        handler = new Handler(mAdListenerThread.getLooper());
    }

    /**
     * adListener is static, so this assignment also changes the listener for every existing
     * instance. A null rewardCallback makes each relayed event do nothing.
     */
    public RewardAdBridge(app.core.AdService adService, AdEventListener listener, RemoteCallback rewardCallback) {
        this.adService = adService;
        adListener = listener;
        this.rewardCallback = rewardCallback;
    }

    // =================== 广告服务方法的实现 =======================

    @Override
    public final void loadRewardedVideo(String appKey, String placementId, app.core.AdCallback callback, long requestId) {
        // The callback argument is not passed on; the wrapped service receives adListener and the
        // unchanged requestId.
        adService.loadRewardedVideo(appKey, placementId, adListener, requestId);
    }

    @Override
    public final void showRewardedVideo(String appKey, String placementId, app.core.AdCallback callback, long requestId) {
        // Showing also uses adListener, so show events reach the same listener as load events.
        adService.showRewardedVideo(appKey, placementId, adListener, requestId);
    }

    @Override
    public final boolean isRewardedVideoAvailable(String appKey, String placementId, app.core.AdCallback callback, long requestId) {
        return adService.isRewardedVideoAvailable(appKey, placementId, adListener, requestId);
    }

    @Override
    public final void loadInterstitial(String appKey, String placementId, app.core.AdCallback callback, long requestId) {
        adService.loadInterstitial(appKey, placementId, adListener, requestId);
    }

    @Override
    public final void showInterstitial(String appKey, String placementId, app.core.AdCallback callback, long requestId) {
        adService.showInterstitial(appKey, placementId, adListener, requestId);
    }

    @Override
    public final boolean isInterstitialReady(String appKey, String placementId, app.core.AdCallback callback, long requestId) {
        return adService.isInterstitialReady(appKey, placementId, adListener, requestId);
    }

    @Override
    public final void onEvent(String appKey, String requestId, app.core.AdCallback callback, String data) {
        // Here requestId is a String, unlike the long used by the other methods, and it is passed
        // on unchanged along with data.
        adService.onEvent(appKey, requestId, adListener, data);
    }

    //===================== 广告回调接口方法的实现 ==========================

    @Override
    public final void onRewardedVideoAdLoadSuccess(long requestId) { // 视频加载成功
        // The catch-all lets this method call rewardCallback, whose methods declare
        // RemoteException, without declaring it here. It also swallows a NullPointerException from
        // a null rewardCallback and anything the receiver throws, so the ad service never sees a
        // failure. Every relay below follows the same pattern.
        try {
            rewardCallback.onRewardedVideoAdLoadSuccess(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onRewardedVideoAdLoadFailed(long requestId) { // 视频加载失败
        try {
            rewardCallback.onRewardedVideoAdLoadFailed(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onRewardedVideoAdOpened(long requestId) { // 视频打开
        try {
            rewardCallback.onRewardedVideoAdOpened(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onRewardedVideoAdClosed(long requestId) { // 视频关闭
        try {
            rewardCallback.onRewardedVideoAdClosed(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onRewardedVideoShowSucceeded(long requestId) { // 视频显示成功
        try {
            rewardCallback.onRewardedVideoShowSucceeded(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onRewardedVideoAdShowFailed(long requestId) { // 视频显示失败
        try {
            rewardCallback.onRewardedVideoAdShowFailed(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onRewardedVideoAdClicked(long requestId) { // 视频点击
        try {
            rewardCallback.onRewardedVideoAdClicked(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onInterstitialAdReady(long requestId) { // 插屏广告加载成功
        // Interstitial events go to the same rewardCallback as rewarded-video events; only the
        // method name tells them apart.
        try {
            rewardCallback.onInterstitialAdReady(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onInterstitialAdLoadFailed(long requestId) { // 插屏广告加载失败
        try {
            rewardCallback.onInterstitialAdLoadFailed(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onInterstitialAdOpened(long requestId) { // 插屏打开
        try {
            rewardCallback.onInterstitialAdOpened(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onInterstitialAdClosed(long requestId) { // 插屏关闭
        try {
            rewardCallback.onInterstitialAdClosed(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onInterstitialAdShowSucceeded(long requestId) { // 插屏展示成功
        try {
            rewardCallback.onInterstitialAdShowSucceeded(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onInterstitialAdShowFailed(long requestId) { // 插屏展示失败
        try {
            rewardCallback.onInterstitialAdShowFailed(requestId);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onInterstitialAdClicked(long requestId) { // 插屏点击
        try {
            rewardCallback.onInterstitialAdClicked(requestId);
        } catch (Throwable throwable) {
        }
    }

    //==================== 内部类 NoOpRewardListener =====================
    public static final class NoOpRewardListener extends RemoteCallback.Stub {
        private Handler handler;
        private String appKey;
        private String placementId;
        private RemoteService remoteService;

        /**
         * Takes its own Handler argument, separate from the outer class's static handler.
         */
        public NoOpRewardListener(String appKey, String placementId, Handler handler, RemoteService remoteService) {
            this.handler = handler;
            this.appKey = appKey;
            this.placementId = placementId;
            this.remoteService = remoteService;
        }

        /**
         * Every callback in this stub has an empty body, so events delivered to it are dropped
         * without error.
         */
        @Override
        public final void onRewardedVideoAdLoadSuccess(long requestId) throws RemoteException {

        }

        @Override
        public final void onRewardedVideoAdLoadFailed(long requestId) throws RemoteException {

        }

        @Override
        public final void onRewardedVideoAdOpened(long requestId) throws RemoteException {

        }

        @Override
        public final void onRewardedVideoAdClosed(long requestId) throws RemoteException {

        }

        @Override
        public final void onRewardedVideoShowSucceeded(long requestId) throws RemoteException {

        }

        @Override
        public final void onRewardedVideoAdShowFailed(long requestId) throws RemoteException {

        }

        @Override
        public final void onRewardedVideoAdClicked(long requestId) throws RemoteException {

        }

        @Override
        public final void onInterstitialAdReady(long requestId) throws RemoteException {

        }

        @Override
        public final void onInterstitialAdLoadFailed(long requestId) throws RemoteException {

        }

        @Override
        public final void onInterstitialAdOpened(long requestId) throws RemoteException {

        }

        @Override
        public final void onInterstitialAdClosed(long requestId) throws RemoteException {

        }

        @Override
        public final void onInterstitialAdShowSucceeded(long requestId) throws RemoteException {

        }

        @Override
        public final void onInterstitialAdShowFailed(long requestId) throws RemoteException {

        }

        @Override
        public final void onInterstitialAdClicked(long requestId) throws RemoteException {

        }
    }

}
