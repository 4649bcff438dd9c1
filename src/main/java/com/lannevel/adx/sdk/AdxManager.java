/*
 * Provides one shared ad manager that passes draw-video, feed, reward-video and splash loads to
 * AdxHelper, together with the current user id and a lazily parsed ad config. The config is read
 * from SpHelper storage when getConfig first succeeds and is cached in adConfig. setLocalConfig
 * drops that cache so the next call parses again. The slot lookups return fixed defaults while no
 * config can be parsed. setCurrentUserId or setUserInfo sets the user id, which is stamped onto
 * each slot before loading and into tracker reports.
 */
package com.lannevel.adx.sdk;


import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.ad.AdxHelper;
import c.l.e.x5Webview.X5WebViewActivity;
import com.lannevel.adx.sdk.base.AdConfig;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.base.SpHelper;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdxManager implements LiquidAdManager {

    /**
     * Holder is initialized only when get first reads it, and JVM class initialization makes that
     * creation happen once, even across threads.
     */
    public static AdxManager get() {
        return Holder.instance;
    }

    public static class Holder {
        public static AdxManager instance = new AdxManager();
    }

    /**
     * Each splash load sets this value, and while it is non-zero getSlotTimeout returns it for
     * every slot.
     */
    public long splashAdRequestTimeout;

    public AdConfig adConfig = null;

    public String currentUserId = "";

    private final AdConfig getConfig(){
        if (adConfig == null){
            // The cache is filled only from a non-empty stored string; otherwise null is returned
            // and the next call tries again.
            String jsonConfig = SpHelper.getString("{}");
            if (!TextUtils.isEmpty(jsonConfig)){
                adConfig = AdConfig.instance(jsonConfig);
            }
            else{
                Log.e("AdxManager", "获取配置: 线上配置为null");
            }

        }
        return adConfig;
    }

    @Override
    public void loadDrawVideoAd(LiquidAdSlot adSlot, LiquidDrawVideoAd.DrawVideoAdListener listener) {
        if(adSlot != null){
            adSlot.setUserId(currentUserId);
        }
        AdxHelper.loadDrawVideoAd(adSlot, getConfig(), listener);
    }

    @Override
    public void loadFeedAd(LiquidAdSlot adSlot, LiquidFeedAd.FeedAdListener listener) {
        if(adSlot != null){
            adSlot.setUserId(currentUserId);
        }
        AdxHelper.loadFeedAd(adSlot, getConfig(), listener);
    }

    @Override
    public void loadRewardVideoAd(LiquidAdSlot adSlot, LiquidRewardVideoAd.RewardVideoAdListener listener) {
        if(adSlot != null){
            adSlot.setUserId(currentUserId);
        }
        AdxHelper.loadRewardVideoAd(adSlot, getConfig(), listener);
    }

    @Override
    public void loadSplashAd(LiquidAdSlot adSlot, LiquidSplashAd.SplashAdListener listener, long timeOut) {
        if(adSlot != null){
            adSlot.setUserId(currentUserId);
        }
        this.splashAdRequestTimeout = timeOut;
        long slotTimeout = 0;
        // getConfig parses the stored config on first use, so a splash load may come first.
        if (getConfig() != null) {
            // A splash load is skipped when no config exists, so the listener gets no call from
            // here; AdxHelper receives the config's slot wait time, and timeOut is kept only for
            // getSlotTimeout.
            slotTimeout = adConfig.getSlotWaitTime(adSlot.getSlotId());
            AdxHelper.loadSplashAd(adSlot, adConfig, listener, slotTimeout);
        }
    }

    @Override
    public int getFetchCount(long slotId) {
        if(getConfig() != null){
            return getConfig().getAdFetchCount(slotId);
        }
        // The defaults without a config are one fetch, a 1000 ms timeout, position 0, an empty
        // unit id and the "tt" ad source.
        return 1;
    }

    @Override
    public long getSlotTimeout(long slotId) {
        // Example: after loadSplashAd(..., 3000), this returns 3000 for any slotId, and the config
        // is consulted again only after a splash load passes 0.
        if(splashAdRequestTimeout != 0) return splashAdRequestTimeout;
        if(getConfig() != null){
            return getConfig().getSlotTimeout(slotId);
        }
        return 1 * 1000;
    }

    @Override
    public int getSlotPosition(long slotId) {
        if(getConfig() != null){
            return getConfig().getSlotPosition(slotId);
        }
        return 0;
    }

    @Override
    public String getVersionName() {
        return "1.3.1";
    }

    @Override
    public String getAdUnitId(long slotId, String adType) {
        if(getConfig() != null) return getConfig().getAdUnitId(slotId, adType);
        return "";
    }

    @Override
    public void setDevMode(boolean dev) {
        AdxHelper.isDev = dev;
    }

    @Override
    public String chooseAdSource(long slotId) {
        if(getConfig() != null) return getConfig().chooseAdSource(slotId);
        return "tt";
    }

    /**
     * Opens the complaint page in the web view activity.
     */
    @Override
    public final void complaint() {
        if(getConfig() == null){
            Log.e("AdxManager", "服务端下发配置错误");
            return;
        }

        Intent intent = new Intent(AdTool.getAdTool().getContext(), X5WebViewActivity.class);
        intent.putExtra("url", getConfig().getComplainUrl());
        intent.putExtra("from", "complaint");
        if(getConfig() != null){
            intent.putExtra("complainUrl", getConfig().getComplainUrl());
            intent.putExtra("usedId", getCurrentUserId());
        }
        intent.putExtra("schemeSupport",true);
        intent.putExtra("downloadTag", -1);
        intent.putExtra("packageName", GlobalConfig.getPackName(AdTool.getAdTool().getContext()));

        // Android requires this flag when startActivity is called on a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdTool.getAdTool().getContext().startActivity(intent);
    }

    @Override
    public final void setLocalConfig(String localConfigFilePath) {
        // Does nothing outside debug mode.
        if(!AdTool.getAdTool().isDebug()) return;
        if(!TextUtils.isEmpty(localConfigFilePath)){
            // "reset" in any letter case asks AdxHelper to load the config again and clears the
            // cache, so the next getConfig parses whatever is stored by then.
            if ("reset".equalsIgnoreCase(localConfigFilePath)){
                //执行本地配置重置,重新去线上拉取
                AdxHelper.loadAdConfig();
                adConfig = null;
                return;
            }
            File file = new File(localConfigFilePath);
            if(file.exists()){
                StringBuilder sb = new StringBuilder();
                try {
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while ((line = br.readLine()) != null){
                        // Lines are joined with no separator, so a file holding "{" and "\"a\":1}"
                        // on two lines is stored as "{\"a\":1}".
                        sb.append(line);
                    }
                    br.close();
                    SpHelper.setString(sb.toString());
                    // Clearing the cache makes the next getConfig parse the file content; an
                    // IOException leaves both the stored config and the cache unchanged.
                    adConfig = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    @Override
    public String getCurrentUserId() {
        return currentUserId;
    }

    @Override
    public final void setUserInfo(String userInfo) {

        JSONObject userInfoJson = null;
        try {
            userInfoJson = new JSONObject(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(userInfoJson == null){
            Log.e("AdxManager", "用户信息不是json");
            return;
        }

        // Example with currentUserId "42": {"name":"a"} is reported as
        // {"name":"a","user_id":"42"}, while {"user_id":"7"} is reported unchanged and replaces
        // the cached id with "7".
        String userId = userInfoJson.optString("user_id");
        if(!TextUtils.isEmpty(userId)){
            Log.e("AdxManager", "当前json串里面有userId,存储当前值至adManager,当前值为:"+userId);
            currentUserId = userId;
        }else{
            Log.e("AdxManager","当前Json串里没有userId");
            if(!TextUtils.isEmpty(currentUserId)){
                Log.e("AdxManager", new StringBuilder("currentUserId不为null,可以添加当前缓存的用户id,当前用户id值为:").append(currentUserId).toString());
                try {
                    userInfoJson.putOpt("user_id", currentUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            userInfo = userInfoJson.toString();
        }
        if(BoxTracker.getGlobalParams() != null){
            // The tracker's global params receive the cached id even when it is empty.
            BoxTracker.getGlobalParams().put("user_id",currentUserId);
        }
        Log.e("AdxManager","最终上报的json:"+userInfo);
        LiquidAdTracker.onUserAccountEvent(userInfo);
    }

}
