package com.lannevel.union.sdk;

import android.view.View;

/**
 * 聚合开屏广告。
 */
public interface UnionSplashAd {

    View getSplashView();
}
