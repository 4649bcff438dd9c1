package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members the app calls.
 * No network: a load answers on the main thread with a plain ad built from the request.
 */
public class NativeUnifiedAD {

    private final Context context;
    private final String appId;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    /** Refuses without a context, app id or position id, as the SDK does. */
    public void loadData(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "invalid context, appId or posId"));
                    return;
                }
                List<NativeUnifiedADData> ads = new ArrayList<>();
                // Always yields count ads, at least one; the SDK may yield fewer or call onNoAD.
                for (int i = 0; i < Math.max(count, 1); i++) {
                    ads.add(new NativeUnifiedADData("GDT ad " + posId));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
