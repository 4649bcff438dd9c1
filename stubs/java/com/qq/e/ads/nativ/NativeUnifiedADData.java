package com.qq.e.ads.nativ;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members the app calls.
 * No network: a load answers on the main thread with a plain ad built from the request.
 */
public class NativeUnifiedADData {

    public interface NativeADEventListener {
        void onADExposed();

        void onADClicked();
    }

    private final String title;

    NativeUnifiedADData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Self-rendered ads carry no image here: the caller's view shows the title on its colour. */
    public String getImgUrl() {
        return "";
    }

    public boolean isAppAd() {
        // Always false here; the SDK answers true for ads that download an app.
        return false;
    }

    /** Exposes the ad once the container is bound and reports taps on the click views. */
    public void bindAdToView(ViewGroup container, List<View> clickViews, final NativeADEventListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClicked();
                }
            });
        }
        container.post(new Runnable() {
            @Override
            public void run() {
                listener.onADExposed();
            }
        });
    }
}
