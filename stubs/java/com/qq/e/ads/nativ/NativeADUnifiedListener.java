package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members the app calls.
 * No network: a load answers on the main thread with a plain ad built from the request.
 */
public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
