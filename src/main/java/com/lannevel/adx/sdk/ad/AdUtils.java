package com.lannevel.adx.sdk.ad;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.core.ImageLoader;

import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.model.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

/**
 * Common operations for ADX ads: checking bid results, click-through, countdown text and image
 * loading.
 */
public class AdUtils {

    /**
     * Start of the adsystem of a placeholder ad, followed by the platform that fills it.
     */
    public static final String SDK_AD_PREFIX = "__sdk__";

    /**
     * An ADX ad with native assets.
     */
    public static boolean isVaild(AdItem.Bid bid) {
        // Placeholders are never valid, even if they carry assets. Bid.parse always creates
        // admnative, so this only fails on an empty asset list.
        return bid != null && !isSdkAd(bid) && !bid.getAdmnative().assets.isEmpty();
    }

    /**
     * A placeholder ad ("__sdk__<platform>"), handed to another platform to fill.
     */
    public static boolean isSdkAd(AdItem.Bid bid) {
        // A missing adsystem parses to "", which is not a placeholder.
        return bid != null && bid.getAdSystem() != null && bid.getAdSystem().startsWith(SDK_AD_PREFIX);
    }

    /**
     * Click: reports it, then opens the landing page in the browser; for download ads (action
     * 3/4/5/7/8) the download listener is notified first.
     */
    public static void adClick(View view, AdItem.Bid bid, String extra, int from, LiquidAdDownloadListener downloadListener) {
        // Without a link nothing happens, and the click is not reported either.
        if (bid == null || TextUtils.isEmpty(bid.getLink())) {
            return;
        }
        // The click is reported before anything else, so it counts even when no app can open the
        // link.
        LiquidAdTracker.click(bid);
        int action = bid.getAction();
        if (downloadListener != null && (action == 3 || action == 4 || action == 5 || action == 7 || action == 8)) {
            downloadListener.onDownloadStart(bid.getLink());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bid.getLink()));
        // Needed because the view's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts milliseconds to whole seconds and fills them into fmt (which contains one %d).
     */
    public static String formatMillseconds(String fmt, long millis) {
        // Integer division truncates: ("%d s", 2999) gives "2 s".
        return String.format(fmt, millis / 1000);
    }

    public static void loadCacheImg(ImageView view, String url, int placeholder) {
        ImageLoader.load(view, url, placeholder);
    }
}
