package com.lannevel.union.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.ad.AdUtils;
import com.lannevel.union.sdk.helper.GDTHelper;
import com.lannevel.union.sdk.helper.LiquidHelper;
import com.lannevel.union.sdk.helper.SMBHelper;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.helper.YomobHelper;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregation dispatch: every request first asks ADX (LiquidHelper); when ADX returns the
 * placeholder "__sdk__<platform>", the slot goes to that platform's Helper, with unitId taken from
 * the value the ADX config gives this platform for the slot.
 * Feed requests without a listener put their ads into the cache, where getFeedAd picks them up.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    /**
     * Filled by the helpers for requests without a listener. getFeedAd takes from the front, so
     * cached ads come out oldest first.
     */
    private final List<UnionFeedAd> feedCache = new ArrayList<>();

    public interface PayloadListener {
        void onPayload(String payload, String uuid, String extraInfo);
    }

    public static AdManager get() {
        return instance;
    }

    public UnionFeedAd getFeedAd() {
        // Returns null when the cache is empty. Each ad is returned at most once because it is
        // removed.
        return feedCache.isEmpty() ? null : feedCache.remove(0);
    }

    public void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener) {
        // The slot is reported under adx before ADX answers. A later hand-off to a platform is not
        // reported again from here.
        UnionAdTracker.slot(slot, "adx");
        LiquidHelper.fetchFeedAd(slot, feedCache, listener, new PayloadListener() {
            @Override
            public void onPayload(String payload, String uuid, String extraInfo) {
                String source = sourceOf(payload);
                UnionAdSlot sourceSlot = forSource(slot, source, uuid, extraInfo);
                if ("tt".equals(source)) {
                    TTHelper.fetchFeedAd(sourceSlot, feedCache, listener);
                } else if ("gdt".equals(source)) {
                    // Only the GDT feed path gets this PayloadListener passed on;
                    // TTHelper.fetchFeedAd does not.
                    GDTHelper.fetchFeedAd(sourceSlot, feedCache, listener, this);
                } else if (listener != null) {
                    // With a null listener an unsupported placeholder is dropped with no callback.
                    listener.onError(-1, "不支持的信息流广告占位符 " + payload);
                }
            }
        });
    }

    public void loadRewardVideoAd(final UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        UnionAdTracker.slot(slot, "adx");
        LiquidHelper.fetchRewardAd(slot, listener, new PayloadListener() {
            @Override
            public void onPayload(String payload, String uuid, String extraInfo) {
                String source = sourceOf(payload);
                UnionAdSlot sourceSlot = forSource(slot, source, uuid, extraInfo);
                if ("tt".equals(source)) {
                    TTHelper.fetchRewardAd(sourceSlot, listener, this);
                } else if ("gdt".equals(source)) {
                    GDTHelper.fetchRewardAd(sourceSlot, listener, this);
                } else if ("smb".equals(source)) {
                    SMBHelper.fetchRewardAd(sourceSlot, listener, this);
                } else if ("ymb".equals(source)) {
                    YomobHelper.fetchRewardAd(sourceSlot, listener, this);
                } else if (listener != null) {
                    listener.onError(-1, "不支持的激励视频广告占位符 " + payload);
                }
            }
        });
    }

    /**
     * For example, "__sdk__tt" gives "tt", and a payload equal to the prefix gives "". Null or any
     * other payload gives null, which reaches the unsupported branch.
     */
    private static String sourceOf(String payload) {
        if (payload != null && payload.startsWith(AdUtils.SDK_AD_PREFIX)) {
            return payload.substring(AdUtils.SDK_AD_PREFIX.length());
        }
        return null;
    }

    private static UnionAdSlot forSource(UnionAdSlot slot, String source, String uuid, String extraInfo) {
        // A null or empty source skips the config lookup and yields an empty unitId.
        String unitId = TextUtils.isEmpty(source) ? "" : AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source);
        Log.d("UAD_LOG", "广告位 " + slot.getSlotId() + " 转给 " + source + " unitId=" + unitId);
        // appId comes from AdTool for every platform; only unitId is looked up per platform.
        return slot.forSource(AdTool.getAdTool().getAppId(), unitId, uuid, extraInfo);
    }
}
