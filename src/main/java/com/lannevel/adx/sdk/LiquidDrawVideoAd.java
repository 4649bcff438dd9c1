package com.lannevel.adx.sdk;

import android.view.View;

import java.util.List;

/**
 * ADX vertical video stream (draw) ad.
 */
public interface LiquidDrawVideoAd {

    void destroy();

    String getTitle();

    String getDescription();

    String getActiveText();

    String getIconUrl();

    String getVideoUrl();

    double getDuration();

    View getView();

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    void setVideoCallbackListener(VideoCallbackListener listener);

    void setInteractionListener(InteractionListener listener);

    void render();

    void setCanInterruptVideoPlay(boolean canInterrupt);

    void startVideo();

    int getType();

    String getExtraInfo();

    String getUuid();

    String getPayload();

    /**
     * AdxHelper calls this on the main thread with one ad per bid, placeholder bids included, and
     * never with an empty list.
     */
    interface DrawVideoAdListener {
        /**
         * code is -1 for a null slot or a network failure; otherwise it is the server's code or
         * the HTTP status.
         */
        void onError(int code, String msg);

        void onLoad(List<LiquidDrawVideoAd> ads);
    }

    interface VideoCallbackListener {
        void onVideoAdComplete();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();
    }

    /**
     * Callbacks for the rendered view; type is the ad's type as getType() reports it.
     */
    interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }
}
