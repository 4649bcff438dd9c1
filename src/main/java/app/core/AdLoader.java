package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The video-ad server's client: load() asks for the creative list (a JSON POST through
 * UrlJsonClient on a worker thread, answered on the main thread), preloadAll() sends tracking
 * pings, start() hands a downloaded APK to the system installer and log() logs a failure.
 */
public class AdLoader {
    static final String CREATIVES_URL = "http://video.tgsdk.example/v1/creatives";

    private final Activity activity;
    private final JsonCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdLoader(Activity activity, JsonCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void load(String placement) {
        // A JSON error is only logged. The request still goes out with the fields that were put
        // before the failure.
        final JSONObject body = new JSONObject();
        try {
            body.put("placement", placement);
            body.put("advertising_id", SdkContext.getInstance().advertisingId);
            // A null activity sends an empty package name instead of failing.
            body.put("package_name", activity == null ? "" : activity.getPackageName());
        } catch (JSONException e) {
            log("AdLoader", e);
        }
        // The network call runs on TaskExecutor. Both callback methods are posted to the main
        // looper, so the caller's callback may touch views.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new UrlJsonClient().postJson(CREATIVES_URL, body, new JsonCallback() {
                    @Override
                    public void onSuccess(final JSONObject object) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(object);
                            }
                        });
                    }

                    @Override
                    public void onError(final String err) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(err);
                            }
                        });
                    }
                });
            }
        });
    }

    /** Requests each tracking URL once; answers are dropped. */
    public static void preloadAll(JSONArray urls) {
        for (int i = 0; i < urls.length(); i++) {
            // optString gives an empty string for a missing entry, which does not parse. Such
            // entries, and any that are not valid http(s) URLs, are skipped.
            HttpUrl url = HttpUrl.parse(urls.optString(i));
            if (url == null) {
                continue;
            }
            SdkUtils.getHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SdkUtils.logWarning("tracking failed: " + call.request().url());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is closed unread so the connection goes back to OkHttp.
                    response.close();
                }
            });
        }
    }

    public void start(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void log(String tag, Exception e) {
        Logger.log(tag, Log.getStackTraceString(e));
    }
}
