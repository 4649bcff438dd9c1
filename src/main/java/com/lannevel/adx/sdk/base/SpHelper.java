/*
 * Stores and reads a single string under the fixed key "ad_config" in a private preferences file,
 * fetching the Context from AdTool on every call, so AdTool must already hold a context; writes
 * use apply(), which updates memory at once and disk later.
 */
package com.lannevel.adx.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.adx.sdk.AdTool;

public class SpHelper {

    public static SharedPreferences getSharedPreference() {
        return AdTool.getAdTool().getContext()
            .getSharedPreferences("AdLiquid", Context.MODE_PRIVATE);
    }

    public static String getString(String def) {
        return getSharedPreference().getString("ad_config", def);
    }

    public static void setString(String value) {
        getSharedPreference().edit().putString("ad_config", value).apply();
    }

    public static void remove() {
        getSharedPreference().edit().remove("ad_config").apply();
    }

}
