package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

/*
 * Stand-in for the TGSDK ad SDK (renamed Yomob/SoulGame TGSDK), which no registry serves: only the
 * members the app calls. No network. It creates its network adapters by class name
 * (com.ixderia.sgsdk.adsdk.TGSDKAD<Name>) as the SDK does; its server-side promotion parameters
 * (getFromSGPROMO) and the rewarded scene id come from the app's manifest meta-data here.
 */
public class TGSDKUtil {

    public static void debug(String msg) {
        if (TGSDK.getInstance().debugEnv) {
            Log.d("TGSDK", msg);
        }
    }

    public static void warning(String msg) {
        Log.w("TGSDK", msg);
    }
}
