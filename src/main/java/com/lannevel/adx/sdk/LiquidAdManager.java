package com.lannevel.adx.sdk;

/**
 * ADX ad loading and config queries (implemented by AdxManager).
 */
public interface LiquidAdManager {

    /**
     * slotId here and in the lookups below is the ADX ad slot id that LiquidAdSlot carries.
     */
    void loadDrawVideoAd(LiquidAdSlot adSlot, LiquidDrawVideoAd.DrawVideoAdListener listener);

    void loadFeedAd(LiquidAdSlot adSlot, LiquidFeedAd.FeedAdListener listener);

    void loadRewardVideoAd(LiquidAdSlot adSlot, LiquidRewardVideoAd.RewardVideoAdListener listener);

    void loadSplashAd(LiquidAdSlot adSlot, LiquidSplashAd.SplashAdListener listener, long timeOut);

    int getFetchCount(long slotId);

    long getSlotTimeout(long slotId);

    int getSlotPosition(long slotId);

    String getVersionName();

    String getAdUnitId(long slotId, String adType);

    void setDevMode(boolean dev);

    String chooseAdSource(long slotId);

    void complaint();

    void setLocalConfig(String localConfigFilePath);

    /**
     * A LiquidAdSlot holds its own userId, and that field is what goes out as user_id in a bid
     * request.
     */
    void setCurrentUserId(String userId);

    String getCurrentUserId();

    void setUserInfo(String userInfo);
}
