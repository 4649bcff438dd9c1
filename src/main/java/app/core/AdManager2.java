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
 * 应用的广告入口：开屏预加载信息流广告、奖励弹窗取信息流广告、JS 桥和悬浮服务看激励视频，
 * 都经聚合 SDK（com.lannevel.union.sdk.AdManager）。
 */
public class AdManager2 {

    /**
     * 本应用在 ADX 和头条广告平台的 appId。
     */
    public static final String ADX_APP_ID = "gamebox";
    public static final String TT_APP_ID = "5001234";
    /**
     * ADX 配置里的广告位 id。
     */
    public static final long FEED_SLOT_ID = 10001L;
    public static final long REWARD_SLOT_ID = 10002L;

    private static final AdManager2 instance = new AdManager2();

    public interface RewardCallback {
        void onError(String placeId);

        void onClose(String placeId);

        void onReward(String placeId);
    }

    public static AdManager2 getInstance() {
        return instance;
    }

    /**
     * 开屏时调用：启动需要 Activity 的 Yomob SDK，并预加载一条信息流广告进缓存。
     */
    public void loadFeed(Activity activity) {
        YomobHelper.initSdk(activity, AdUnionTool.getAdTool().isDebug());
        preloadFeed();
    }

    /**
     * 取一条预加载的信息流广告（没有则为 null），并预加载下一条。
     */
    public UnionFeedAd loadFeedAd2() {
        UnionFeedAd ad = AdManager.get().getFeedAd();
        preloadFeed();
        return ad;
    }

    private void preloadFeed() {
        AdManager.get().loadFeedAd(new UnionAdSlot.Builder().setSlotId(FEED_SLOT_ID).setAdCount(1)
                .setUserId(AdTool.getAdTool().getAdxManager().getCurrentUserId()).build(), null);
    }

    public void loadRewardVideo(UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        loadRewardVideo(null, listener);
    }

    private void loadRewardVideo(String payload, UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        AdManager.get().loadRewardVideoAd(new UnionAdSlot.Builder().setSlotId(REWARD_SLOT_ID).setOrientation(1)
                .setUserId(AdTool.getAdTool().getAdxManager().getCurrentUserId()).setExtraInfo(payload).build(), listener);
    }

    /**
     * 加载并播放一条激励视频；回调都带上调用方的 payload。
     */
    public void showRewardVideo(final RewardCallback callback, final Activity activity, final String payload) {
        loadRewardVideo(payload, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd ad) {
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
                Logger.log("AdManager2", "激励视频加载失败 " + code + " " + msg);
                callback.onError(payload);
            }
        });
    }
}
