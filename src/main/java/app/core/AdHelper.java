package app.core;

import com.lannevel.adx.sdk.model.AdItem;

/**
 * ADX 竞价结果的素材读取。
 */
public class AdHelper {

    /**
     * 第 index 个原生素材（AdItem.Bid.Admnative.Assets），没有时为 null。
     */
    public static Object getAsset(AdItem.Bid bid, int index) {
        if (bid == null || bid.getAdmnative() == null || index >= bid.getAdmnative().assets.size()) {
            return null;
        }
        return bid.getAdmnative().assets.get(index);
    }
}
