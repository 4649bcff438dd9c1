/*
 * Loads a rewarded video through the Sigmob WindAd SDK for an ad slot, and passes the SDK's load,
 * play, click and close callbacks both to the caller's listeners and to UnionAdTracker.
 * fetchRewardAd builds the request, wraps it in a UnionRewardAdImpl, attaches one anonymous
 * listener to the SDK's shared rewarded-video instance, and then starts the load. The static
 * rewardAdInfo set on load success and the exposureTime stamped at play start are shared by all
 * requests, so each fetch overwrites what the previous one left. A separate map ties package names
 * to AdInfo so that a finished install can be reported.
 */
package com.lannevel.union.sdk.helper;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.sigmob.windad.rewardedVideo.WindVideoAdRequest;

import java.util.HashMap;
import java.util.UUID;

public class SMBHelper {

    /**
     * Holds the SDK's shared instance once fetchRewardAd has run. The load-success callback reads
     * it again to attach it and to parse the AdInfo.
     */
    private static WindRewardedVideoAd windRewardedVideoAd = null;
    /**
     * Maps a package name to the AdInfo of an ad whose app install is awaited. It stays null until
     * the first registration creates it.
     */
    private static HashMap<String, AdInfo> installingApps;
    /**
     * AdInfo of the most recent successful load. Every later play, click and close callback
     * reports against it.
     */
    private static AdInfo rewardAdInfo;
    /**
     * Wall-clock millis taken at play start. onVideoAdClosed subtracts it from the close time to
     * get the exposure length.
     */
    private static long exposureTime;

    /**
     * A null slot is reported to listener with code -1, and nothing is loaded. Otherwise the slot
     * is tracked as a real "smb" request and the result arrives asynchronously: onLoad on success,
     * and on a load error either payloadListener or listener, never both.
     */
    public static void fetchRewardAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final AdManager.PayloadListener payloadListener) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "unionAdSlot is null ");
            }
            return;
        }
        UnionAdTracker.realSlot(unionAdSlot, "smb");
        windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
        final WindVideoAdRequest request = new WindVideoAdRequest(unionAdSlot.getUnitId(), null, true, null);
        final UnionRewardVideoAd unionRewardAd = new UnionRewardAdImpl("smb", request);
        // The listener is registered before loadAd runs, so the load callbacks of this request
        // find it.
        windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {

            private AdInfo adInfo = null;

            @Override
            public void onVideoAdPreLoadSuccess(String s) {
                Log.d("SMBHelper", "SigMob 广告数据填充成功");
            }

            @Override
            public void onVideoAdPreLoadFail(String s) {
                Log.d("SMBHelper", "SigMob 广告数据填充失败");
            }


            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                // Attaches the loaded SDK instance to the wrapper before the caller receives the
                // wrapper through onLoad.
                unionRewardAd.setRewardVideoAD(windRewardedVideoAd);
                // A slot without a uuid gets a fresh random one for this load.
                String uuid = unionAdSlot.getUuid();
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                }
                rewardAdInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), windRewardedVideoAd);
                rewardAdInfo.setUuid(uuid);
                rewardAdInfo.setExtraInfo(unionAdSlot.getExtraInfo());
                // Fill and show are both tracked at load time, before the ad is played.
                UnionAdTracker.fill(rewardAdInfo);
                UnionAdTracker.show(rewardAdInfo);
                if (listener != null) {
                    listener.onLoad(unionRewardAd);
                }
            }

            @Override
            public void onVideoAdPlayStart(String s) {
                exposureTime = System.currentTimeMillis();
                // The interaction listener is looked up again on each callback because it may be
                // set on the wrapper only after onLoad, or never.
                if (unionRewardAd.getAdInteractionListener() != null) unionRewardAd.getAdInteractionListener().onAdShow();
                UnionAdTracker.impress(rewardAdInfo);
            }

            @Override
            public void onVideoAdPlayEnd(String s) {
                if (unionRewardAd.getAdInteractionListener() != null) unionRewardAd.getAdInteractionListener().onVideoComplete();
                UnionAdTracker.complete(rewardAdInfo);
            }

            @Override
            public void onVideoAdClicked(String s) {
                if (unionRewardAd.getAdInteractionListener() != null) unionRewardAd.getAdInteractionListener().onAdVideoBarClick();
                UnionAdTracker.click(rewardAdInfo);
            }

            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String s) {
                // The reward counts only for a completed video, for the tracker and the listener.
                if (windRewardInfo.isComplete()) {
                    UnionAdTracker.reward(rewardAdInfo);
                }
                if (unionRewardAd.getAdInteractionListener() != null) {
                    // The reward amount and name are always passed as 0 and an empty string; only
                    // the completion flag varies.
                    unionRewardAd.getAdInteractionListener().onRewardVerify(windRewardInfo.isComplete(), 0, "");
                    unionRewardAd.getAdInteractionListener().onAdClose();
                }
                UnionAdTracker.close(rewardAdInfo);
                // Exposure is the time since the last play start. For example, a start at 5,000 ms
                // and a close at 35,000 ms reports 30,000 ms.
                UnionAdTracker.exposure(rewardAdInfo, System.currentTimeMillis() - exposureTime);
            }

            @Override
            public void onVideoAdLoadError(WindAdError windAdError, String s) {
                UnionAdTracker.error(unionAdSlot.getSlotId(), windAdError.getErrorCode(), windAdError.getMessage());
                // The load error goes to the payload listener (a fallback), else to listener.onError.
                if (payloadListener != null) {
                    payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                } else if (listener != null) {
                    listener.onError(windAdError.getErrorCode(), windAdError.getMessage());
                }
            }

            @Override
            public void onVideoAdPlayError(WindAdError windAdError, String s) {
                UnionAdTracker.error(unionAdSlot.getSlotId(), windAdError.getErrorCode(), windAdError.getMessage());
                if (unionRewardAd.getAdInteractionListener() != null) unionRewardAd.getAdInteractionListener().onVideoError();
            }
        });
        windRewardedVideoAd.loadAd(request);
    }



    /**
     * Ignores an empty package name or a null info. Registering the same package again replaces
     * the earlier AdInfo.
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
        if (installingApps==null || installingApps.size() == 0) {
            return;
        }
        // Removing the entry means a second finish for the same package reports nothing, and an
        // unknown package is ignored.
        AdInfo adInfo = installingApps.remove(pkgName);
        if (adInfo != null) {
            Log.d("UAD_LOG", "安装SBM广告事件上报 " + pkgName);
            UnionAdTracker.installed(adInfo);
        }
    }
}
