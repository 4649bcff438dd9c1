package app.core;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The device's advertising id: the OAID that OaidHelper gets from the MSA SDK. Blocks, so call it
 * off the main thread.
 */
public class AdvertisingIdProvider {
    private static AdvertisingIdProvider instance;
    private final Context context;

    private AdvertisingIdProvider(Context context) {
        this.context = context;
    }

    public static synchronized AdvertisingIdProvider getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no Activity alive.
            instance = new AdvertisingIdProvider(context.getApplicationContext());
        }
        return instance;
    }

    /** Waits up to 3 s for the id and throws when none comes. */
    public String getAdvertisingId() throws Exception {
        // A one-element array lets the anonymous callback store the result. countDown before await
        // returns makes that write visible here.
        final String[] id = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public void onOaidResult(String oaid) {
                id[0] = oaid;
                latch.countDown();
            }
        }).initOaid(context);
        if (!latch.await(3, TimeUnit.SECONDS)) {
            throw new TimeoutException("no advertising id");
        }
        // Returns whatever OaidHelper reported, which may be null.
        return id[0];
    }
}
