package com.bytedance.sdk.openadsdk;

import android.content.Context;

/*
 * Stand-in for the Pangle (ByteDance TTAdSdk) ad SDK, which no registry serves: only the members
 * the app calls. No network: a load answers on the main thread with one plain ad built from the
 * request, shown as a solid-colour view with its title.
 */
public class TTAdManager {

    final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, config);
    }
}
