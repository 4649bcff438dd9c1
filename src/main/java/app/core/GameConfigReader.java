/*
 * Works out the game version string. It starts with gameVersion from the bundled asset
 * game/GameConfig.json and replaces it with a locally stored version when that preference is
 * non-empty. On any read or parse error it logs the error and returns the value reached so far,
 * which is "" if the asset step failed.
 */
package app.core;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

public class GameConfigReader {
    public static String getGameVersion(Context context) {
        String version = "";
        try {
            InputStream is = context.getResources().getAssets().open("game/GameConfig.json");
            // The buffer is sized from available(), and the bytes are decoded with the platform
            // default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String result = new String(buffer);
            Logger.log("getGameVversion", ">>>result " + result);
            JSONObject rootObj = new JSONObject(result);
            version = rootObj.getString("gameVersion");

            // A stored version, when present, takes priority over the asset value.
            String localVersion = PreferenceStore.getString("file_user_data", GameLoader.CURRENT_VERSION_KEY, "");
            if (StringUtils.isNotEmpty(localVersion)) {
                version = localVersion;
            }

        } catch (Exception e) {
            Logger.log("getGameVversion", "Exception " + e);
            e.printStackTrace();
        }
        return version;
    }
}
