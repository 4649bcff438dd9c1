package com.lannevel.adx.sdk.base;

import android.content.Context;

/**
 * ADX SDK 的宿主应用信息。
 */
public class GlobalConfig {

    public static String getPackName(Context context) {
        return context.getPackageName();
    }
}
