package app.core;

import com.lannevel.adx.sdk.model.AdItem;

/**
 * Reads assets from ADX bid results.
 */
public class AdHelper {

    /**
     * The native asset at position index, or null if there is none.
     */
    public static AdItem.Bid.Admnative.Assets getAsset(AdItem.Bid bid, int index) {
        // Only a null bid or an index past the end returns null. Callers must pass an index of
        // zero or more.
        if (bid == null || index >= bid.getAdmnative().assets.size()) {
            return null;
        }
        return bid.getAdmnative().assets.get(index);
    }
}
