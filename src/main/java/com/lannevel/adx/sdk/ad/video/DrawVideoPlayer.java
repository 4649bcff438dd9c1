package com.lannevel.adx.sdk.ad.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Video player for draw ads (the JiaoZi video player); it forwards playback state to
 * VideoStateListener.
 */
public class DrawVideoPlayer extends JZVideoPlayerStandard {

    private VideoStateListener listener;
    private String videoUrl;

    public interface VideoStateListener {
        void onCompletion();

        void onError();

        void onPrepared();

        void onStart();

        void onAttached();
    }

    public DrawVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before startVideo, which does nothing while no URL is set.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        setUp(videoUrl, SCREEN_WINDOW_NORMAL);
    }

    public void setVideoStateListenerListener(VideoStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void startVideo() {
        if (videoUrl == null) {
            return;
        }
        // The listener hears onStart only after the base player has started.
        super.startVideo();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onPrepared() {
        // Each callback below runs after the base player has updated its own state, and only if a
        // listener is set.
        super.onPrepared();
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttached();
        }
    }
}
