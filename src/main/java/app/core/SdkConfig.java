package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video-ad state shared by VideoAdManager and the video screens: the creative list, the download
 * and play positions, the cached file paths and the creative being shown.
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public JSONArray adList;
    public int loadCount;
    public int retryCount;
    public int retryLimit;
    public int failCount;
    public String appId;
    public String appName;
    public String sessionId;
    public String sitePath;
    public JSONObject appJson;
    public JSONObject deviceJson;
    public boolean enabled;

    public static SdkConfig getInstance() {
        return instance;
    }
}
