package com.lannevel.adx.sdk.base;

import android.content.Context;

/**
 * Host app info for the ADX SDK.
 */
public class GlobalConfig {

    /**
     * The host package, sent as pkg in both the config and bid requests.
     */
    public static String getPackName(Context context) {
        return context.getPackageName();
    }
}
