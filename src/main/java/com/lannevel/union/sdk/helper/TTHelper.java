/*
 * Requests feed, draw video and rewarded video ads from the ByteDance open ad SDK for a slot,
 * wraps each returned ad with an AdInfo built from the slot, and reports fill, show and error
 * events to UnionAdTracker. Each fetch method checks the slot, builds an AdSlot, tracks a real
 * "tt" request, and loads through an ad native made from TTAdManagerHolder with the AdUnionTool
 * context. Results return asynchronously to the caller's listener or, for feed and draw ads, into
 * a cache list. A static map, separate from SMBHelper's, pairs package names with AdInfo to report
 * finished installs.
 */
package com.lannevel.union.sdk.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.factory.TTAdManagerHolder;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TTHelper {

    /**
     * Maps a package name to AdInfo for awaited installs. It is created lazily and stays null
     * until the first registration.
     */
    private static HashMap<String, AdInfo> installingApps;

    /**
     * Exactly one of listener and cache receives the ads. With a listener they are collected and
     * delivered in a single onLoad call; otherwise they are appended to cache. With neither, they
     * are tracked as filled but kept nowhere. A null slot fails at once with code -1.
     */
    public static void fetchFeedAd(final UnionAdSlot unionAdSlot, final List<UnionFeedAd> cache, final UnionFeedAd.UnionFeedAdListener listener) {

        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求TT信息流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求TT信息流广告 unionAdSlot = null");
            return;
        }
        Log.d("UAD_LOG", "请求TT信息流广告 adCount = " + unionAdSlot.getAdCount());
        float expressViewWidth = unionAdSlot.getExpressViewWidth();
        // A width of 0 is treated as unset and replaced by the screen width in dp. The height is
        // passed through unchanged, even when it is 0.
        if (expressViewWidth == 0) {
            expressViewWidth = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(unionAdSlot.getAdCount())
                .setExpressViewAcceptedSize(expressViewWidth, unionAdSlot.getExpressViewHeight()) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        UnionAdTracker.realSlot(unionAdSlot, "tt");
        TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            // The caller is told first; then the error is tracked against the slot id and logged.
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                UnionAdTracker.error(unionAdSlot.getSlotId(), i, s);
                Log.e("UAD_LOG", "请求TT信息流广告失败 " + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list is reported to the caller as code -1, and no tracker event
                // is sent.
                if (list == null || list.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1, "请求TT信息流广告无返回数据");
                    }
                    Log.e("UAD_LOG", "请求TT信息流广告无返回数据");
                    return;
                }
                List<UnionFeedAd> unionFeedAds = new ArrayList<UnionFeedAd>();
                for (int i = 0; i < list.size(); i++) {
                    // The uuid is resolved inside the loop. A slot uuid is shared by every ad in
                    // the batch, while without one each ad gets its own random id; for example,
                    // three ads get three different ids.
                    String uuid = unionAdSlot.getUuid();
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UUID.randomUUID().toString();
                    }
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));
                    adInfo.setUuid(uuid);
                    adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
                    // AdInfo records the slot's own width, which stays 0 when the request used the
                    // screen-width fallback.
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    UnionFeedAdImpl unionFeedAd = new UnionFeedAdImpl(list.get(i), adInfo);
                    if (listener != null) {
                        unionFeedAds.add(unionFeedAd);
                    } else if (cache != null) {
                        cache.add(unionFeedAd);
                    }
                    // Feed ads are tracked as filled only; no show event is sent here, unlike the
                    // draw and reward paths.
                    UnionAdTracker.fill(adInfo);
                    Log.d("UAD_LOG", "请求TT信息流广告成功 " + unionFeedAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }
        });
    }

    /**
     * Follows the same delivery rules as fetchFeedAd: a listener gets one onLoad with all ads,
     * otherwise they go to cache, and a null slot fails with -1. Express and image sizes are fixed
     * at 1080 by 1920, so the slot's size does not affect the request.
     */
    public static void fetchDrawVideoAd(final UnionAdSlot unionAdSlot, final List<UnionDrawVideoAd> cache, final UnionDrawVideoAd.UnionDrawVideoAdListener listener) {

        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求TT视频流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求TT视频流广告 unionAdSlot = null");
            return;
        }
        Log.d("UAD_LOG", "请求TT视频流广告 adCount = " + unionAdSlot.getAdCount());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080, 1920)
                .setAdCount(unionAdSlot.getAdCount()).build();

        UnionAdTracker.realSlot(unionAdSlot, "tt");
        TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                UnionAdTracker.error(unionAdSlot.getSlotId(), i, s);
                Log.e("UAD_LOG", "请求TT视频流广告失败 " + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.isEmpty()) {
                    if (listener != null) {
                        listener.onError(-1, "请求TT视频流广告无返回数据");
                    }
                    Log.e("UAD_LOG", "请求TT视频流广告无返回数据");
                    return;
                }
                List<UnionDrawVideoAd> unionDrawVideoAds = new ArrayList<UnionDrawVideoAd>();
                for (int i = 0; i < list.size(); i++) {
                    String uuid = unionAdSlot.getUuid();
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UUID.randomUUID().toString();
                    }
                    // The slot's express size is still copied into AdInfo, even though the request
                    // used the fixed 1080 by 1920.
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));
                    adInfo.setUuid(uuid);
                    adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    UnionDrawVideoAdImpl unionDrawVideoAd = new UnionDrawVideoAdImpl(list.get(i), adInfo);
                    if (listener != null) {
                        unionDrawVideoAds.add(unionDrawVideoAd);
                    } else if (cache != null) {
                        cache.add(unionDrawVideoAd);
                    }
                    UnionAdTracker.fill(adInfo);
                    // Each draw ad is tracked as both filled and shown as soon as it loads.
                    UnionAdTracker.show(adInfo);
                    Log.d("UAD_LOG", "请求TT视频流广告成功 " + unionDrawVideoAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionDrawVideoAds);
                }
            }
        });
    }

    /**
     * Loads a single rewarded video: the count is forced to 1, although the log prints the slot's
     * adCount. A null slot fails with -1; otherwise the result reaches listener.onLoad or
     * listener.onError.
     */
    public static void fetchRewardAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final AdManager.PayloadListener payloadListener) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求TT激励视频广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求TT激励视频广告 unionAdSlot = null");
            return;
        }
        Log.d("UAD_LOG", "请求TT激励视频广告 adCount = " + unionAdSlot.getAdCount());

        // Slot orientation 0 is sent as 2 and any other value as 1. The reward name, amount and
        // user id are sent as empty strings or 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("")   //奖励的名称
                .setRewardAmount(0)  //奖励的数量
                .setUserID("")//用户id,必传参数
                .setOrientation(unionAdSlot.getOrientation() == 0 ? 2 : 1) //必填参数，期望视频的播放方向
                .build();
        UnionAdTracker.realSlot(unionAdSlot, "tt");
        TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                UnionAdTracker.error(unionAdSlot.getSlotId(), i, s);
                Log.e("UAD_LOG", "请求TT激励视频广告失败 " + i + " : " + s);
            }

            @Override
            public void onRewardVideoCached() {
                //此处不调用
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // A null ad is treated as an empty result: the caller gets -1 and no tracker event
                // is sent.
                if (ttRewardVideoAd == null) {
                    if (listener != null) {
                        listener.onError(-1, "请求TT激励视频广告无返回数据");
                    }
                    Log.e("UAD_LOG", "请求TT激励视频广告无返回数据");
                    return;
                }
                String uuid = unionAdSlot.getUuid();
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                }
                AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ttRewardVideoAd);
                adInfo.setUuid(uuid);
                adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
                // Here the wrapper is built from the loaded SDK ad and its AdInfo together, rather
                // than from the request as in the Sigmob path.
                UnionRewardVideoAd unionRewardAd = new UnionRewardAdImpl(ttRewardVideoAd, adInfo);
                UnionAdTracker.fill(adInfo);
                UnionAdTracker.show(adInfo);
                Log.d("UAD_LOG", "请求TT激励视频广告成功 " + unionRewardAd.toString());
                if (listener != null) {
                    listener.onLoad(unionRewardAd);
                }
            }
        });
    }

    /**
     * Divides widthPixels by the display density and adds 0.5. For example, 1080 px at density 3.0
     * gives 360 + 0.5 = 360.5. A null context yields 640, and a density of 0 or less is treated as
     * 1.
     */
    private static float getScreenWidthDp(Context context) {
        //px转dp
        if (context == null) {
            return 640;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        float max = scale > 0 ? scale : 1;
        return ((float) context.getResources().getDisplayMetrics().widthPixels / max + 0.5f);
    }

    /**
     * Follows the same rules as SMBHelper.registerInstallingApp but stores into this class's own
     * map. A package registered here is reported only by this class's installFinish.
     */
    public static void registerInstallingApp(String pkgName, AdInfo adInfo) {
        if (TextUtils.isEmpty(pkgName) || adInfo == null) {
            return;
        }
        if (installingApps == null) {
            installingApps = new HashMap<>();
        }
        Log.d("UAD_LOG", "添加进安装监听队列 " + pkgName);
        installingApps.put(pkgName, adInfo);
    }

    public static void installFinish(String pkgName) {
        // A map that is empty or was never created means nothing is pending, so the call returns
        // without a lookup.
        if (installingApps==null || installingApps.size() == 0) {
            return;
        }
        // remove makes the report one-shot for each registration, and an unregistered package is
        // ignored.
        AdInfo adInfo = installingApps.remove(pkgName);
        if (adInfo != null) {
            Log.d("UAD_LOG", "安装头条广告事件上报 " + pkgName);
            UnionAdTracker.installed(adInfo);
        }
    }
}
