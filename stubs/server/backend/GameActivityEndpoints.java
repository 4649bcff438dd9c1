package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server's activity endpoints (app.core.AdReporter, ServerConfig, https on
 * game.app-one.example and game.app-two.example): POST /activity/game_activity_save_reward and
 * /activity/game_activity_user_stat with {"device_id", "data":{...}, "sign"}. The sign must be the
 * MD5 of the data object's JSON text (as sent) + device_id + the salt the app has; a wrong sign or a
 * missing field is answered code 0. Kept in memory: the saved rewards (in {@link #rewards}) and, per
 * device and ad_id, the summed "times" of the user stats, which each stat answer returns.
 */
public class GameActivityEndpoints {

    static final String SALT = "SIGN_SALT_PLACEHOLDER";

    public static final List<JSONObject> rewards = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> times = new ConcurrentHashMap<>();

    public static void register(BackendServer server) {
        for (String host : new String[]{"game.app-one.example", "game.app-two.example"}) {
            server.route(host, "/activity/game_activity_save_reward", GameActivityEndpoints::saveReward);
            server.route(host, "/activity/game_activity_user_stat", GameActivityEndpoints::userStat);
        }
    }

    /** The request's data object when its sign checks out, else null. */
    private static JSONObject signedData(BackendServer.Request request) throws Exception {
        JSONObject root = JSON.parseObject(request.body(), Feature.OrderedField);
        JSONObject data = root == null ? null : root.getJSONObject("data");
        String deviceId = root == null ? null : root.getString("device_id");
        if (data == null || deviceId == null) {
            return null;
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((data.toString() + deviceId + SALT).getBytes(StandardCharsets.UTF_8));
        String sign = String.format("%032x", new BigInteger(1, md5));
        if (!sign.equals(root.getString("sign"))) {
            return null;
        }
        data.put("device_id", deviceId);
        return data;
    }

    static BackendServer.Reply saveReward(BackendServer.Request request) throws Exception {
        JSONObject data = signedData(request);
        if (data == null || !data.containsKey("deleve") || !data.containsKey("status")) {
            return AccountEndpoints.answer(0, "sign error", null);
        }
        rewards.add(data);
        return AccountEndpoints.answer(1, "success", data);
    }

    static BackendServer.Reply userStat(BackendServer.Request request) throws Exception {
        JSONObject data = signedData(request);
        if (data == null || data.getString("ad_id") == null) {
            return AccountEndpoints.answer(0, "sign error", null);
        }
        int total = times.merge(data.getString("device_id") + "/" + data.getString("ad_id"), data.getIntValue("times"), Integer::sum);
        data.put("times", total);
        return AccountEndpoints.answer(1, "success", data);
    }
}
