package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members the app calls.
 * No network: a load answers on the main thread with a plain ad built from the request.
 */
public class RewardVideoAD {

    private final Context context;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(4001, "invalid context, appId or posId"));
                    return;
                }
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /** Plays the loaded video through: show, expose, complete, reward, close. */
    public void showAD() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    listener.onError(new AdError(4014, "ad not loaded"));
                    return;
                }
                loaded = false;
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                // Always rewards here; the SDK calls onReward only once the viewer has watched
                // enough of the video.
                listener.onReward();
                listener.onADClose();
            }
        });
    }
}
