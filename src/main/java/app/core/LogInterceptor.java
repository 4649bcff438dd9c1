package app.core;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer (code and time) under a tag; with logBody, also the first
 * 4 KB of the answer.
 */
public class LogInterceptor implements Interceptor {
    private final String tag;
    private final boolean logBody;

    public LogInterceptor(String tag, boolean logBody) {
        this.tag = tag;
        this.logBody = logBody;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Elapsed time runs until proceed() returns, before the caller reads the body.
        long start = System.currentTimeMillis();
        Logger.log(tag, request.method() + " " + request.url());
        // An exception here propagates without an answer line being logged.
        Response response = chain.proceed(request);
        Logger.log(tag, response.code() + " " + request.url() + " " + (System.currentTimeMillis() - start) + "ms"
                + (logBody ? " " + response.peekBody(4096).string() : ""));
        return response;
    }
}
