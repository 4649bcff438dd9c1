/*
 * Sends requests: plain URL opens, and JSON posts answered through a callback.
 */
package app.core;

import org.json.JSONObject;

public interface JsonClient {
    void openUrl(String url);
    void postJson(String url, JSONObject data, JsonCallback callback);
}
