/*
 * Connects a third-party reward video SDK to the ITGSDKAD interface, handling only the
 * TGAdType3rdAward type. preload reads the app id once, initializes AdTool, parses the slot id and
 * starts a fetch. The load callback stores the ad, attaches the shared interaction listener,
 * records its payload and uuid in SDK config and notifies the preload listener. show plays the ad
 * only when couldShow agrees, and closing an ad clears it and fetches the next one, so at most one
 * ad is held at a time.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public final class TGSDKADLiquid extends TGSDKADLiquidVersion {
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;
    private String liquidAppId = null;
    /**
     * Stays -1 until a slot id parses; while it is -1 fetchRewardedVideoAd returns without loading
     * anything.
     */
    private long liquidRewardedVideoSlotId = -1;
    private LiquidRewardVideoAd liquidRewardVideoAd = null;
    /**
     * couldShow needs both this flag and a non-null ad, so a held ad that is still fetching is not
     * shown.
     */
    private boolean rewardedVideoAdIsReady = false;
    /**
     * Set by each show call and read by every interaction callback, so events are tagged with the
     * scene of the most recent show.
     */
    private String showScene = null;

    /**
     * Attached to each ad in onLoad, so every loaded ad reports its show, click, close and
     * complete events through this one instance.
     */
    private LiquidRewardVideoAd.InteractionListener rewardedVideoAdInteractionListener = new LiquidRewardVideoAd.InteractionListener(){

        @Override
        public void onAdShow() {
            TGSDKUtil.debug("Liquid Rewarded Video onAdShow");
            if ( null != listener ) {
                listener.onShowSuccess(showScene, name());
            }
        }

        @Override
        public void onAdClick(int i) {
            TGSDKUtil.debug("Liquid Rewarded Video onAdClick: " + i);
            if ( null != listener ) {
                listener.onADClick(showScene, name());
            }
        }

        @Override
        public void onAdClose() {
            TGSDKUtil.debug("Liquid Rewarded Video onAdClose");
            // The ad must be cleared before the fetch, because fetchRewardedVideoAd returns early
            // while an ad is still held, and no replacement would load.
            liquidRewardVideoAd = null;
            fetchRewardedVideoAd();
            if (null != listener) {
                listener.onADClose(showScene, name(), true);
            }
        }

        @Override
        public void onVideoComplete() {
            TGSDKUtil.debug("Liquid Rewarded Video onVideoComplete");
            if ( null != monitorListener ) {
                monitorListener.onADComplete(showScene, name());
            }
        }

        @Override
        public void onRewardVerify() {
            // Only logged; no listener is told about reward verification.
            TGSDKUtil.debug("Liquid Rewarded Video onRewardVerify");
        }
    };

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // True only when both checks pass; the short-circuit skips the activity check when the app
        // id parameter check fails.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "LiquidAppId") && checkADSDK(tgsdkad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        // Checks against the SDK's reward video activity class name.
        return TGSDKADSDKFactory.checkADSDKActivity(name(),
                "com.lannevel.adx.sdk.source.adx.ui.RewardVideoActivity");
    }

    @Override
    public void init(TGSDKAD tgsdkad) {

    }

    @Override
    public String name() {
        return "liquid";
    }

    @Override
    public String platformId() {
        return "51";
    }

    @Override
    public void closeBanner() {

    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {

    }

    @Override
    public void cleanCache() {

    }

    private void fetchRewardedVideoAd(){
        // Cleared before the early-return checks, so couldShow reports false from the start of any
        // fetch until onLoad succeeds.
        rewardedVideoAdIsReady = false;
        if (-1 == liquidRewardedVideoSlotId || null != liquidRewardVideoAd) {
            return;
        }
        LiquidAdSlot slot = new LiquidAdSlot.Builder().setSlotId(liquidRewardedVideoSlotId).build();
        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(slot,
                new LiquidRewardVideoAd.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        String msg = name() + "rewarded video fetch error: " + code + " " + message;
                        TGSDKUtil.warning(msg);
                        //如果fetch   fail，置空，通知app
                        liquidRewardVideoAd = null;
                        rewardedVideoAdIsReady = false;
                        if (null != monitorListener) {
                            monitorListener.onADFetchFailed(name(), msg);
                        }
                    }

                    @Override
                    public void onLoad(LiquidRewardVideoAd liquidRewardVideoAd) {
                        TGSDKUtil.debug("Liquid Rewarded Video AD onLoad");
                        // The qualified this is needed because the callback parameter shadows the
                        // field of the same name.
                        TGSDKADLiquid.this.liquidRewardVideoAd = liquidRewardVideoAd;
                        TGSDKADLiquid.this.liquidRewardVideoAd.setInteractionListener(rewardedVideoAdInteractionListener);
                        // Stores the payload and uuid under fixed config keys, overwriting the
                        // values of any earlier loaded ad.
                        TGSDK.setSDKConfig("LiquidRewardedVideoAdPayload", liquidRewardVideoAd.getPayload());
                        TGSDK.setSDKConfig("LiquidRewardedVideoAdUuid", liquidRewardVideoAd.getUuid());
                        rewardedVideoAdIsReady = true;

                        if ( null != preloadListener ) {
                            preloadListener.onAwardVideoLoaded(name());
                        }
                    }
                });
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig tgsdkadConfig, ITGPreloadListener tgPreloadListener) {
        preloadListener = tgPreloadListener;

        // Runs until the lookup returns non-null; an empty id is kept, so AdTool is then never
        // initialized and not retried.
        if (null == liquidAppId) {
            liquidAppId = tgsdkad.getFromSGPROMO("LiquidAppId");
            if (!TextUtils.isEmpty(liquidAppId)) {
                AdTool.initialize(new AdTool.Builder()
                        .setAppId(liquidAppId)
                        .setDebug(TGSDK.getInstance().debugEnv)
                        .setContext(activity.getApplicationContext()).build());
            }
        }

        switch (tgsdkadConfig.type) {
            case TGAdType3rdAward:
                if (-1 == liquidRewardedVideoSlotId) {
                    try {
                        // Long.parseLong throws NumberFormatException for null or non-numeric
                        // text, so a missing setting also lands in the catch. For example, "12345"
                        // gives 12345 and a fetch starts.
                        liquidRewardedVideoSlotId = Long.parseLong(tgsdkad.getFromSGPROMO("LiquidRewardedVideoSlotId"));
                    } catch (NumberFormatException e) {
                        // Left at -1, so the next preload of this type parses the setting again.
                        liquidRewardedVideoSlotId = -1;
                    }
                    // Called even when parsing failed; it then returns at once because the slot id
                    // is still -1.
                    fetchRewardedVideoAd();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig tgsdkadConfig) {
        switch (tgsdkadConfig.type) {
            case TGAdType3rdAward:
                return (null != liquidRewardVideoAd && rewardedVideoAdIsReady);
            default:
                return false;
        }
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig tgsdkadConfig) {
        return null;
    }

    @Override
    public void setADListener(ITGADListener tgAdListener) {
        listener = tgAdListener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener tgadMonitorListener) {
        monitorListener = tgadMonitorListener;
    }

    @Override
    public void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig tgsdkadConfig) {
        // Stored before the readiness check, so both the failure report and later ad callbacks
        // carry this scene.
        showScene = tgsdkadConfig.scene;
        if (couldShow(tgsdkadConfig)) {
            switch (tgsdkadConfig.type) {
                case TGAdType3rdAward:
                    liquidRewardVideoAd.showRewardVideoAd(activity);
                    break;
                default:
                    break;
            }
        } else {
            if (null != listener) {
                // A failed show starts no fetch; a new ad arrives only through preload or after a
                // close.
                listener.onShowFailed(tgsdkadConfig.scene, name(), "not ready");
            }
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
