/*
 * Wraps the TGSDK rewarded-video flow behind static state shared by all callers. initSdk reads an
 * app id from manifest metadata and, on a background thread, configures and initialises TGSDK and
 * starts a preload; preload success fills adMap with the returned comma-separated ids, and each
 * award-video load calls createRewardAd. fetchRewardAd stores the slot and its two listeners in
 * static fields, writes the slot id under a "liquid_"-prefixed config key and calls couldShowAd.
 * createRewardAd later reads that key back, compares it with the pending slot and answers one
 * listener, clearing it. showRewardAd installs an ADListener that forwards show, click and close
 * events to the caller and the tracker, then shows the ad on the UI thread.
 */
package com.lannevel.union.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YomobHelper {
    /**
     * Set on the worker thread before initialisation starts, so later initSdk calls stop there
     * even if initialisation then fails.
     */
    public static boolean hasInited = false;

    /**
     * When the config value under KEY_LIQUID_PAYLOAD is non-empty, createRewardAd answers the
     * payload listener with it and the value under KEY_LIQUID_UUID, instead of building an ad
     * object.
     */
    public static final String KEY_LIQUID_UUID = "LiquidRewardedVideoAdUuid";
    public static final String KEY_LIQUID_PAYLOAD = "LiquidRewardedVideoAdPayload";

    /**
     * Pending-request state written by fetchRewardAd; each listener is set to null after it fires,
     * so it is answered at most once.
     */
    private static UnionAdSlot unionRewardAdSlot;
    private static UnionRewardVideoAd.UnionRewardVideoAdListener unionRewardVideoAdListener;
    private static AdManager.PayloadListener unionRewardPayloadListener;

    /**
     * Maps each preloaded id to itself; fetchRewardAd and createRewardAd look up the slot's unit
     * id here, and an id not in the map yields null, giving the key "liquid_null".
     */
    public static HashMap<String,String> adMap = new HashMap<>();
    /**
     * Static start time of the current show, used by onADClose to report elapsed milliseconds.
     */
    private static long exposureTime;

    public static void initSdk(Activity activity, boolean debugMode){

        // Returns without starting anything when the metadata is missing or empty;
        // TextUtils.isEmpty covers both the "" and null results of getMetadata.
        String appId = getMetadata(activity, "TGSDK_APPID");
        if(TextUtils.isEmpty(appId)) {
            Log.d("UAD_LOG","TGSDK_APPID为空，不初始化Yomob广告SDK");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (hasInited) {
                    return;
                }
                hasInited = true;

                TGSDK.setDebugModel(debugMode);

                TGSDK.setSDKConfig("debugForceADSDK","liquid");

                // 初始化sdk
                TGSDK.initialize(activity, new TGSDKServiceResultCallBack() {
                    @Override
                    public void onFailure(Object o, String s) {
                        Log.e("UAD_LOG","Yomob广告SDK初始化失败");
                    }

                    @Override
                    public void onSuccess(Object o, Map<String, String> map) {
                        Log.d("UAD_LOG","Yomob广告SDK初始化成功");
                    }
                });

                TGSDK.setUserGDPRConsentStatus("yes");

                TGSDK.setIsAgeRestrictedUser("no");

                TGSDK.preloadAd(activity, new ITGPreloadListener() {
                    @Override
                    public void onPreloadSuccess(String s) {

                        // An empty id list leaves the previous map contents in place.
                        if (TextUtils.isEmpty(s)){
                            return;
                        }
                        if (s.length()>0){
                            // Example: "a,b" clears the map and stores a→a and b→b; an id repeated
                            // in the list is stored once.
                            adMap.clear();
                            String[] idArray = s.split(",");
                            for (int i=0; i<idArray.length; i++){
                                adMap.put(idArray[i],idArray[i]);
                            }
                        }
                    }

                    @Override
                    public void onInterstitialLoaded(String s) {

                    }

                    @Override
                    public void onInterstitialVideoLoaded(String s) {
                    }

                    @Override
                    public void onAwardVideoLoaded(String s) {
                        Log.d("YomobHelper","广告请求成功:"+ s);

                        // Each award-video load is matched against whatever request fetchRewardAd
                        // last stored; s is only logged there.
                        createRewardAd(s);

                    }

                    @Override
                    public void onPreloadFailed(String s, String s1) {

                    }
                });

                TGSDK.setADMonitorListener(new ITGADMonitorListener() {
                    @Override
                    public void onADFetchFailed(String s, String s1) {

                        // The payload listener is only ever set together with a non-null slot, so
                        // the slot is safe to read here; it gets the "__sdk__tt" marker with a
                        // fresh random uuid, while the video listener is left as is.
                        if( unionRewardPayloadListener != null ) {
                            unionRewardPayloadListener.onPayload("__sdk__tt", UUID.randomUUID().toString(), unionRewardAdSlot.getExtraInfo());
                            unionRewardPayloadListener = null;
                        }

                        Log.e("UAD_LOG","Yomob激励视频广告加载异常");

                    }

                    @Override
                    public void onADSkip(String s) {
                    }

                    @Override
                    public void onADAward(boolean rewardValidity, String s) {
                    }

                    @Override
                    public void onADComplete(String s, String s1) {
                    }
                });
            }
        }).start();
    }

    private static void createRewardAd(String s) {

        // A load that arrives before any fetch has stored a slot ends in onError.
        if (unionRewardAdSlot == null){
            if( unionRewardVideoAdListener != null ) {
                unionRewardVideoAdListener.onError(-1, "unionAdSlot is null");
            }
            return;
        }

        // Reads back the value fetchRewardAd wrote for this unit. Example: slot id 42 on unit "u1"
        // stored "42" under "liquid_u1", so the comparison below with "" + 42 matches.
        String storedSlotId = TGSDK.getSDKConfig("liquid_" + adMap.get(unionRewardAdSlot.getUnitId()));

        if(storedSlotId.equals("" + unionRewardAdSlot.getSlotId())){

            Log.d("UAD_LOG","服务器返回的数据是:" + s);

            AdInfo adInfo = getAdInfo(unionRewardAdSlot.getSlotId(), unionRewardAdSlot.getAppId(), unionRewardAdSlot.getUnitId(), unionRewardAdSlot.getUuid());
            adInfo.setAppId(unionRewardAdSlot.getAppId());

            adInfo.setExtraInfo(unionRewardAdSlot.getExtraInfo());


            String payload = TGSDK.getSDKConfig(KEY_LIQUID_PAYLOAD);

            // The two branches answer different listeners: a payload reply leaves the video
            // listener untouched, and an ad reply leaves the payload listener untouched.
            if( !TextUtils.isEmpty(payload) ) {

                String uuid = TGSDK.getSDKConfig(KEY_LIQUID_UUID);
                if( unionRewardPayloadListener != null ) {
                    unionRewardPayloadListener.onPayload(payload, uuid, unionRewardAdSlot.getExtraInfo());
                    unionRewardPayloadListener = null;
                }

                Log.d("UAD_LOG","请求Yomob激励视频广告返回占位符");

            } else {

                // The ad object carries the slot's ids, uuid and extra info, tagged with source
                // "ymb".
                UnionRewardAdImpl adImpl = new UnionRewardAdImpl(adInfo, "ymb");

                if( unionRewardVideoAdListener != null ) {
                    unionRewardVideoAdListener.onLoad(adImpl);
                    unionRewardVideoAdListener = null;
                }

                Log.d("UAD_LOG","请求Yomob激励视频广告成功");

            }

            return;
        } else {

            if( unionRewardPayloadListener != null ) {
                // On a mismatch the marker goes out with the slot's own uuid, unlike the random
                // uuid used on fetch failure.
                unionRewardPayloadListener.onPayload("__sdk__tt", unionRewardAdSlot.getUuid(), unionRewardAdSlot.getExtraInfo());
                unionRewardPayloadListener = null;
            }

            return;

        }

    }

    /**
     * Replies through payloadListener, not listener, when no ids are preloaded; without a
     * payloadListener, listener gets onError.
     */
    public static void fetchRewardAd(final UnionAdSlot unionAdSlot, UnionRewardVideoAd.UnionRewardVideoAdListener listener, AdManager.PayloadListener payloadListener) {

        if( unionAdSlot == null ) {
            if( listener != null ) {
                listener.onError(-1, "unionAdSlot is null");
            }
            return;
        }

        if(adMap == null || adMap.size() == 0){

            if( payloadListener != null ) {
                payloadListener.onPayload("__sdk__tt", UUID.randomUUID().toString(), unionAdSlot.getExtraInfo());
            } else if( listener != null ) {
                listener.onError(-1, "Yomob激励视频广告未预加载");
            }

            return;
        }



        // The uuid is written back onto the slot so createRewardAd and the mismatch reply use the
        // same value.
        String uuid = unionAdSlot.getUuid();
        if( TextUtils.isEmpty(uuid) ) {
            uuid = UUID.randomUUID().toString();
        }

        UnionAdTracker.realSlot(unionAdSlot, "ymb");
        unionAdSlot.setUuid(uuid);
        // Overwrites any pending request; listeners from an earlier fetch are no longer reachable
        // from this class.
        YomobHelper.unionRewardVideoAdListener = listener;

        unionRewardPayloadListener = payloadListener;

        YomobHelper.unionRewardAdSlot = unionAdSlot;

        String slotId = unionAdSlot.getSlotId() + "";
        // This config entry is what createRewardAd compares against, keyed by the preloaded id
        // mapped from the unit id.
        TGSDK.setSDKConfig("liquid_"+adMap.get(unionAdSlot.getUnitId()),slotId);

        // The boolean result is discarded; the caller is answered only later through the preload
        // or monitor callbacks.
        TGSDK.couldShowAd(adMap.get(unionAdSlot.getUnitId()));


    }

    private static AdInfo getAdInfo(long slotId, String appId, String unitId, String uuid) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setAppId(appId);
        adInfo.setUuid(uuid);
        adInfo.setSource("ymb");
        return adInfo;
    }

    /**
     * Returns "" when the package is not found, otherwise the metadata string, which is null when
     * the key is absent.
     */
    private static String getMetadata(Context context, String key){
        ApplicationInfo appInfo = null;
        String value = "";
        try {
            String packageName = context.getPackageName();
            appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (appInfo.metaData != null) {
                    value = appInfo.metaData.getString(key);
                }
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return value;

    }

    public static void showRewardAd(final Activity activity, final AdInfo adInfo, final UnionRewardVideoAd.UnionRewardAdInteractionListener listener){
        if( activity == null || adInfo == null) {
            if( listener != null ) {
                listener.onVideoError();
            }
            return;
        }

        // Installed on each call, replacing the TGSDK-wide listener from any earlier show.
        TGSDK.setADListener(new ITGADListener() {
            @Override
            public void onShowSuccess(String adType,String adStyle) {
                // Overwrites the shared start time, so overlapping shows would measure from the
                // latest one.
                exposureTime = System.currentTimeMillis();
                if( listener != null ) {
                    listener.onAdShow();
                }

                UnionAdTracker.show(adInfo);
                UnionAdTracker.impress(adInfo);

            }

            @Override
            public void onShowFailed(String adType,String msg, String code) {

                if( listener != null ) {
                    listener.onVideoError();
                }
            }

            @Override
            public void onADClose(String adType,String adStyle, boolean rewardValidity) {

                if( listener != null ) {
                    // Reports the reward as the SDK judged it, with amount 0 and name "0". The
                    // complete and close events then follow in that order.
                    listener.onRewardVerify(rewardValidity, 0, "0");
                    listener.onVideoComplete();
                    listener.onAdClose();

                }

                // The reward is tracked only when the SDK judged it valid; complete, close and
                // exposure are tracked on every close. Example: shown at 1000 ms and closed at
                // 31000 ms reports 30000.
                if (rewardValidity) {
                    UnionAdTracker.reward(adInfo);
                }
                UnionAdTracker.complete(adInfo);
                UnionAdTracker.close(adInfo);
                UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - exposureTime);
            }

            @Override
            public void onADClick(String adType,String adStyle) {

                if( listener != null ) {
                    listener.onAdVideoBarClick();
                }

                UnionAdTracker.click(adInfo);
            }

        });

        boolean canShow = TGSDK.couldShowAd(adInfo.getUnitId());

        if (canShow){//判断是否可以展示广告了
            //可以展示广告
            Log.d("wxr", "ymb show");

            // The show runs on the UI thread, and fill is tracked right after showAd is called.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TGSDK.showAd(activity,adInfo.getUnitId());
                    UnionAdTracker.fill(adInfo);

                }
            });

        }else {
            // When the ad cannot be shown, the caller's listener gets no callback; the check is
            // only logged.
            Log.d("YMBHelper","TGSDK.couldShowAd(ymbConfig) : "+TGSDK.couldShowAd(adInfo.getUnitId()));
        }
    }
}
