package com.lannevel.union.sdk.model;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

/**
 * Report info for one ad (read by UnionAdTracker); parse takes from each platform's ad object the
 * fields it provides.
 */
public class AdInfo {

    /**
     * Only slotId and unitId are fixed at construction; every other field is filled later or keeps
     * its default.
     */
    private final long slotId;
    private final String unitId;
    /**
     * A report from the public constructor counts as adx unless setSource or of() changes it.
     */
    private String source = "adx";
    private String appId;
    private String uuid;
    private String extraInfo;
    private String packageName;
    private String appName;
    private String link;
    private String title;
    private String imageUrl;
    private boolean app;
    private long duration;
    private float expressViewWidth;
    private float expressViewHeight;
    private int template;

    public AdInfo(long slotId, String unitId) {
        this.slotId = slotId;
        this.unitId = unitId;
    }

    /**
     * Shared start of every parse. uuid, appId and extraInfo are not set here; callers add them
     * with the setters.
     */
    private static AdInfo of(long slotId, String unitId, String source, boolean app) {
        AdInfo info = new AdInfo(slotId, unitId);
        info.source = source;
        info.app = app;
        return info;
    }

    /**
     * TT parses fill only source and app; title, image URL and link stay null.
     */
    public static AdInfo parse(long slotId, String unitId, TTNativeExpressAd ad) {
        return of(slotId, unitId, "tt", ad.getInteractionType() == 4);
    }

    public static AdInfo parse(long slotId, String unitId, TTRewardVideoAd ad) {
        return of(slotId, unitId, "tt", ad.getInteractionType() == 4);
    }

    public static AdInfo parse(long slotId, String unitId, NativeUnifiedADData ad) {
        // GDT feed ads also supply title and image URL, which the feed view is built from.
        AdInfo info = of(slotId, unitId, "gdt", ad.isAppAd());
        info.title = ad.getTitle();
        info.imageUrl = ad.getImgUrl();
        return info;
    }

    /**
     * This overload and the next read nothing from ad. They always report app as false, and the
     * overload alone fixes the source.
     */
    public static AdInfo parse(long slotId, String unitId, RewardVideoAD ad) {
        return of(slotId, unitId, "gdt", false);
    }

    public static AdInfo parse(long slotId, String unitId, WindRewardedVideoAd ad) {
        return of(slotId, unitId, "smb", false);
    }

    public long getSlotId() {
        return slotId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isApp() {
        return app;
    }

    /**
     * Video duration, in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public void setExpressViewHeight(float expressViewHeight) {
        this.expressViewHeight = expressViewHeight;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    @Override
    public String toString() {
        return "AdInfo{slotId=" + slotId + ", source=" + source + ", unitId=" + unitId + ", uuid=" + uuid + "}";
    }
}
