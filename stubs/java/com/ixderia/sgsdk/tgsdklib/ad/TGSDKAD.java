package com.ixderia.sgsdk.tgsdklib.ad;

import android.os.Bundle;

/*
 * Stand-in for the TGSDK ad SDK (renamed Yomob/SoulGame TGSDK), which no registry serves: only the
 * members the app calls. No network. It creates its network adapters by class name
 * (com.ixderia.sgsdk.adsdk.TGSDKAD<Name>) as the SDK does; its server-side promotion parameters
 * (getFromSGPROMO) and the rewarded scene id come from the app's manifest meta-data here.
 */
public class TGSDKAD {

    private final Bundle promo;

    public TGSDKAD(Bundle promo) {
        this.promo = promo;
    }

    /** A promotion parameter as text, "" when absent. */
    public String getFromSGPROMO(String key) {
        Object value = promo == null ? null : promo.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
