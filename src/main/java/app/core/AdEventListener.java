package app.core;

/**
 * The ad listener RewardAdBridge hands to the AdService with every request.
 */
public interface AdEventListener extends AdCallback {
}
