package com.lannevel.adx.sdk.source.adx.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.core.AdHelper;

import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.ad.AdUtils;
import com.lannevel.adx.sdk.ad.AdxHelper;
import com.lannevel.adx.sdk.model.AdItem;
import com.lannevel.adx.sdk.model.RewardAdImpl;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.utils.CountDownTimerUtils;

/**
 * ADX rewarded video page: plays the creative's video and counts down for the creative's duration;
 * when the countdown completes it calls back completion and reward and shows the close button; on
 * close it calls back onAdClose.
 */
public class RewardVideoActivity extends Activity {

    public static final String EXTRA_KEY = "reward_ad_key";
    public static final String EXTRA_ORIENTATION = "orientation";

    private RewardAdImpl ad;
    private CountDownTimerUtils timer;
    private boolean rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad is removed from AdxHelper here, so a second onCreate with the same key finds
        // nothing and finishes.
        ad = AdxHelper.takeRewardAd(getIntent().getIntExtra(EXTRA_KEY, 0));
        // Passing this check guarantees at least one asset, so asset index 0 exists.
        if (ad == null || !AdUtils.isVaild(ad.getAdData())) {
            finish();
            return;
        }
        // 2 means landscape; any other value, including the default 1, means portrait.
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, 1) == 2
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final AdItem.Bid bid = ad.getAdData();
        AdItem.Bid.Admnative.Assets asset = AdHelper.getAsset(bid, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        final ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (asset.getImg() != null) {
            AdUtils.loadCacheImg(cover, asset.getImg().getUrl(), 0);
        }
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView title = label(asset.getTitle(), Gravity.BOTTOM | Gravity.START);
        root.addView(title, title.getLayoutParams());
        final TextView countdown = label("", Gravity.TOP | Gravity.START);
        root.addView(countdown, countdown.getLayoutParams());
        final TextView close = label("关闭", Gravity.TOP | Gravity.END);
        close.setVisibility(View.GONE);
        root.addView(close, close.getLayoutParams());
        setContentView(root);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtils.adClick(v, bid, "", 0, ad.getDownloadListener());
                if (ad.getInteractionListener() != null) {
                    ad.getInteractionListener().onAdClick(bid.getAction());
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Show and impression are reported, in that order, before the listener hears onAdShow.
        LiquidAdTracker.show(bid);
        LiquidAdTracker.impress(bid);
        final LiquidRewardVideoAd.InteractionListener listener = ad.getInteractionListener();
        if (listener != null) {
            listener.onAdShow();
        }
        if (asset.getVideoUrl() != null && !asset.getVideoUrl().isEmpty()) {
            video.setVideoURI(Uri.parse(asset.getVideoUrl()));
            video.start();
        }
        // Duration is in seconds and at least 1: 15.5 becomes 15500 ms and an initial "15 s".
        long millis = (long) (Math.max(asset.getDuration(), 1) * 1000);
        countdown.setText(millis / 1000 + " s");
        timer = new CountDownTimerUtils(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display never reads 0 before the end: 14200 ms left shows "15
                // s".
                countdown.setText((millisUntilFinished + 999) / 1000 + " s");
            }

            @Override
            public void onFinish() {
                // Setting this unlocks the back key. It is set before the callbacks run.
                rewarded = true;
                countdown.setText("奖励已获得");
                close.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onRewardVerify();
                }
            }
        };
        timer.start();
    }

    private TextView label(String text, int gravity) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        // 12 dp horizontally and 6 dp vertically; at density 2 that is 24 px and 12 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /**
     * The back key does nothing until the countdown ends.
     */
    @Override
    public void onBackPressed() {
        if (rewarded) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only if onCreate got past validation, so an early finish never calls
        // onAdClose. Cancelling stops ticks and onFinish after the page is gone.
        if (timer != null) {
            timer.cancel();
            if (ad.getInteractionListener() != null) {
                ad.getInteractionListener().onAdClose();
            }
        }
    }
}
