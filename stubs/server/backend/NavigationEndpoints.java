package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's navigation setup: get_navigation_conf (navigation.example and framework.example) and
 * get_version (framework.example). Each app_name's tabs, links and red-packet settings are in
 * data/navigation.json. Computed per request: the tab index, a guest user per app_name (made on
 * the first request, kept in memory), the seconds to the next red packet (red_interval after the
 * user's creation), is_load_h5_game (true when local_game_version is missing or older than the
 * server's game_version) and the version (changes whenever that app's setup in the file changes).
 * An unknown app_name gets code 0.
 */
public class NavigationEndpoints {

    private static final Map<String, JSONObject> users = new HashMap<>();

    public static void register(BackendServer server) {
        server.route("navigation.example", "/platform/get_navigation_conf", NavigationEndpoints::navigation);
        server.route("framework.example", "/platform/get_navigation_conf", NavigationEndpoints::navigation);
        server.route("framework.example", "/platform/get_version", NavigationEndpoints::version);
    }

    private static JSONObject app(BackendServer.Request request) throws IOException {
        return JSON.parseObject(BackendServer.data("navigation.json")).getJSONObject(request.param("app_name", ""));
    }

    private static BackendServer.Reply unknownApp() {
        return BackendServer.Reply.json("{\"code\":0,\"message\":\"unknown app_name\"}");
    }

    private static BackendServer.Reply answer(Object data) {
        JSONObject root = new JSONObject(true);
        root.put("code", 1);
        root.put("message", "success");
        root.put("data", data);
        return BackendServer.Reply.json(JSON.toJSONString(root, SerializerFeature.WriteMapNullValue));
    }

    static BackendServer.Reply navigation(BackendServer.Request request) throws IOException {
        JSONObject app = app(request);
        if (app == null) {
            return unknownApp();
        }
        JSONObject user = user(request.param("app_name", ""));
        JSONObject data = app.getJSONObject("data");
        JSONArray tabs = data.getJSONArray("data");
        for (int i = 0; i < tabs.size(); i++) {
            tabs.getJSONObject(i).put("index", i);
        }
        data.put("user_id", user.getString("user_id"));
        data.put("create_time", user.getString("create_time"));
        long age = (System.currentTimeMillis() - user.getLongValue("created")) / 1000;
        int interval = app.getIntValue("red_interval");
        data.put("red_count_time", interval - age % interval);
        data.put("is_load_h5_game", compare(request.param("local_game_version", ""), app.getString("game_version")) < 0);
        return answer(data);
    }

    static BackendServer.Reply version(BackendServer.Request request) throws IOException {
        JSONObject app = app(request);
        if (app == null) {
            return unknownApp();
        }
        JSONObject data = new JSONObject();
        data.put("version", Integer.toHexString(app.getJSONObject("data").toJSONString().hashCode()));
        return answer(data);
    }

    private static synchronized JSONObject user(String appName) {
        JSONObject user = users.get(appName);
        if (user == null) {
            user = new JSONObject();
            long now = System.currentTimeMillis();
            user.put("user_id", String.valueOf(100001 + users.size()));
            user.put("created", now);
            user.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
            users.put(appName, user);
        }
        return user;
    }

    /** Dotted versions compared part by part as numbers; an empty version is older than any. */
    private static int compare(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : -1, i < y.length ? Integer.parseInt(y[i]) : -1);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
