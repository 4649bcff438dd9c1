package com.lannevel.adx.sdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AdxManager;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.base.AdConfig;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.base.SpHelper;
import com.lannevel.adx.sdk.model.AdItem;
import com.lannevel.adx.sdk.model.DrawAdImpl;
import com.lannevel.adx.sdk.model.FeedAdImpl;
import com.lannevel.adx.sdk.model.RewardAdImpl;
import com.lannevel.adx.sdk.model.SplashAdImpl;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoActivity;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * ADX server interaction: GET /config fetches the config and stores it in SpHelper; POST /bid
 * requests bids per ad slot, and the results (or placeholders) are handed to the listener of each
 * ad type on the main thread.
 */
public class AdxHelper {

    public static boolean isDev = false;

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * All listener callbacks run on the main thread through this handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Rewarded videos that are loaded and waiting to be shown, keyed by RewardAdImpl.hashCode().
     */
    private static final SparseArray<RewardAdImpl> rewardAds = new SparseArray<>();

    interface BidCallback {
        void onError(int code, String msg);

        void onBids(List<AdItem.Bid> bids);
    }

    private static String host() {
        return isDev ? "http://adx-test.example" : "http://adx.example";
    }

    public static void loadAdConfig() {
        final AdTool tool = AdTool.getAdTool();
        String url = host() + "/config?app_id=" + tool.getAppId() + "&pkg=" + GlobalConfig.getPackName(tool.getContext());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("AdxHelper", "拉取广告配置失败 " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, and a failed response is
                // discarded without being stored.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    SpHelper.setString(body);
                    // the next getConfig parses it again
                    AdxManager.get().adConfig = null;
                }
            }
        });
    }

    private static void requestBids(LiquidAdSlot slot, AdConfig config, String type, final BidCallback callback) {
        if (slot == null) {
            callback.onError(-1, "adSlot = null");
            return;
        }
        long slotId = slot.getSlotId();
        // Without a config, the defaults are a 1000 ms timeout, a count of 1 and source "adx".
        long timeout = config != null ? config.getSlotTimeout(slotId) : 1000;
        JSONObject body = new JSONObject();
        // If a put throws, filling stops and the request still goes out with whatever fields were
        // set up to that point.
        try {
            body.put("app_id", AdTool.getAdTool().getAppId());
            body.put("pkg", GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
            body.put("slot_id", slotId);
            body.put("user_id", slot.getUserId());
            body.put("orientation", slot.getOrientation());
            body.put("type", type);
            body.put("count", config != null ? config.getAdFetchCount(slotId) : 1);
            body.put("source", config != null ? config.chooseAdSource(slotId) : "adx");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder().url(host() + "/bid")
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body.toString())).build();
        // The call timeout is never below 1000 ms: a slot configured with 300 still waits 1000.
        client.newBuilder().callTimeout(Math.max(timeout, 1000), TimeUnit.MILLISECONDS).build()
                .newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                post(callback, -1, String.valueOf(e), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    AdItem item = AdItem.parse(response.body().string());
                    // A missing code parses to -1 and counts as an error. Code 0 with no bids is
                    // reported as code 0 with "no fill".
                    if (item.code != 0 || item.bids.isEmpty()) {
                        post(callback, item.code, item.bids.isEmpty() ? "no fill" : item.msg, null);
                    } else {
                        post(callback, 0, null, item.bids);
                    }
                } catch (Exception e) {
                    // An unparseable body reports the HTTP status as the error code.
                    post(callback, response.code(), String.valueOf(e), null);
                }
            }
        });
    }

    /**
     * A null bids list means error. Otherwise the list is non-empty, so onBids callers can read
     * element 0.
     */
    private static void post(final BidCallback callback, final int code, final String msg, final List<AdItem.Bid> bids) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bids == null) {
                    callback.onError(code, msg);
                } else {
                    for (AdItem.Bid bid : bids) {
                        // Fill is tracked only for ADX bids with assets. Placeholders are passed
                        // on untracked.
                        if (AdUtils.isVaild(bid)) {
                            LiquidAdTracker.fill(bid);
                        }
                    }
                    callback.onBids(bids);
                }
            }
        });
    }

    public static void loadFeedAd(LiquidAdSlot slot, AdConfig config, final LiquidFeedAd.FeedAdListener listener) {
        requestBids(slot, config, "feed", new BidCallback() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onBids(List<AdItem.Bid> bids) {
                List<LiquidFeedAd> ads = new ArrayList<>();
                for (AdItem.Bid bid : bids) {
                    ads.add(new FeedAdImpl(bid));
                }
                listener.onLoad(ads);
            }
        });
    }

    public static void loadDrawVideoAd(LiquidAdSlot slot, AdConfig config, final LiquidDrawVideoAd.DrawVideoAdListener listener) {
        requestBids(slot, config, "draw", new BidCallback() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onBids(List<AdItem.Bid> bids) {
                List<LiquidDrawVideoAd> ads = new ArrayList<>();
                for (AdItem.Bid bid : bids) {
                    ads.add(new DrawAdImpl(bid));
                }
                listener.onLoad(ads);
            }
        });
    }

    public static void loadRewardVideoAd(LiquidAdSlot slot, AdConfig config, final LiquidRewardVideoAd.RewardVideoAdListener listener) {
        requestBids(slot, config, "reward", new BidCallback() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onBids(List<AdItem.Bid> bids) {
                RewardAdImpl ad = new RewardAdImpl();
                ad.setAdData(bids.get(0));
                // Keyed by hashCode, which the ad hands back as the key for showRewardVideoAd.
                rewardAds.put(ad.hashCode(), ad);
                listener.onLoad(ad);
            }
        });
    }

    public static void loadSplashAd(LiquidAdSlot slot, AdConfig config, final LiquidSplashAd.SplashAdListener listener, long timeOut) {
        requestBids(slot, config, "splash", new BidCallback() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onBids(List<AdItem.Bid> bids) {
                // timeOut is not used by this request. The bid call timeout comes from the config.
                listener.onLoad(new SplashAdImpl(bids.get(0)));
            }
        });
    }

    /**
     * Opens ADX's own rewarded video page to play the ad for key (removed after it is shown once).
     */
    public static void showRewardVideoAd(Activity activity, int orientation, int key) {
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        intent.putExtra(RewardVideoActivity.EXTRA_KEY, key);
        intent.putExtra(RewardVideoActivity.EXTRA_ORIENTATION, orientation);
        activity.startActivity(intent);
    }

    /**
     * Removes as it reads, so a second call with the same key returns null.
     */
    public static RewardAdImpl takeRewardAd(int key) {
        RewardAdImpl ad = rewardAds.get(key);
        rewardAds.remove(key);
        return ad;
    }
}
