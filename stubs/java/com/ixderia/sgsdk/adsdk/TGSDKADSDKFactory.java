package com.ixderia.sgsdk.adsdk;

import android.content.ComponentName;
import android.content.Context;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

/*
 * Stand-in for the TGSDK ad SDK (renamed Yomob/SoulGame TGSDK), which no registry serves: only the
 * members the app calls. No network. It creates its network adapters by class name
 * (com.ixderia.sgsdk.adsdk.TGSDKAD<Name>) as the SDK does; its server-side promotion parameters
 * (getFromSGPROMO) and the rewarded scene id come from the app's manifest meta-data here.
 */
public class TGSDKADSDKFactory {

    private static Context context;
    private static TGSDKAD promo;

    public static void setup(Context appContext, TGSDKAD ad) {
        context = appContext;
        promo = ad;
    }

    /** The adapter named name, e.g. "liquid" gives com.ixderia.sgsdk.adsdk.TGSDKADLiquid; null if absent. */
    public static ITGSDKAD create(String name) {
        try {
            String cls = "com.ixderia.sgsdk.adsdk.TGSDKAD" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            return (ITGSDKAD) Class.forName(cls).newInstance();
        } catch (Exception e) {
            TGSDKUtil.warning("no adapter for " + name + ": " + e);
            return null;
        }
    }

    public static boolean checkADSDKParams(String name, String key) {
        boolean ok = promo != null && !promo.getFromSGPROMO(key).isEmpty();
        if (!ok) {
            TGSDKUtil.warning(name + " missing parameter " + key);
        }
        return ok;
    }

    /** The activity must be declared in the app's manifest. */
    public static boolean checkADSDKActivity(String name, String activityClass) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), 0);
            return true;
        } catch (Exception e) {
            TGSDKUtil.warning(name + " activity not declared: " + activityClass);
            return false;
        }
    }
}
