/*
 * Receives the result of a JSON request: a parsed object or an error message.
 */
package app.core;

import org.json.JSONObject;

public interface JsonCallback {
    void onSuccess(JSONObject object);
    void onError(String err);
}
