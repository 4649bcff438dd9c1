package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * The account and the title bar's red packets on api.example (/top_navigation/...), one guest
 * account kept in memory, first values from data/account.json. get_account_info answers the account
 * (frist_login is 1 on the first request only). get_red_packet_list answers the ten packs with the
 * seconds each still needs (all are ready at first; an opened pack waits its total_time again).
 * open_red_packet?type=0..9 pays a ready pack's reward into coin_balance and answers the reward text;
 * a pack not yet ready or an unknown type gets code 0.
 */
public class AccountEndpoints {

    private static JSONObject account;
    private static JSONObject packs;
    private static long[] openedAt;
    private static boolean loggedIn;

    public static void register(BackendServer server) {
        server.route("api.example", "/top_navigation/get_account_info", AccountEndpoints::account);
        server.route("api.example", "/top_navigation/get_red_packet_list", AccountEndpoints::packList);
        server.route("api.example", "/top_navigation/open_red_packet", AccountEndpoints::open);
    }

    /** Back to the values of data/account.json. */
    public static synchronized void reset() {
        account = null;
    }

    private static void load() throws IOException {
        if (account == null) {
            JSONObject data = JSON.parseObject(BackendServer.data("account.json"));
            account = data.getJSONObject("account");
            packs = data.getJSONObject("red_packets");
            openedAt = new long[packs.getJSONArray("total_time").size()];
            loggedIn = false;
        }
    }

    private static int needTime(int i) {
        int total = packs.getJSONArray("total_time").getIntValue(i);
        long left = total - (System.currentTimeMillis() - openedAt[i]) / 1000;
        return openedAt[i] == 0 || left < 0 ? 0 : (int) left;
    }

    /** The {"code","message","data"} envelope these endpoints and GameActivityEndpoints answer. */
    static BackendServer.Reply answer(int code, String message, Object data) {
        JSONObject root = new JSONObject(true);
        root.put("code", code);
        root.put("message", message);
        root.put("data", data);
        return BackendServer.Reply.json(root.toJSONString());
    }

    static synchronized BackendServer.Reply account(BackendServer.Request request) throws IOException {
        load();
        JSONObject data = (JSONObject) account.clone();
        data.put("frist_login", loggedIn ? 0 : 1);
        loggedIn = true;
        return answer(1, "success", data);
    }

    static synchronized BackendServer.Reply packList(BackendServer.Request request) throws IOException {
        load();
        JSONArray list = new JSONArray();
        for (int i = 0; i < openedAt.length; i++) {
            JSONObject pack = new JSONObject(true);
            pack.put("need_time", needTime(i));
            pack.put("total_time", packs.getJSONArray("total_time").getIntValue(i));
            list.add(pack);
        }
        JSONObject data = new JSONObject(true);
        data.put("red_envelope_list", list);
        data.put("red_icon", packs.getString("red_icon"));
        data.put("red_share_url", packs.getString("red_share_url"));
        return answer(1, "success", data);
    }

    static synchronized BackendServer.Reply open(BackendServer.Request request) throws IOException {
        load();
        int type;
        try {
            type = Integer.parseInt(request.param("type", ""));
        } catch (NumberFormatException e) {
            type = -1;
        }
        if (type < 0 || type >= openedAt.length) {
            return answer(0, "参数错误", null);
        }
        if (needTime(type) > 0) {
            return answer(0, "红包还未到时间", null);
        }
        openedAt[type] = System.currentTimeMillis();
        int coin = packs.getJSONArray("reward").getIntValue(type);
        account.put("coin_balance", account.getIntValue("coin_balance") + coin);
        JSONObject data = new JSONObject(true);
        data.put("coin", coin);
        data.put("coin_balance", account.getIntValue("coin_balance"));
        data.put("strMessageInfo", "恭喜获得<coin>" + coin + "</coin>金币");
        return answer(1, "success", data);
    }
}
