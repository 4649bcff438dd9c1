package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Pangle (ByteDance TTAdSdk) ad SDK, which no registry serves: only the members
 * the app calls. No network: a load answers on the main thread with one plain ad built from the
 * request, shown as a solid-colour view with its title.
 */
public class TTAdNative {

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private final Context context;
    private final TTAdConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    /** The SDK's refusals: not initialised, or no code id in the slot. */
    private String refusal(AdSlot slot) {
        if (config == null || TextUtils.isEmpty(config.appId)) {
            return "sdk not init";
        }
        return TextUtils.isEmpty(slot.codeId) ? "code id is empty" : null;
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(40006, refusal);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(slot.adCount, 1); i++) {
                    ads.add(new TTNativeExpressAd(context, slot, "Pangle ad " + slot.codeId));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /**
     * Answers with the same plain express ads as loadNativeExpressAd, where the SDK loads
     * full-screen draw video ads.
     */
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(40006, refusal);
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        });
    }
}
