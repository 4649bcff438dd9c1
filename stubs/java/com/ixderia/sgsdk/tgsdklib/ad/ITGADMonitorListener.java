package com.ixderia.sgsdk.tgsdklib.ad;

/*
 * Stand-in for the TGSDK ad SDK (renamed Yomob/SoulGame TGSDK), which no registry serves: only the
 * members the app calls. No network. It creates its network adapters by class name
 * (com.ixderia.sgsdk.adsdk.TGSDKAD<Name>) as the SDK does; its server-side promotion parameters
 * (getFromSGPROMO) and the rewarded scene id come from the app's manifest meta-data here.
 */
public interface ITGADMonitorListener {
    void onADFetchFailed(String adName, String error);

    void onADSkip(String scene);

    void onADAward(boolean rewardValidity, String scene);

    void onADComplete(String scene, String adName);
}
