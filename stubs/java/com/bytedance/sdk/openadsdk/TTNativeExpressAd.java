package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
 * Stand-in for the Pangle (ByteDance TTAdSdk) ad SDK, which no registry serves: only the members
 * the app calls. No network: a load answers on the main thread with one plain ad built from the
 * request, shown as a solid-colour view with its title.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdComplete();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onClickRetry();
    }

    private final TextView view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot, String title) {
        float density = context.getResources().getDisplayMetrics().density;
        width = slot.expressWidth;
        height = slot.expressHeight > 0 ? slot.expressHeight : 180;
        view = new TextView(context);
        view.setText(title);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * density)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, 2);
                }
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored: this stub plays no video, so no video callback ever comes, unlike the SDK.
     */
    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    /** 2: opens a landing page (4 would be an app download). */
    public int getInteractionType() {
        return 2;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void render() {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(view, width, height);
                    // onAdShow follows render at once here; the SDK reports it only when the view
                    // is on screen.
                    listener.onAdShow(view, 2);
                }
            }
        });
    }
}
