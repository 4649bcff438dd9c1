package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixderia.sgsdk.adsdk.TGSDKADSDKFactory;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the TGSDK ad SDK (renamed Yomob/SoulGame TGSDK), which no registry serves: only the
 * members the app calls. No network. It creates its network adapters by class name
 * (com.ixderia.sgsdk.adsdk.TGSDKAD<Name>) as the SDK does; its server-side promotion parameters
 * (getFromSGPROMO) and the rewarded scene id come from the app's manifest meta-data here.
 */
public class TGSDK {

    private static final TGSDK instance = new TGSDK();
    private static final Map<String, String> sdkConfig = Collections.synchronizedMap(new HashMap<String, String>());
    private static final List<ITGSDKAD> adapters = new ArrayList<>();
    private static TGSDKAD promo;
    private static String awardScene = "";
    private static ITGADListener adListener;
    private static ITGADMonitorListener monitorListener;
    private static ITGPreloadListener preloadListener;

    public boolean debugEnv;

    public static TGSDK getInstance() {
        return instance;
    }

    public static void setDebugModel(boolean debug) {
        instance.debugEnv = debug;
    }

    public static void setSDKConfig(String key, String value) {
        sdkConfig.put(key, value);
    }

    public static String getSDKConfig(String key) {
        return sdkConfig.get(key);
    }

    public static void setUserGDPRConsentStatus(String status) {
    }

    public static void setIsAgeRestrictedUser(String restricted) {
    }

    public static void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public static void setADMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    /**
     * Reads TGSDK_APPID and the promotion parameters from the manifest and creates the adapters:
     * the one named by the "debugForceADSDK" config when set. An adapter whose checks fail is left out.
     */
    public static void initialize(Activity activity, TGSDKServiceResultCallBack callBack) {
        Bundle meta = null;
        try {
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            TGSDKUtil.warning(String.valueOf(e));
        }
        promo = new TGSDKAD(meta);
        String appId = promo.getFromSGPROMO("TGSDK_APPID");
        if (TextUtils.isEmpty(appId)) {
            callBack.onFailure(null, "TGSDK_APPID is empty");
            return;
        }
        awardScene = promo.getFromSGPROMO("TGSDK_AWARD_SCENE");
        TGSDKADSDKFactory.setup(activity.getApplicationContext(), promo);
        synchronized (adapters) {
            adapters.clear();
            String name = getSDKConfig("debugForceADSDK");
            ITGSDKAD adapter = TextUtils.isEmpty(name) ? null : TGSDKADSDKFactory.create(name);
            if (adapter != null && adapter.checkParams(promo)) {
                adapter.init(promo);
                adapters.add(adapter);
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("appid", appId);
        callBack.onSuccess(null, result);
    }

    /**
     * Preloads the rewarded scene on every adapter; the app's listeners get the adapters' events. Each
     * award video an adapter loads reports the scene preloaded, each failed fetch its preload failed;
     * with no adapter the preload fails at once.
     */
    public static void preloadAd(Activity activity, final ITGPreloadListener listener) {
        preloadListener = new ITGPreloadListener() {
            @Override
            public void onPreloadSuccess(String scenes) {
                listener.onPreloadSuccess(scenes);
            }

            @Override
            public void onInterstitialLoaded(String adName) {
                listener.onInterstitialLoaded(adName);
            }

            @Override
            public void onInterstitialVideoLoaded(String adName) {
                listener.onInterstitialVideoLoaded(adName);
            }

            @Override
            public void onAwardVideoLoaded(String adName) {
                listener.onPreloadSuccess(awardScene);
                listener.onAwardVideoLoaded(adName);
            }

            @Override
            public void onPreloadFailed(String scene, String error) {
                listener.onPreloadFailed(scene, error);
            }
        };
        synchronized (adapters) {
            for (ITGSDKAD adapter : adapters) {
                adapter.setADListener(new ITGADListener() {
                    @Override
                    public void onShowSuccess(String scene, String adName) {
                        if (adListener != null) {
                            adListener.onShowSuccess(scene, adName);
                        }
                    }

                    @Override
                    public void onShowFailed(String scene, String adName, String error) {
                        if (adListener != null) {
                            adListener.onShowFailed(scene, adName, error);
                        }
                    }

                    @Override
                    public void onADClose(String scene, String adName, boolean rewardValidity) {
                        if (adListener != null) {
                            adListener.onADClose(scene, adName, rewardValidity);
                        }
                    }

                    @Override
                    public void onADClick(String scene, String adName) {
                        if (adListener != null) {
                            adListener.onADClick(scene, adName);
                        }
                    }
                });
                adapter.setADMonitorListener(new ITGADMonitorListener() {
                    @Override
                    public void onADFetchFailed(String adName, String error) {
                        listener.onPreloadFailed(awardScene, error);
                        if (monitorListener != null) {
                            monitorListener.onADFetchFailed(adName, error);
                        }
                    }

                    @Override
                    public void onADSkip(String scene) {
                        if (monitorListener != null) {
                            monitorListener.onADSkip(scene);
                        }
                    }

                    @Override
                    public void onADAward(boolean rewardValidity, String scene) {
                        if (monitorListener != null) {
                            monitorListener.onADAward(rewardValidity, scene);
                        }
                    }

                    @Override
                    public void onADComplete(String scene, String adName) {
                        if (monitorListener != null) {
                            monitorListener.onADComplete(scene, adName);
                        }
                    }
                });
                adapter.preload(activity, promo, awardConfig(awardScene), preloadListener);
            }
            if (adapters.isEmpty()) {
                listener.onPreloadFailed(awardScene, "no ad network");
            }
        }
    }

    private static TGSDKADConfig awardConfig(String scene) {
        return new TGSDKADConfig(TGAdType.TGAdType3rdAward, scene);
    }

    /**
     * A ready adapter reports its award video loaded again to the preload listener, later on the main
     * thread.
     */
    public static boolean couldShowAd(String scene) {
        final ITGSDKAD adapter = ready(scene);
        final ITGPreloadListener listener = preloadListener;
        if (listener != null && adapter != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAwardVideoLoaded(adapter.name());
                }
            });
        }
        return adapter != null;
    }

    private static ITGSDKAD ready(String scene) {
        synchronized (adapters) {
            for (ITGSDKAD adapter : adapters) {
                if (adapter.couldShow(awardConfig(scene))) {
                    return adapter;
                }
            }
        }
        return null;
    }

    public static void showAd(Activity activity, String scene) {
        ITGSDKAD adapter = ready(scene);
        if (adapter != null) {
            adapter.show(activity, promo, awardConfig(scene));
        } else if (adListener != null) {
            adListener.onShowFailed(scene, "", "no ad ready");
        }
    }
}
