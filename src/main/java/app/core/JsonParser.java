package app.core;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析工具：fromJson 把字符串转成实体类，JsonBuilder 构造后 parse 得到 JSONObject。
 * 输入不是合法 JSON 时都返回 null。
 */
public class JsonParser {
    private String json;

    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Logger.log("JsonParser", "fromJson error " + e);
            return null;
        }
    }

    public JSONObject parse() {
        try {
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
