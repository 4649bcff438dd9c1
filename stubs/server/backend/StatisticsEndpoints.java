package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the statistics upload (app.core.BoxLogUploader): POST http://api.example/statistics/upload
 * with a batch {"app_id", "global_params"?, "events":[...]}. Each accepted batch is kept in memory and
 * answered with the number of events it held; a body without an events array is answered 400.
 */
public class StatisticsEndpoints {

    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public static void register(BackendServer server) {
        server.route("api.example", "/statistics/upload", r -> {
            JSONObject batch = JSON.parseObject(r.body());
            JSONArray events = batch == null ? null : batch.getJSONArray("events");
            if (!"POST".equals(r.method) || events == null) {
                return BackendServer.Reply.status(400);
            }
            received.add(batch);
            return BackendServer.Reply.json("{\"code\":0,\"received\":" + events.size() + "}");
        });
    }
}
