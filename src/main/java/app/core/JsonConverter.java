package app.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannevel.stat.boxtracker.model.DataBlock;

/**
 * 统计数据与 JSON 的转换：上报体为 {"app_id", "global_params"（设置了全局参数时）, eventsArray: [事件]}。
 */
public class JsonConverter {

    public static String eventsArray;

    public static JSONObject toJson(DataBlock dataBlock) {
        JSONObject json = new JSONObject(true);
        json.put("app_id", BoxTracker2.packageName);
        if (BoxTracker2.getGlobalParams() != null) {
            json.put("global_params", BoxTracker2.getGlobalParams());
        }
        json.put(eventsArray, JSON.toJSON(dataBlock.getEvent()));
        return json;
    }

    public static <T> T parse(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
