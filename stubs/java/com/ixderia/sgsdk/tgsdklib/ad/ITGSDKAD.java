package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Intent;

/*
 * Stand-in for the TGSDK ad SDK (renamed Yomob/SoulGame TGSDK), which no registry serves: only the
 * members the app calls. No network. It creates its network adapters by class name
 * (com.ixderia.sgsdk.adsdk.TGSDKAD<Name>) as the SDK does; its server-side promotion parameters
 * (getFromSGPROMO) and the rewarded scene id come from the app's manifest meta-data here.
 */
public interface ITGSDKAD {
    String version();

    boolean checkParams(TGSDKAD ad);

    boolean checkADSDK(TGSDKAD ad);

    void init(TGSDKAD ad);

    String name();

    String platformId();

    void closeBanner();

    void back(Activity activity);

    void reloadAd(Activity activity, TGSDKAD ad);

    void cleanCache();

    void preload(Activity activity, TGSDKAD ad, TGSDKADConfig config, ITGPreloadListener listener);

    boolean couldShow(TGSDKADConfig config);

    TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config);

    void setADListener(ITGADListener listener);

    void setADMonitorListener(ITGADMonitorListener listener);

    void show(Activity activity, TGSDKAD ad, TGSDKADConfig config);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
