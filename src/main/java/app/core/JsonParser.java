package app.core;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parsing utility: fromJson turns a string into an entity class, and after building with
 * JsonBuilder, parse gives a JSONObject. Both return null when the input is not valid JSON.
 */
public class JsonParser {
    private String json;

    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Any failure, whether a syntax error or a type mismatch, is logged and turned into
            // null.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Logger.log("JsonParser", "fromJson error " + e);
            return null;
        }
    }

    public JSONObject parse() {
        try {
            // This uses org.json, unlike fromJson. Each call parses json again, so repeated calls
            // return separate objects.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static class JsonBuilder {
        private final String json;

        public JsonBuilder(String json) {
            this.json = json;
        }

        public JsonParser build() {
            JsonParser parser = new JsonParser();
            parser.json = json;
            return parser;
        }
    }
}
