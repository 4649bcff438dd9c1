/*
 * Holds one bid for a reward video ad and hands playback to AdxHelper, which receives the
 * activity, an orientation and this object's hash code rather than the bid. The bid is supplied
 * after construction through setAdData, and other code reads back the download and interaction
 * listeners stored here.
 */
package com.lannevel.adx.sdk.model;

import android.app.Activity;

import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.ad.AdUtils;
import com.lannevel.adx.sdk.ad.AdxHelper;

import java.io.Serializable;

public class RewardAdImpl implements LiquidRewardVideoAd, Serializable {

    public AdItem.Bid adData;
    public LiquidAdDownloadListener downloadListener;
    public InteractionListener interactionListener;

    public AdItem.Bid getAdData() {
        return adData;
    }

    public void setAdData(AdItem.Bid adData) {
        this.adData = adData;
    }

    @Override
    public int getType() {
        // Action code of the bid, or 0 when adData is null or fails AdUtils.isVaild.
        if (adData != null && AdUtils.isVaild(adData)) {
            return adData.getAction();
        }
        return 0;
    }

    @Override
    public String getUuid() {
        // These three return bid fields only when AdUtils.isSdkAd accepts adData, otherwise null;
        // the payload is the ad system name.
        if (AdUtils.isSdkAd(adData)) {
            return adData.getUuid();
        }
        return null;
    }

    @Override
    public String getExtraInfo() {
        if (AdUtils.isSdkAd(adData)) {
            return adData.getExtraInfo();
        }
        return null;
    }

    @Override
    public String getPayload() {
        if (AdUtils.isSdkAd(adData)) {
            return adData.getAdSystem();
        }
        return null;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // The orientation is 1 when no bid is set, and otherwise the bid's own value. Only this
        // object's hashCode() goes to AdxHelper along with the activity.
        int orientation = 1;
        if (adData != null) {
            orientation = adData.getOrientation();
        }
        AdxHelper.showRewardVideoAd(activity, orientation, hashCode());
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener callback) {
        this.downloadListener = callback;
    }

    @Override
    public void setInteractionListener(InteractionListener callback) {
        this.interactionListener = callback;
    }

    @Override
    public LiquidAdDownloadListener getDownloadListener() {
        return downloadListener;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

}
