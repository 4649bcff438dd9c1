package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App update and offline H5 game, from data/app_update.json:
 * conf.playhub.example/appversion/app_update?app_name= answers that app's mode/desc/fileName and a
 * download url (unknown app_name: the same keys, mode empty: no update); /appversion/download?file=
 * serves the package (a zip naming the file); framework.app-one.example/platform/get_game_version
 * answers the game version and its zip url; /platform/game_zip?version= builds the game zip (an
 * index.html of that version).
 */
public class UpdateEndpoints {

    public static void register(BackendServer server) {
        server.route("conf.playhub.example", "/appversion/app_update", r -> {
            JSONObject app = config().getJSONObject("apps").getJSONObject(r.param("app_name", ""));
            if (app == null) {
                return BackendServer.Reply.json("{\"mode\":\"\",\"desc\":\"\",\"fileName\":\"\",\"url\":\"\"}");
            }
            app.put("url", "http://conf.playhub.example/appversion/download?file=" + app.getString("fileName"));
            return BackendServer.Reply.json(app.toJSONString());
        });
        server.route("conf.playhub.example", "/appversion/download",
                r -> zip("META-INF/" + r.param("file", "app.apk") + ".txt", r.param("file", "")));
        server.route("framework.app-one.example", "/platform/get_game_version", r -> {
            String version = config().getJSONObject("game").getString("version");
            return BackendServer.Reply.json("{\"code\":1,\"data\":{\"version\":\"" + version
                    + "\",\"game_url\":\"http://framework.app-one.example/platform/game_zip?version=" + version + "\"}}");
        });
        server.route("framework.app-one.example", "/platform/game_zip", r -> zip("game/index.html",
                "<html><head><title>离线游戏</title></head><body><h3>离线游戏 " + r.param("version", "") + "</h3></body></html>"));
    }

    private static JSONObject config() throws IOException {
        return JSON.parseObject(BackendServer.data("app_update.json"));
    }

    private static BackendServer.Reply zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new BackendServer.Reply(200, "application/zip", bytes.toByteArray());
    }
}
