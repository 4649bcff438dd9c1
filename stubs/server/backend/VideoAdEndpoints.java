package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video-ad server (app.core.AdLoader, VideoAdManager) on video.tgsdk.example:
 * POST /v1/creatives {"placement"} answers the placement's creatives from data/video_ads.json, each
 * with its expiry (now + ttl, epoch seconds), its video URL (URL-encoded), the app package, click
 * and event tracking URLs, and a companion page when the ad has one; an unknown placement gets
 * {"error":"no fill"}. GET /v1/video.mp4?ad= serves data/video_ad.mp4 (a placeholder) for a known
 * ad. GET /v1/track?ad=&event= records the ping in {@link #tracked} as "ad:event".
 */
public class VideoAdEndpoints {

    static final String HOST = "video.tgsdk.example";
    private static final String[] LINEAR_EVENTS = {"start", "fail", "complete", "cancel", "midpoint", "loadBegin", "loadFail", "loadSuccess"};
    private static final String[] COMPANION_EVENTS = {"start", "close", "loadBegin", "loadFail", "loadSuccess"};

    public static final List<String> tracked = new CopyOnWriteArrayList<>();

    public static void register(BackendServer server) {
        server.route(HOST, "/v1/creatives", VideoAdEndpoints::creatives);
        server.route(HOST, "/v1/video.mp4", VideoAdEndpoints::video);
        server.route(HOST, "/v1/track", r -> {
            tracked.add(r.param("ad", "") + ":" + r.param("event", ""));
            return BackendServer.Reply.status(200);
        });
    }

    private static JSONObject ad(String id) throws Exception {
        for (Object list : JSON.parseObject(BackendServer.data("video_ads.json")).values()) {
            for (Object ad : (JSONArray) list) {
                if (((JSONObject) ad).getString("id").equals(id)) {
                    return (JSONObject) ad;
                }
            }
        }
        return null;
    }

    private static JSONArray track(String id, String event) {
        JSONArray urls = new JSONArray();
        urls.add("http://" + HOST + "/v1/track?ad=" + id + "&event=" + event);
        return urls;
    }

    private static JSONObject part(String id, String prefix, String pkg, String[] events) {
        JSONObject part = new JSONObject(true);
        part.put("appStorePackageName", pkg);
        part.put("clickTracking", track(id, prefix + "click"));
        JSONObject tracking = new JSONObject(true);
        for (String event : events) {
            tracking.put(event, track(id, prefix + event));
        }
        part.put("trackingEvents", tracking);
        return part;
    }

    static BackendServer.Reply creatives(BackendServer.Request request) throws Exception {
        JSONObject body = JSON.parseObject(request.body());
        JSONArray ads = JSON.parseObject(BackendServer.data("video_ads.json")).getJSONArray(body == null ? null : body.getString("placement"));
        if (ads == null) {
            return BackendServer.Reply.json("{\"error\":\"no fill\"}");
        }
        JSONArray creatives = new JSONArray();
        for (Object o : ads) {
            JSONObject ad = (JSONObject) o;
            String id = ad.getString("id");
            JSONObject creative = new JSONObject(true);
            creative.put("expirationTime", System.currentTimeMillis() / 1000 + ad.getLongValue("ttl"));
            JSONObject linear = part(id, "", ad.getString("package"), LINEAR_EVENTS);
            linear.put("mediaFile", URLEncoder.encode("http://" + HOST + "/v1/video.mp4?ad=" + id, "UTF-8"));
            creative.put("linear", linear);
            if (ad.getBooleanValue("companion")) {
                creative.put("companion", part(id, "web_", ad.getString("package"), COMPANION_EVENTS));
            }
            creatives.add(creative);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("error", "");
        answer.put("creatives", creatives);
        return BackendServer.Reply.json(answer.toJSONString());
    }

    static BackendServer.Reply video(BackendServer.Request request) throws Exception {
        if (ad(request.param("ad", "")) == null) {
            return BackendServer.Reply.status(404);
        }
        return new BackendServer.Reply(200, "video/mp4", Files.readAllBytes(Paths.get(BackendServer.DATA, "video_ad.mp4")));
    }
}
