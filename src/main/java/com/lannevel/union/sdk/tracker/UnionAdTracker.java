/*
 * Reports ad lifecycle events as string-keyed maps to MultiProcessBoxTracker.onEvent, one static
 * method per event name. The request events build their map from a UnionAdSlot. The others start
 * from initEventData's copy of AdInfo fields, and exposure and error add extra keys. No state is
 * kept between calls.
 */
package com.lannevel.union.sdk.tracker;

import com.lannevel.adx.sdk.tracker.MultiProcessBoxTracker;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.model.AdInfo;

import java.util.HashMap;
import java.util.Map;

public class UnionAdTracker {

    //广告请求
    public static void slot(UnionAdSlot adSlot, String source) {
        // A null slot sends nothing, unlike the AdInfo-based events, which still send an empty map
        // when adInfo is null.
        if (adSlot != null) {
            Map<String, String> data = new HashMap<>();
            data.put("slot_id", String.valueOf(adSlot.getSlotId()));
            data.put("user_id", adSlot.getUserId());
            data.put("app_info", adSlot.getExtraInfo());
            data.put("ad_count", String.valueOf(adSlot.getAdCount()));
            data.put("source", source);
            MultiProcessBoxTracker.onEvent("ad_slot", data);
        }
    }

    /**
     * Sends the same payload as slot, only under the event name "ad_real_slot".
     */
    public static void realSlot(UnionAdSlot adSlot, String source) {
        if (adSlot != null) {
            Map<String, String> data = new HashMap<>();
            data.put("slot_id", String.valueOf(adSlot.getSlotId()));
            data.put("user_id", adSlot.getUserId());
            data.put("app_info", adSlot.getExtraInfo());
            data.put("ad_count", String.valueOf(adSlot.getAdCount()));
            data.put("source", source);
            MultiProcessBoxTracker.onEvent("ad_real_slot", data);
        }
    }

    //广告填充
    public static void fill(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_fill", initEventData(adInfo));
    }

    //广告展示
    public static void show(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_show", initEventData(adInfo));
    }

    //广告点击
    public static void click(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_click", initEventData(adInfo));
    }

    //广告曝光
    public static void impress(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_impress", initEventData(adInfo));
    }

    //广告关闭
    public static void close(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_close", initEventData(adInfo));
    }

    //广告完成（激励视频等）
    public static void complete(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_complete", initEventData(adInfo));
    }

    //广告奖励发放
    public static void reward(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_reward", initEventData(adInfo));
    }

    //广告曝光时长
    public static void exposure(AdInfo adInfo, long exposureTime) {
        Map<String, String> data = initEventData(adInfo);
        // The duration is sent as its decimal string, so 30000 becomes "30000".
        data.put("exposure_time", String.valueOf(exposureTime));
        MultiProcessBoxTracker.onEvent("ad_exposure", data);
    }

    //广告下载开始
    public static void downloadStart(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_download_start", initEventData(adInfo));
    }

    //广告安装开始
    public static void installStart(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_install_start", initEventData(adInfo));
    }

    //广告安装完成
    public static void installed(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_installed", initEventData(adInfo));
    }

    //广告加载出错
    public static void error(long slotId, int errorCode, String errorMessage) {
        // Starts from an empty map because there is no AdInfo, then sets slot_id directly; the
        // event is recorded as "ad_no_fill".
        Map<String, String> data = initEventData(null);
        data.put("slot_id", String.valueOf(slotId));
        data.put("error_code", String.valueOf(errorCode));
        data.put("error_message", errorMessage);
        MultiProcessBoxTracker.onEvent("ad_no_fill", data);
    }

    private static Map<String, String> initEventData(AdInfo adInfo) {
        // HashMap accepts null values, so a getter that returns null yields a key mapped to null
        // rather than a missing key.
        Map<String, String> data = new HashMap<>();
        if (adInfo != null) {
            data.put("slot_id",  String.valueOf(adInfo.getSlotId()));
            data.put("source", adInfo.getSource());
            data.put("uuid", adInfo.getUuid());
            data.put("unitId", adInfo.getUnitId());
            data.put("adx_info", adInfo.getExtraInfo());
            data.put("download_pkg_name", adInfo.getPackageName());
            data.put("download_app_name", adInfo.getAppName());
            data.put("link", adInfo.getLink());
            data.put("title", adInfo.getTitle());
            data.put("is_app", String.valueOf(adInfo.isApp()));
            data.put("video_duration", String.valueOf(adInfo.getDuration()));
            data.put("img", adInfo.getImageUrl());
        }
        // A new map is built on each call, so exposure and error can add keys without affecting
        // other events.
        return data;
    }

}
