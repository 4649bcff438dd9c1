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
 * ADX 广告的公共操作：判断竞价结果、点击跳转、倒计时文案和图片加载。
 */
public class AdUtils {

    /**
     * 带原生素材的 ADX 广告。
     */
    public static boolean isVaild(AdItem.Bid bid) {
        return bid != null && !isSdkAd(bid) && bid.getAdmnative() != null && !bid.getAdmnative().assets.isEmpty();
    }

    /**
     * 占位符广告（"__sdk__<平台>"），交给其他平台填充。
     */
    public static boolean isSdkAd(AdItem.Bid bid) {
        return bid != null && bid.getAdSystem() != null && bid.getAdSystem().startsWith("__sdk__");
    }

    /**
     * 点击：上报后用浏览器打开落地页；下载类（action 3/4/5/7/8）先通知下载监听。
     */
    public static void adClick(View view, AdItem.Bid bid, String extra, int from, LiquidAdDownloadListener downloadListener) {
        if (bid == null || TextUtils.isEmpty(bid.getLink())) {
            return;
        }
        LiquidAdTracker.click(bid);
        int action = bid.getAction();
        if (downloadListener != null && (action == 3 || action == 4 || action == 5 || action == 7 || action == 8)) {
            downloadListener.onDownloadStart(bid.getLink());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bid.getLink()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把毫秒换成整秒填进 fmt（含一个 %d）。
     */
    public static String formatMillseconds(String fmt, long millis) {
        return String.format(fmt, millis / 1000);
    }

    public static void loadCacheImg(ImageView view, String url, int placeholder) {
        ImageLoader.load(view, url, placeholder);
    }
}
