package com.melneza.retrofithttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHttpManagerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer server = BackendServer.start();
        server.route("echo.example", "/echo", r -> BackendServer.Reply.json(r.method + ":" + r.param("a", "") + ":" + r.body()));
    }

    private static Object await(RetrofitHttpManager request) {
        final AtomicReference<Object> result = new AtomicReference<>();
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result.set(s);
            }

            @Override
            public void onError(ApiException e) {
                result.set(e);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull(result.get());
        return result.get();
    }

    @Test
    public void getAndPostAnswerOnMainThread() {
        assertEquals("GET:1:", await(RetrofitHttpManager.get(" http://echo.example//echo?a=1")));
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"x\":2}");
        assertEquals("POST::{\"x\":2}", await(RetrofitHttpManager.post("http://echo.example/echo").requestBody(body)));
    }

    @Test
    public void errorStatusGoesToOnError() {
        Object unknownHost = await(RetrofitHttpManager.get("http://nowhere.example/x"));
        assertEquals(502, ((ApiException) unknownHost).getCode());
    }
}
