package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

/*
 * Stand-in for the SigMob (WindAd) ad SDK, which no registry serves: only the members the app
 * calls. No network: a load answers on the main thread with a plain ad for the placement.
 */
public class WindRewardedVideoAd {

    private static final WindRewardedVideoAd instance = new WindRewardedVideoAd();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> ready = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return instance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final WindVideoAdRequest request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String id = request.getPlacementId();
                if (TextUtils.isEmpty(id)) {
                    listener.onVideoAdLoadError(new WindAdError(600100, "placementId is empty"), id);
                    return;
                }
                listener.onVideoAdPreLoadSuccess(id);
                ready.add(id);
                listener.onVideoAdLoadSuccess(id);
            }
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /** Plays the loaded video through: start, end, then close with a completed reward. */
    public void show(Activity activity, final WindVideoAdRequest request) {
        final String id = request.getPlacementId();
        ready.remove(id);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdPlayStart(id);
                listener.onVideoAdPlayEnd(id);
                // Always a completed reward here; the SDK reports incomplete when the viewer
                // closes the video early.
                listener.onVideoAdClosed(new WindRewardInfo(true), id);
            }
        });
    }
}
