package com.melneza.retrofithttp;

import android.os.Handler;
import android.os.Looper;

import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.monitor.HttpMonitorUpLoad;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.core.ServerConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Entry point for network requests: get/post build a request, execute runs it asynchronously, and
 * the result (the response body string) comes back on the main thread. Relative URLs are resolved
 * against ServerConfig.serverUrl.
 */
public class RetrofitHttpManager {

    /**
     * Created lazily, once, and shared by every request, so all of them share its connections and
     * cookie store.
     */
    private static OkHttpClient client;
    static HttpMonitorUpLoad monitor;
    /**
     * Bound to the main looper, so results reach the UI thread whatever thread called execute.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final String method;
    private RequestBody requestBody;

    private RetrofitHttpManager(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static RetrofitHttpManager get(String url) {
        return new RetrofitHttpManager(url, "GET");
    }

    public static RetrofitHttpManager post(String url) {
        return new RetrofitHttpManager(url, "POST");
    }

    public RetrofitHttpManager requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .cookieJar(CookieUtils.getCookieJar())
                    .build();
        }
        return client;
    }

    /**
     * Sends asynchronously on OkHttp's threads. The body text reaches onSuccess through an
     * unchecked cast, so T must be String.
     */
    public <T> void execute(final SimpleCallBack<T> callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            HttpUrl base = HttpUrl.parse(ServerConfig.serverUrl);
            httpUrl = base == null ? null : base.resolve(url.trim());
        }
        // Neither form parsed: nothing is sent, and onError gets code -1.
        if (httpUrl == null) {
            deliverError(callBack, new ApiException(-1, "bad url: " + url));
            return;
        }
        RequestBody body = requestBody;
        // OkHttp refuses a POST without a body, so an empty one is sent.
        if ("POST".equals(method) && body == null) {
            body = RequestBody.create(null, new byte[0]);
        }
        Request request = new Request.Builder().url(httpUrl).method(method, body).build();
        // Taken before enqueue, so the monitored time includes queueing and connecting.
        final long start = System.currentTimeMillis();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is monitored with code -1 before the error is delivered.
                monitor(call, -1, start);
                deliverError(callBack, new ApiException(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                monitor(call, code, start);
                // Read on the OkHttp thread, before closing. string() loads the whole body into
                // memory.
                final String text = response.body() == null ? "" : response.body().string();
                // Closing releases the connection; the code and message stay readable afterwards.
                response.close();
                // A non-2xx answer goes to onError with its HTTP status, and its body text is
                // dropped.
                if (!response.isSuccessful()) {
                    deliverError(callBack, new ApiException(code, response.message()));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // A null callback is allowed; the result is then dropped.
                        if (callBack != null) {
                            callBack.onSuccess((T) text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands each result (status code, -1 for a network error, and elapsed time) to
     * HttpMonitorUpLoad, which records a sample of them.
     */
    private static synchronized void monitor(Call call, int code, long start) {
        // Created on the first result. The method is synchronized, so concurrent responses create
        // only one.
        if (monitor == null) {
            monitor = new HttpMonitorUpLoad();
        }
        monitor.addData(new HttpMonitorUpLoad.Status(call.request().url().toString(), code, System.currentTimeMillis() - start));
    }

    /**
     * Always posts, even when called on the main thread, so onError never runs inside execute
     * itself.
     */
    private static void deliverError(final SimpleCallBack<?> callBack, final ApiException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onError(e);
                }
            }
        });
    }
}
