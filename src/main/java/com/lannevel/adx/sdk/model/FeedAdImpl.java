/*
 * Wraps one bid as a feed ad whose layout the host builds: the getters read text, image URLs and
 * creative type from the bid's first asset. The image getters return an empty string rather than
 * null when no usable URL exists. registerInteraction reports the show callback and show tracker
 * at once, then sends every tap on clickView through AdUtils.adClick and the click callback.
 */
package com.lannevel.adx.sdk.model;

import app.core.AdHelper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.ad.AdUtils;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

public class FeedAdImpl implements LiquidFeedAd {

    public AdItem.Bid item;
    public LiquidAdDownloadListener downloadListener;

    public FeedAdImpl(AdItem.Bid item) {
        this.item = item;
    }

    @Override
    public int getType() {
        if (item != null && AdUtils.isVaild(item)) {
            return item.getAction();
        }
        return 0;
    }

    @Override
    public String getUuid() {
        if (AdUtils.isSdkAd(item)) {
            return item.getUuid();
        }
        return null;
    }

    @Override
    public String getExtraInfo() {
        if (AdUtils.isSdkAd(item)) {
            return item.getExtraInfo();
        }
        return null;
    }

    @Override
    public String getPayload() {
        if (AdUtils.isSdkAd(item)) {
            return item.getAdSystem();
        }
        return null;
    }

    @Override
    public String getTitle() {
        String title = "";
        // Same rule as the draw ad: the first asset's title, with the ad system added in
        // parentheses in debug mode.
        if (item != null && AdUtils.isVaild(item)) {
            title = AdHelper.getAsset(item, 0).getTitle();
            if (AdTool.getAdTool().isDebug()) {
                title = title + "(" + item.getAdSystem() + ")";
            }
        }
        return title;
    }

    @Override
    public String getDescription() {
        if (item != null && AdUtils.isVaild(item)) {
            AdItem.Bid.Admnative.Assets asset = AdHelper.getAsset(item, 0);
            return asset.getData();
        }
        return "";
    }

    @Override
    public String getImageUrl() {
        String imgUrl = "";
        // Falls back to the second image slot when the first is missing or has an empty URL; img
        // null with img2 "a.jpg" gives "a.jpg", and both missing gives "".
        if (AdUtils.isVaild(item)) {
            AdItem.Bid.Admnative.Assets.Img img = AdHelper.getAsset(item, 0).getImg();
            if (img == null || TextUtils.isEmpty(img.getUrl())) {
                img = AdHelper.getAsset(item, 0).getImg2();
            }

            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                imgUrl = img.getUrl();
            }
        }
        return imgUrl;
    }

    @Override
    public String getImageUrl2() {
        String imgUrl = "";
        if (AdUtils.isVaild(item)) {
            // The slots shift by one: getImageUrl2 reads img3 and getImageUrl3 reads img4, with no
            // fallback.
            AdItem.Bid.Admnative.Assets.Img img = AdHelper.getAsset(item, 0).getImg3();
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                imgUrl = img.getUrl();
            }
        }
        return imgUrl;
    }

    @Override
    public String getImageUrl3() {
        String imgUrl = "";
        if (AdUtils.isVaild(item)) {
            AdItem.Bid.Admnative.Assets.Img img = AdHelper.getAsset(item, 0).getImg4();
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                imgUrl = img.getUrl();
            }
        }
        return imgUrl;
    }

    @Override
    public int getMode() {
        // Creative type of the first asset; -1 means no valid bid, unlike getType(), which uses 0.
        if (item != null && AdUtils.isVaild(item)) {
            return AdHelper.getAsset(item, 0).getCreativeType();
        }
        return -1;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void registerInteraction(ViewGroup container, final View clickView, final InteractionListener interactionListener) {

        // Both views are checked before any callback or tracking, so a rejected call reports
        // nothing.
        if (container == null) {
            throw new IllegalArgumentException("container不能为null");
        }

        if (clickView == null) {
            throw new IllegalArgumentException("clickViews不能为null");
        }

        if (interactionListener != null) {
            // Show is reported when this is called, not when the view appears; calling it twice
            // reports twice and replaces the click listener.
            interactionListener.onAdShow(this);
        }

        if (item != null) {
            LiquidAdTracker.show(item);
        }

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap passes clickView itself as the anchor, with 0 as the fourth argument,
                // then notifies the listener with this ad.
                AdUtils.adClick(clickView, item, "", 0, downloadListener);
                if (interactionListener != null) {
                    interactionListener.onAdClick(clickView, FeedAdImpl.this);
                }
            }
        });
    }
}
