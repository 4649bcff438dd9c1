package app.core;

import android.app.Activity;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.helper.YomobHelper;

/**
 * The app's ad entry point: the splash screen preloads feed ads, the reward dialog takes feed ads,
 * and the JS bridge and the floating service show rewarded videos, all through the aggregation SDK
 * (com.lannevel.union.sdk.AdManager).
 */
public class AppAdManager {

    /**
     * This app's appId on the ADX and Toutiao ad platforms.
     */
    public static final String ADX_APP_ID = "gamebox";
    public static final String TT_APP_ID = "5001234";
    /**
     * Ad slot ids in the ADX config.
     */
    public static final long FEED_SLOT_ID = 10001L;
    public static final long REWARD_SLOT_ID = 10002L;

    private static final AppAdManager instance = new AppAdManager();

    public interface RewardCallback {
        void onError(String placeId);

        void onClose(String placeId);

        void onReward(String placeId);
    }

    public static AppAdManager getInstance() {
        return instance;
    }

    /**
     * Called on the splash screen: starts the Yomob SDK, which needs an Activity, and preloads one
     * feed ad into the cache.
     */
    public void loadFeed(Activity activity) {
        YomobHelper.initSdk(activity, AdUnionTool.getAdTool().isDebug());
        preloadFeed();
    }

    /**
     * Takes one preloaded feed ad (null if there is none) and preloads the next one.
     */
    public UnionFeedAd takeFeedAd() {
        UnionFeedAd ad = AdManager.get().getFeedAd();
        // The next ad is requested even when this one was null, so a miss still refills the cache.
        preloadFeed();
        return ad;
    }

    private void preloadFeed() {
        // With a null listener the preload's result is not observed here. The ad is picked up
        // later through getFeedAd.
        AdManager.get().loadFeedAd(new UnionAdSlot.Builder().setSlotId(FEED_SLOT_ID).setAdCount(1)
                .setUserId(AdTool.getAdTool().getAdxManager().getCurrentUserId()).build(), null);
    }

    public void loadRewardVideo(UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        loadRewardVideo(null, listener);
    }

    private void loadRewardVideo(String payload, UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        // The user id is read on each request, so a change of the current ADX user applies to the
        // next load.
        AdManager.get().loadRewardVideoAd(new UnionAdSlot.Builder().setSlotId(REWARD_SLOT_ID).setOrientation(1)
                .setUserId(AdTool.getAdTool().getAdxManager().getCurrentUserId()).setExtraInfo(payload).build(), listener);
    }

    /**
     * Loads and plays one rewarded video; every callback carries the caller's payload.
     */
    public void showRewardVideo(final RewardCallback callback, final Activity activity, final String payload) {
        loadRewardVideo(payload, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                // The interaction listener is set before showRewardVideoAd so no playback event is
                // missed.
                ad.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        callback.onClose(payload);
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        callback.onError(payload);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only a verified reward calls onReward. onClose comes whether or not a
                        // reward arrived, so callers must not treat a close as success.
                        if (rewardVerify) {
                            callback.onReward(payload);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showRewardVideoAd(activity);
            }

            @Override
            public void onError(int code, String msg) {
                Logger.log("AppAdManager", "激励视频加载失败 " + code + " " + msg);
                // A load failure and a playback error both arrive as onError with the same
                // payload, so callers cannot tell them apart.
                callback.onError(payload);
            }
        });
    }
}
