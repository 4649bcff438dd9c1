package com.sigmob.windad.rewardedVideo;

import java.util.Map;

/*
 * Stand-in for the SigMob (WindAd) ad SDK, which no registry serves: only the members the app
 * calls. No network: a load answers on the main thread with a plain ad for the placement.
 */
public class WindVideoAdRequest {

    private final String placementId;

    public WindVideoAdRequest(String placementId, String userId, boolean useMediation, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
