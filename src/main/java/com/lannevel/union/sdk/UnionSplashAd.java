package com.lannevel.union.sdk;

import android.view.View;

/**
 * Aggregated splash ad.
 */
public interface UnionSplashAd {

    /**
     * Only the view is exposed; this interface declares no load or interaction callbacks.
     */
    View getSplashView();
}
