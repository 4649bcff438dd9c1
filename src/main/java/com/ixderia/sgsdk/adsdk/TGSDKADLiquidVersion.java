/*
 * Supplies the adapter version string through ITGSDKAD's version().
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADLiquidVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.6p1";
    }
}
