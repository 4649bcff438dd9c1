package com.melneza.retrofithttp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.melneza.baseutils.MultiprocessSharedPreferences;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpMonitorTest {

    /** RetrofitHttpManager hands each result to the monitor, which keeps about 5% of them by path. */
    @Test
    public void sampledResultIsRecordedByPath() throws Exception {
        BackendServer.start();
        RetrofitHttpManager.monitor = null; // a new process: the monitor is made for this Application
        // Must be the same preferences file the monitor writes its samples to.
        SharedPreferences samples = MultiprocessSharedPreferences.getSharedPreferences(
                RuntimeEnvironment.getApplication(), "file_http_monitor", Context.MODE_PRIVATE);
        final AtomicInteger answered = new AtomicInteger();
        int sent = 0;
        // Sampling is random, so keep sending until a sample lands; at a 5% rate all 600 tries
        // miss with chance 0.95^600, about 4e-14.
        while (samples.getString("/monitor_probe", null) == null && sent < 600) {
            RetrofitHttpManager.get("http://api.example/monitor_probe").execute(new SimpleCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    answered.incrementAndGet();
                }

                @Override
                public void onError(ApiException e) {
                    // The probe path answers 404, so results arrive here and must count too.
                    answered.incrementAndGet();
                }
            });
            sent++;
            // Waits for each answer before sending the next, so the sample is checked after every
            // result; the callbacks need the main looper idled.
            while (answered.get() < sent) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1);
            }
        }
        // The monitor keys by path alone and stores the status code as text.
        assertEquals("404", samples.getString("/monitor_probe", null));
    }
}
