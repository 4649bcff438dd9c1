/*
 * Splash ad whose getSplashView always returns null, so callers never get a view.
 */
package com.lannevel.union.sdk.model;

import android.view.View;

import com.lannevel.union.sdk.UnionSplashAd;

public class UnionSplashAdImpl implements UnionSplashAd {

    @Override
    public View getSplashView() { return null; }


}
