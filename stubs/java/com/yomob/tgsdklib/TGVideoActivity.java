package com.yomob.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import app.core.SdkConfig;
import app.core.VideoAdManager;

/**
 * Stand-in for the TGSDK's video screen: shows the cached video VideoAdManager picked (the file in
 * SdkConfig.playingPaths at index playingIndex) for a fixed 1 s "playback", then reports the video
 * completed; a tap reports a click, back a cancel, a missing file an error. It decodes and plays
 * nothing.
 */
public class TGVideoActivity extends Activity {
    static final long PLAY_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TGVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkConfig config = SdkConfig.getInstance();
        String[] paths = config.playingPaths == null ? new String[0] : config.playingPaths.split(",");
        final File video = config.playingIndex < paths.length ? new File(paths[config.playingIndex]) : null;
        TextView view = new TextView(this);
        view.setText("Video ad: " + (video == null ? "none" : video.getName()));
        view.setOnClickListener(v -> VideoAdManager.getInstance().onVideoClicked());
        setContentView(view);
        if (video == null || !video.exists()) {
            VideoAdManager.getInstance().onError("video file missing");
            return;
        }
        handler.postDelayed(() -> VideoAdManager.getInstance().onVideoCompleted(this), PLAY_MILLIS);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        VideoAdManager.getInstance().onVideoCanceled(this);
    }
}
