/*
 * Adapts one of two draw-video ad types to UnionDrawVideoAd: the constructor used sets adSource to
 * "tt" or "adx", and each method dispatches on that tag plus a non-null check of the matching ad.
 * setInteractionListener must be called to get anything rendered: it attaches the caller's
 * listener to the wrapped ad and then calls the ad's own render. For "tt" ads it also attaches
 * tracker calls for click, impression, completion, play time and download progress. render() only
 * starts the "adx" video, posted to the main thread.
 */
package com.lannevel.union.sdk.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

public class UnionDrawVideoAdImpl implements UnionDrawVideoAd {

    private TTNativeExpressAd ttNativeExpressAd;

    private LiquidDrawVideoAd liquidDrawVideoAd;

    private AdInfo adInfo;

    /**
     * Default only; each constructor sets the tag again for its own ad type.
     */
    private String adSource = "tt";

    private InteractionListener interactionListener;

    private boolean rendered;

    /**
     * Start of the current play stretch, set on start and resume, reported and reset to 0 on
     * pause.
     */
    private long exposureTime = 0;

    public UnionDrawVideoAdImpl(TTNativeExpressAd ad, AdInfo adInfo) {
        this.adSource = "tt";
        this.ttNativeExpressAd = ad;
        this.adInfo = adInfo;
    }

    public UnionDrawVideoAdImpl(LiquidDrawVideoAd ad, AdInfo adInfo) {
        this.adSource = "adx";
        this.liquidDrawVideoAd = ad;
        this.adInfo = adInfo;
    }

    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
            return liquidDrawVideoAd.getView();
        } else if ("tt".equalsIgnoreCase(adSource) && ttNativeExpressAd != null) {
            return ttNativeExpressAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
            return liquidDrawVideoAd.getDuration();
        } else if ("tt".equalsIgnoreCase(adSource) && ttNativeExpressAd != null && adInfo != null) {
            // Returns adInfo's duration divided by 1000 in floating point, so 15500 gives 15.5.
            return adInfo.getDuration() / (double)1000;
        }
        // Falls back to 0 when the tag and the non-null ad do not match.
        return 0D;
    }

    @Override
    public void render() {
        if (rendered) {
            return;
        }
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
            // Posted to the main looper so startVideo runs on the main thread whichever thread
            // calls render.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    liquidDrawVideoAd.startVideo();
                }
            });
        }
    }

    @Override
    public void setInteractionListener(final InteractionListener listener) {
        // The first listener wins; a later call returns without re-registering or rendering again.
        if (interactionListener != null) {
            return;
        }
        interactionListener = listener;
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
            // For "adx" ads only render success and failure reach the caller; show and click are
            // not forwarded and nothing is tracked here.
            liquidDrawVideoAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Forwarded with no null check, so a null listener would throw when rendering
                    // succeeds.
                    listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (listener != null) {
                        listener.onRenderFail(view, msg, code);
                    }
                }
            });
            liquidDrawVideoAd.render();
        } else if ("tt".equalsIgnoreCase(adSource) && ttNativeExpressAd != null) {
            ttNativeExpressAd.setCanInterruptVideoPlay(true);
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                @Override
                public void onAdClicked(View view, int type) {
                    if (listener != null) {
                        listener.onAdClick(view, type);
                    }
                    // Clicks and impressions are tracked even when no caller listener was given.
                    UnionAdTracker.click(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (listener != null) {
                        listener.onAdShow(view, type);
                    }
                    UnionAdTracker.impress(adInfo);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (listener != null) {
                        listener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (listener != null) {
                        listener.onRenderSuccess(view, width, height);
                    }
                }
            });
            ttNativeExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {

                @Override
                public void onVideoLoad() {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                }

                @Override
                public void onVideoAdStartPlay() {
                    exposureTime = System.currentTimeMillis();
                }

                @Override
                public void onVideoAdPaused() {
                    // Example: play started at 5000 ms and paused at 12000 ms reports 7000;
                    // resuming starts a new stretch, so each pause reports only its own stretch.
                    UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - exposureTime);
                    exposureTime = 0;
                }

                @Override
                public void onVideoAdComplete() {
                    // Completion is tracked without reporting play time; only a pause reports
                    // exposure.
                    UnionAdTracker.complete(adInfo);
                }

                @Override
                public void onVideoAdContinuePlay() {
                    exposureTime = System.currentTimeMillis();
                }

                @Override
                public void onProgressUpdate(long l, long l1) {

                }

                @Override
                public void onClickRetry() {
                    Log.d("drawss","onClickRetry!");
                }
            });
            // download-type ad
            if(ttNativeExpressAd.getInteractionType() == 4){
                // downloadActive makes downloadStart tracked once per active run; onIdle resets
                // it, so a download that resumes after idle is tracked again.
                ttNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {

                    private boolean downloadActive = false;

                    @Override
                    public void onIdle() {
                        downloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadActive) {
                            Log.d("UAD_LOG","头条信息流广告下载开始");
                            UnionAdTracker.downloadStart(adInfo);
                            downloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("UAD_LOG","头条信息流广告下载出错");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("UAD_LOG","头条信息流广告下载完成");
                        // installStart is tracked before the null check, while registering the
                        // package for install tracking needs a non-null adInfo.
                        UnionAdTracker.installStart(adInfo);
                        if (adInfo != null) {
                            String packageName = adInfo.getPackageName();
                            Log.d("UAD_LOG","准备安装头条广告 " + packageName);
                            TTHelper.registerInstallingApp(packageName, adInfo);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }
            // Rendering comes after all listeners are attached so render and video callbacks reach
            // them.
            ttNativeExpressAd.render();
        }
    }
}
