package com.sigmob.windad.rewardedVideo;

/*
 * Stand-in for the SigMob (WindAd) ad SDK, which no registry serves: only the members the app
 * calls. No network: a load answers on the main thread with a plain ad for the placement.
 */
public class WindRewardInfo {

    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
