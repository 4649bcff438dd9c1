package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video-ad state shared by VideoAdManager and the video screens: the creative list, the download
 * and play positions, the cached file paths and the creative being shown.
 */
public class SdkConfig {
    /**
     * One process-wide instance, created when the class loads. Every reader and writer shares
     * these public fields.
     */
    private static final SdkConfig instance = new SdkConfig();

    public JSONArray adList;
    public int showIndex;
    public int downloadIndex;
    public int fileSlot;
    public int playingIndex;
    public String cachedPaths;
    public String playingPaths;
    public String expirationTime;
    public String sitePath;
    public JSONObject linearJson;
    public JSONObject companionJson;
    public boolean appInstalled;

    public static SdkConfig getInstance() {
        return instance;
    }
}
