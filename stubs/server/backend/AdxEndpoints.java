package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the ad exchange (host adx.example) that com.lannevel.adx.sdk talks to.
 * GET /config answers the ADX config (data/adx_config.json: slots as.sl[] with their sources so[]);
 * GET /complaint is the complaint page that the config's complain_url names.
 * POST /bid {"slot_id","type","source","orientation","count"} answers {"code":0,"bids":[...]}: for a
 * slot of the config, a source other than "adx" (the request's) gives one placeholder bid
 * "__sdk__<source>"; "adx" gives count native bids whose title, image and
 * orientation come from the request. An unknown slot gets no bids (no fill).
 */
public class AdxEndpoints {

    public static void register(BackendServer server) {
        server.route("adx.example", "/config", r -> BackendServer.Reply.json(BackendServer.data("adx_config.json")));
        server.route("adx.example", "/complaint", r -> new BackendServer.Reply(200, "text/html;charset=utf-8",
                "<html><body><h3>广告投诉</h3><p>请描述您遇到的广告问题</p><textarea></textarea></body></html>"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.route("adx.example", "/bid", r -> {
            JSONObject req = JSON.parseObject(r.body());
            long slotId = req.getLongValue("slot_id");
            JSONObject slot = null;
            JSONArray slots = JSON.parseObject(BackendServer.data("adx_config.json"))
                    .getJSONObject("data").getJSONObject("as").getJSONArray("sl");
            for (int i = 0; i < slots.size(); i++) {
                if (slots.getJSONObject(i).getLongValue("sid") == slotId) {
                    slot = slots.getJSONObject(i);
                }
            }
            JSONArray bids = new JSONArray();
            if (slot != null) {
                String source = req.getString("source");
                String type = req.getString("type");
                int count = "adx".equals(source) ? Math.max(1, req.getIntValue("count")) : 1;
                for (int i = 0; i < count; i++) {
                    JSONObject bid = new JSONObject();
                    bid.put("slot_id", slotId);
                    bid.put("uuid", UUID.randomUUID().toString());
                    bid.put("orientation", req.getIntValue("orientation"));
                    bid.put("slot_wait_time", slot.getIntValue("wt"));
                    bid.put("extra_info", "{\"slot_id\":" + slotId + ",\"type\":\"" + type + "\"}");
                    if ("adx".equals(source)) {
                        bid.put("adsystem", "adx");
                        bid.put("action", 1);
                        bid.put("link", "http://adx.example/landing?slot_id=" + slotId);
                        JSONObject asset = new JSONObject();
                        asset.put("title", "ADX " + type + " ad " + slotId);
                        asset.put("data", "Slot " + slotId + " creative " + (i + 1));
                        asset.put("img", JSON.parseObject("{\"url\":\"http://img.example/image.png?w=640&h=320&color=3f51b5\"}"));
                        asset.put("logo_url", "http://img.example/image.png?w=64&h=64&color=ff8800");
                        asset.put("video_url", "http://adx.example/video.mp4");
                        asset.put("duration", 5);
                        asset.put("creative_type", 1);
                        JSONObject admnative = new JSONObject();
                        admnative.put("assets", new JSONArray().fluentAdd(asset));
                        bid.put("admnative", admnative);
                    } else {
                        bid.put("adsystem", "__sdk__" + source);
                    }
                    bids.add(bid);
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("code", 0);
            reply.put("bids", bids);
            return BackendServer.Reply.json(reply.toJSONString());
        });
    }
}
