package app.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannevel.stat.boxtracker.model.DataBlock;

/**
 * Conversion between analytics data and JSON: the upload body is {"app_id", "global_params" (when
 * global params are set), eventsArray: [events]}.
 */
public class JsonConverter {

    /**
     * Must be set before toJson runs, because toJson uses it as the key of the event list.
     */
    public static String eventsArray;

    public static JSONObject toJson(DataBlock dataBlock) {
        // true makes the object ordered, so keys serialize in insertion order: app_id, then
        // global_params, then the events.
        JSONObject json = new JSONObject(true);
        json.put("app_id", StatTracker.packageName);
        if (StatTracker.getGlobalParams() != null) {
            json.put("global_params", StatTracker.getGlobalParams());
        }
        json.put(eventsArray, JSON.toJSON(dataBlock.getEvent()));
        return json;
    }

    public static <T> T parse(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
