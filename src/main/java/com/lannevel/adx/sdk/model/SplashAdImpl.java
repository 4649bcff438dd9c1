/*
 * Builds the splash-ad view for a single bid: it inflates the splash layout, loads the bid's first
 * image asset, reports fill and show, and runs a countdown on the skip button. When the countdown
 * ends it reports a timeout and calls onAdSkip one second later. Tapping the image cancels the
 * countdown and hands the click to AdUtils, and tapping the skip button reports a skip and calls
 * onAdSkip at once.
 */
package com.lannevel.adx.sdk.model;

import app.core.AdHelper;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.game.trmoney.R;
import com.lannevel.adx.sdk.ad.AdUtils;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.utils.CountDownTimerUtils;

public class SplashAdImpl implements LiquidSplashAd {
    public AdItem.Bid item;
    /**
     * The click and finish callbacks read this field when they run, so a listener set after
     * getView still gets clicks and skips, but onAdShow at the end of getView only reaches a
     * listener set before it.
     */
    public InteractionListener listener;
    public LiquidAdDownloadListener downloadListener;

    public  SplashAdImpl(AdItem.Bid item) {
        this.item = item;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener adDownloadListener) {
        this.downloadListener = adDownloadListener;
    }

    @Override
    public int getType() {
        // A null bid or one AdUtils.isVaild rejects yields type 0; otherwise the bid's own action
        // value is returned.
        if (this.item == null || !AdUtils.isVaild(item)) {
            return 0;
        }
        return this.item.getAction();
    }


    @Override
    public View getView() {
        if (this.item == null){
            return null;
        }
        final long waitTime=item.getSlotWaitTime();
        final View splashAdView = LayoutInflater.from(AdTool.getAdTool().getContext()).inflate(R.layout.ad_view_type_splash, null);
        final ImageView splashImage = (ImageView) splashAdView.findViewById(R.id.splash_image);
        final TextView splashJumpButton=(TextView)splashAdView.findViewById(R.id.splash_jump_button);
        final String jumpHint= AdTool.getAdTool().getContext().getResources().getString(R.string.splash_ad_jump);
        // The button shows the full wait time at once, so it has text before the countdown's first
        // tick.
        splashJumpButton.setText(Html.fromHtml(AdUtils.formatMillseconds(jumpHint,waitTime)));

        // Fill and show are reported on every getView call, so calling it twice for one bid
        // reports twice.
        LiquidAdTracker.fill(this.item);
        LiquidAdTracker.show(this.item);
        // The image comes from asset 0: img first, then img2 if img is null; if both are null no
        // image is loaded and the layout's own content stays.
        AdItem.Bid.Admnative.Assets.Img img=AdHelper.getAsset(item, 0).getImg();
        if (img == null){
            img=AdHelper.getAsset(item, 0).getImg2();
        }
        if (img != null){
            AdUtils.loadCacheImg(splashImage, img.getUrl(), R.drawable.ad_splash_default_bg);
        }
        // The timer gets waitTime minus 1000 ms because onFinish waits a further 1000 ms before
        // calling onAdSkip.
        final CountDownTimerUtils timer=new CountDownTimerUtils(waitTime-1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is rounded to seconds and one is added, matching the extra
                // second after finish: 3980 ms left rounds to 4 and shows 5.
                int Second=(int) Math.round(millisUntilFinished/(double) 1000)+1;
                new StringBuilder("waitTime:").append(waitTime)
                        .append(" Second=").append(Second)
                        .append("millisUntilFinished:").append(millisUntilFinished).toString();
                String showText="";
                if(!TextUtils.isEmpty(jumpHint)){
                    showText=String.format(jumpHint,Second);
                }
                splashJumpButton.setText(Html.fromHtml(showText));
            }

            @Override
            public void onFinish() {
                // The last second is shown as 1 while the delayed skip below is still pending.
                int Second=1;
                new StringBuilder("waitTime:").append(waitTime)
                        .append("Second=").append(Second)
                        .append("CountDownTimer onFinish").toString();
                String showText=String.format(jumpHint,Second);
                splashJumpButton.setText(Html.fromHtml(showText));

                LiquidAdTracker.timeover(item);
                // 通知消失
                Handler handler = new Handler(Looper.getMainLooper());
                // The skip callback is posted to the main looper, so listener code runs on the UI
                // thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdSkip();
                        }
                    }
                }, 1000);
            }
        };
        timer.start();
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps the countdown from reaching onFinish, with its timeout
                // report and automatic skip, once the user has clicked.
                timer.cancel();
                if(listener != null){
                    listener.onAdClick(splashAdView);
                }
                AdUtils.adClick(splashImage, item, "", 0, downloadListener);
            }
        });
        splashJumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual skip reports skip, not timeover, and calls onAdSkip without the
                // one-second delay used when the countdown ends.
                LiquidAdTracker.skip(item);
                timer.cancel();
                // 通知消失
                if(listener != null){
                    listener.onAdSkip();
                }
            }
        });
        if(listener != null){
            listener.onAdShow(splashAdView);
        }
        new StringBuilder("Show ADX splash ad(slotId=").append(this.item.getSlotId()).append(")").toString();
        return splashAdView;
    }
}
