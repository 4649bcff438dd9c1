/*
 * Wraps one reward-video ad from one of several ad sources behind UnionRewardVideoAd and shows it
 * through the branch its adSource selects. Each constructor fixes adSource and stores the matching
 * ad, request or adInfo. setRewardVideoAD supplies the ad object later for sources that receive it
 * after construction. For "adx" and "tt", showRewardVideoAd first binds a listener that forwards
 * callbacks to the stored UnionRewardAdInteractionListener, so setUnionRewardAdInteractionListener
 * must be called before showing for that listener to be wired. The "tt" path also reports
 * lifecycle, exposure-duration and download events through UnionAdTracker.
 */
package com.lannevel.union.sdk.model;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.helper.YomobHelper;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindVideoAdRequest;

public class UnionRewardAdImpl implements UnionRewardVideoAd {

    private UnionRewardAdInteractionListener unionRewardAdInteractionListener;
    private TTRewardVideoAd ttRewardVideoAd;
    private LiquidRewardVideoAd liquidRewardVideoAd;
    private RewardVideoAD rewardVideoAD;
    private WindVideoAdRequest request;
    private WindRewardedVideoAd windRewardedVideoAd;
    private AdInfo adInfo;
    /**
     * Defaults to "tt", which the first constructor relies on because it never sets it;
     * showRewardVideoAd compares it case-insensitively to pick a branch.
     */
    private String adSource = "tt";
    /**
     * Set when the TT ad reports a show and subtracted on close to get milliseconds on screen; it
     * stays 0 until a show callback arrives.
     */
    private long exposureTime = 0L;

    public UnionRewardAdImpl(TTRewardVideoAd ttRewardVideoAd, AdInfo adInfo) {
        this.ttRewardVideoAd = ttRewardVideoAd;
        this.adInfo = adInfo;
    }

    public UnionRewardAdImpl(LiquidRewardVideoAd liquidRewardVideoAd, AdInfo adInfo) {
        this.adSource = "adx";
        this.liquidRewardVideoAd = liquidRewardVideoAd;
        this.adInfo = adInfo;
    }

    /**
     * Leaves every ad field null, so the "gdt" branch shows nothing until setRewardVideoAD
     * supplies a RewardVideoAD, while the "ymb" branch needs only adInfo.
     */
    public UnionRewardAdImpl(AdInfo adInfo, String source) {
        this.adSource = source;
        this.adInfo = adInfo;
    }

    /**
     * Sets no adInfo, so tracking or helper calls from this instance receive null; the stored
     * request supplies the placement id and request object that the "smb" branch shows with.
     */
    public UnionRewardAdImpl(String source, WindVideoAdRequest request) {
        this.adSource = source;
        this.request = request;
    }

    @Override
    public UnionRewardAdInteractionListener getAdInteractionListener() {
        return unionRewardAdInteractionListener;
    }

    @Override
    public void setRewardVideoAD(Object ad) {
        // An object of any other type, or null, is ignored; a later call of the same type replaces
        // the earlier object.
        if (ad instanceof RewardVideoAD) {
            this.rewardVideoAD = (RewardVideoAD) ad;
        } else if (ad instanceof WindRewardedVideoAd) {
            this.windRewardedVideoAd = (WindRewardedVideoAd) ad;
        }
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // The "adx" and "tt" branches also need their ad object to be non-null; if it is null, or
        // adSource matches no branch, nothing is shown and no callback fires.
        if ("adx".equalsIgnoreCase(adSource) && liquidRewardVideoAd != null) {
            bindData(liquidRewardVideoAd, unionRewardAdInteractionListener);
            liquidRewardVideoAd.showRewardVideoAd(activity);
        } else if ("tt".equalsIgnoreCase(adSource) && ttRewardVideoAd != null) {
            bindData(ttRewardVideoAd, unionRewardAdInteractionListener);
            ttRewardVideoAd.showRewardVideoAd(activity);
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            bindGDTData(activity, unionRewardAdInteractionListener);
        } else if ("smb".equalsIgnoreCase(adSource)) {
            bindSMBData(activity, unionRewardAdInteractionListener);
        } else if ("ymb".equalsIgnoreCase(adSource)) {
            bindYMBData(activity, unionRewardAdInteractionListener);
        }
    }

    @Override
    public void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener unionRewardAdInteractionListener) {
        this.unionRewardAdInteractionListener = unionRewardAdInteractionListener;
    }

    /**
     * Forwards callbacks without tracker events, unlike the TT binding.
     */
    private void bindData(final LiquidRewardVideoAd ad, final UnionRewardAdInteractionListener listener) {
        // The click's interaction type is dropped and reported as onAdVideoBarClick, and a reward
        // is always reported as verified with amount 0 and an empty name.
        ad.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick(int interactionType) {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onRewardVerify() {
                if (listener != null) {
                    listener.onRewardVerify(true, 0, "");
                }
            }
        });
    }

    /**
     * Each callback records its UnionAdTracker event before notifying the listener, so tracking
     * still happens when the listener is null; video errors and skips are forwarded without
     * tracking.
     */
    private void bindData(final TTRewardVideoAd ad, final UnionRewardAdInteractionListener listener) {
        if (ad == null) {
            return;
        }
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                UnionAdTracker.impress(adInfo);
                exposureTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                UnionAdTracker.click(adInfo);
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdClose() {
                UnionAdTracker.close(adInfo);
                // For example, a show at 1,000,000 ms and a close at 1,030,000 ms reports 30000.
                UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - exposureTime);
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                UnionAdTracker.complete(adInfo);
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                if (listener != null) {
                    listener.onVideoError();
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                UnionAdTracker.reward(adInfo);
                if (listener != null) {
                    listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }

            @Override
            public void onSkippedVideo() {
                if (listener != null) {
                    listener.onSkippedVideo();
                }
            }
        });
        // interaction type 4: the ad downloads an app
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                // Ensures repeated progress callbacks report downloadStart once per active run;
                // onIdle clears it so that a later download reports again.
                private boolean downloadActive;

                @Override
                public void onIdle() {
                    this.downloadActive = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!this.downloadActive) {
                        Log.d("UAD_LOG", "头条激励视频广告下载开始");
                        UnionAdTracker.downloadStart(adInfo);
                        downloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条激励视频广告下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条激励视频广告下载完成");
                    // installStart is reported even when adInfo is null; only the registration
                    // with TTHelper needs adInfo for its package name.
                    UnionAdTracker.installStart(adInfo);
                    if (adInfo != null) {
                        String packageName = adInfo.getPackageName();
                        Log.d("UAD_LOG", "准备安装头条激励视频广告 " + packageName);
                        TTHelper.registerInstallingApp(packageName, adInfo);
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
    }

    private void bindGDTData(final Activity activity, final UnionRewardAdInteractionListener listener) {
        if (rewardVideoAD != null) {
            rewardVideoAD.showAD();
        }
    }

    private void bindSMBData(final Activity activity, final UnionRewardAdInteractionListener listener) {
        if (windRewardedVideoAd != null) {
            // Requires request to be non-null, which only the (String, WindVideoAdRequest)
            // constructor sets; if the ad is not ready, show is skipped and no callback fires.
            if (windRewardedVideoAd.isReady(request.getPlacementId())) {
                windRewardedVideoAd.show(activity, request);
            }
        }
    }

    private void bindYMBData(final Activity activity, final UnionRewardAdInteractionListener listener) {
        // Runs without checking any ad object held here; showing and listener callbacks are left
        // to YomobHelper with this instance's adInfo.
        YomobHelper.showRewardAd(activity, adInfo, listener);
    }

}
