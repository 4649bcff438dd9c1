/*
 * Wraps one bid as a draw-style video ad: the getters read the bid's first asset, and render()
 * builds the view once and wires it to a video player. render() inflates the layout and fills the
 * title, description, button text and logos from those getters. It then attaches click and
 * playback listeners, and later calls do nothing while the view field is set. Playback decides
 * what is on screen: a start hides the card, shows it after one second and shows the button three
 * seconds after that, while completion swaps the video area for a cover that replays when tapped.
 * getView() and startVideo() depend on the views that render() creates, and onRenderSuccess fires
 * inside render(), so the interaction listener must be set before it.
 */
package com.lannevel.adx.sdk.model;

import app.core.AdHelper;
import app.core.ImageLoader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.game.trmoney.R;
import com.lannevel.adx.sdk.ad.AdUtils;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;
import com.lannevel.adx.sdk.ad.widget.CircleImageView;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

public class DrawAdImpl implements LiquidDrawVideoAd {

    /**
     * Root of the inflated layout; null until render() runs, and its being non-null is what stops
     * render() from building a second time.
     */
    public View view;
    public ImageView adPreImage;
    public RelativeLayout adDrawVideoRl;
    public RelativeLayout adDrawCoverRl;
    /**
     * Player for the asset's video URL; its state callbacks drive the visibility of the card,
     * button and cover.
     */
    public DrawVideoPlayer adVideo;
    public LinearLayout adDrawCardLL;
    public CircleImageView adDrawLogo;
    public TextView adDrawTitleTv;
    public TextView adDrawDescTv;
    public TextView adDrawBtn;
    public CircleImageView adDrawCoverLogo;
    public TextView adDrawCoverTitleTv;
    public TextView adDrawCoverDescTv;
    public TextView adDrawCoverBtn;

    public boolean isCanInterruptPlay;

    /**
     * Bid behind every getter; when it is null or fails AdUtils.isVaild, the getters fall back to
     * an empty string, 0 or the default "view" label.
     */
    public AdItem.Bid item;

    /**
     * The click and playback handlers read these listeners when each event happens, so replacing
     * one after render() applies to later events.
     */
    public LiquidAdDownloadListener downloadListener;
    public LiquidDrawVideoAd.VideoCallbackListener mVideoAdListener;
    public LiquidDrawVideoAd.InteractionListener mInteractionListener;

    public DrawAdImpl(AdItem.Bid item) {
        this.item = item;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getTitle() {
        // The title comes from asset index 0; in debug mode the ad system name is added in
        // parentheses, so title "Game" from system "X" becomes "Game(X)".
        String title = "";
        if (item != null && AdUtils.isVaild(item)) {
            title = AdHelper.getAsset(item, 0).getTitle();
            if (AdTool.getAdTool().isDebug()) {
                title = title + "(" + item.getAdSystem() + ")";
            }
        }
        return title;
    }

    @Override
    public String getDescription() {
        // The description is the first asset's data field.
        if (item != null && AdUtils.isVaild(item)) {
            AdItem.Bid.Admnative.Assets asset = AdHelper.getAsset(item, 0);
            return asset.getData();
        }
        return "";
    }

    @Override
    public String getActiveText() {
        if (item != null && AdUtils.isVaild(item)) {
            // Action codes 3, 4, 5, 7 and 8 give the download label, 9 and 10 give the add label,
            // and 1, 2, 6, any other code or an unusable bid give the view label.
            int action = item.getAction();
            if (action == 1) {
                return "立即查看 >";
            } else if (action == 2) {
                return "立即查看 >";
            } else if (action == 3) {
                return "立即下载 >";
            } else if (action == 4) {
                return "立即下载 >";
            } else if (action == 5) {
                return "立即下载 >";
            } else if (action == 6) {
                return "立即查看 >";
            } else if (action == 7) {
                return "立即下载 >";
            } else if (action == 8) {
                return "立即下载 >";
            } else if (action == 9) {
                return "立即添加 >";
            } else if (action == 10) {
                return "立即添加 >";
            } else {
                return "立即查看 >";
            }
        } else {
            return "立即查看 >";
        }
    }

    @Override
    public String getIconUrl() {
        if (item != null && AdUtils.isVaild(item)) {
            return AdHelper.getAsset(item, 0).getLogoUrl();
        }
        return "";
    }

    @Override
    public String getVideoUrl() {
        if (item != null && AdUtils.isVaild(item)) {
            return AdHelper.getAsset(item, 0).getVideoUrl();
        }
        return "";
    }

    @Override
    public double getDuration() {
        if (item != null && AdUtils.isVaild(item)) {
            // The duration comes from the first asset, or 0 when no valid bid exists.
            return AdHelper.getAsset(item, 0).getDuration();
        }
        return 0;
    }

    @Override
    public View getView() {

        // The view is detached from its current parent so the caller can add it to another
        // container; ViewGroup.addView throws if a child still has a parent. The result is null
        // until render() has run.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        return view;
    }

    public AdItem.Bid getNativeAdItem() {
        if (item != null) {
            return item;
        }
        return null;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setVideoCallbackListener(LiquidDrawVideoAd.VideoCallbackListener mVideoAdListener) {
        this.mVideoAdListener = mVideoAdListener;
    }

    @Override
    public void setInteractionListener(LiquidDrawVideoAd.InteractionListener mInteractionListener) {
        this.mInteractionListener = mInteractionListener;
    }

    @Override
    public void render() {

        // All building happens on the first call only; repeated calls keep the existing views and
        // listeners and do not fire onRenderSuccess again.
        if (view == null) {
            view = LayoutInflater.from(AdTool.getAdTool().getContext()).inflate(R.layout.ad_draw_video, null);
            adPreImage = view.findViewById(R.id.ad_draw_pre_img);
            adDrawVideoRl = view.findViewById(R.id.ad_draw_video_rl);
            adVideo = view.findViewById(R.id.ad_draw_video_layout);
            adDrawCardLL = view.findViewById(R.id.ad_draw_card_ll);
            adDrawLogo = view.findViewById(R.id.ad_draw_logo);
            adDrawTitleTv = view.findViewById(R.id.ad_draw_title_tv);
            adDrawDescTv = view.findViewById(R.id.ad_draw_desc_tv);
            adDrawBtn = view.findViewById(R.id.ad_draw_btn);
            adDrawCoverRl = view.findViewById(R.id.ad_draw_cover_rl);
            adDrawCoverLogo = view.findViewById(R.id.ad_draw_cover_logo);
            adDrawCoverTitleTv = view.findViewById(R.id.ad_draw_cover_title_tv);
            adDrawCoverDescTv = view.findViewById(R.id.ad_draw_cover_desc_tv);
            adDrawCoverBtn = view.findViewById(R.id.ad_draw_cover_btn);

            // Starting state: the video area is shown, and the end cover and preview image are
            // hidden.
            adDrawCoverRl.setVisibility(View.GONE);
            adDrawVideoRl.setVisibility(View.VISIBLE);
            adPreImage.setVisibility(View.GONE);

            // 标题
            if (TextUtils.isEmpty(getTitle())) {
                // A fixed placeholder is used when getTitle() is empty, because there is no valid
                // bid or the asset title is blank; the card and the cover get the same text.
                adDrawTitleTv.setText("@Acme广告君");
                adDrawCoverTitleTv.setText("@Acme广告君");
            } else {
                String titleLog = "draw view 标题设置 :" + getTitle();
                adDrawTitleTv.setText(getTitle());
                adDrawCoverTitleTv.setText(getTitle());
            }

            // 描述
            if (TextUtils.isEmpty(getDescription())) {
                // The same fallback applies to the description: an empty getDescription() puts
                // placeholder text on both the card and the cover.
                adDrawDescTv.setText("Acme广告君的描述");
                adDrawCoverDescTv.setText("Acme广告君的描述");
            } else {
                String descriptionLog = "draw view 描述设置 :" + getDescription();
                adDrawDescTv.setText(getDescription());
                adDrawCoverDescTv.setText(getDescription());
            }

            // 按钮
            adDrawBtn.setText(getActiveText());
            // Both buttons show the label chosen from the action code by getActiveText().
            adDrawCoverBtn.setText(getActiveText());

            // The button and card start hidden; only onStart makes them visible, so nothing is
            // clickable before playback begins.
            adDrawBtn.setVisibility(View.GONE);
            adDrawCardLL.setVisibility(View.GONE);
            String buttonLog = "draw view 按钮设置 :" + adDrawBtn.getText();

            // icon
            if (!TextUtils.isEmpty(getIconUrl())) {
                String logoLog = "draw view logo设置 :" + getIconUrl();
                // The same icon URL is loaded into the card logo and the cover logo.
                ImageLoader.with(AdTool.getAdTool().getContext())
                    .load(getIconUrl())
                    .into(adDrawLogo);
                ImageLoader.with(AdTool.getAdTool().getContext())
                    .load(getIconUrl())
                    .into(adDrawCoverLogo);
            } else {
                // With no icon URL only the card logo is hidden; the cover logo keeps its inflated
                // state.
                adDrawLogo.setVisibility(View.GONE);
            }

            // videoUrl
            JZVideoPlayerStandard.NORMAL_ORIENTATION = 1;
            String videoUrlLog = "draw view videoUrl设置 : " + getVideoUrl();
            // The orientation assignment just above sets a static field of the player library, so
            // it applies to every player in the process, not just this ad.
            adVideo.setVisibility(View.VISIBLE);
            // 点击卡片
            adDrawCardLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A card click goes through AdUtils.adClick with the inner button as the view
                    // and 0 as the fourth argument, then tells the listener the clicked view and
                    // the getType() action code.
                    AdUtils.adClick(adDrawBtn, item, "", 0, downloadListener);
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdClicked(view, getType());
                    }
                }
            });

            adDrawCoverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cover button passes 1 where the card and button pass 0; the other
                    // arguments are the same.
                    AdUtils.adClick(adDrawBtn, item, "", 1, downloadListener);
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdClicked(view, getType());
                    }
                }
            });

            adDrawBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Handled the same way as a card click.
                    AdUtils.adClick(adDrawBtn, item, "", 0, downloadListener);
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdClicked(view, getType());
                    }

                }
            });

            adDrawCoverRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the cover goes back to the video area and replays: all library
                    // players are released, then startVideo() posts the start to the main thread,
                    // where it releases them again.
                    adDrawVideoRl.setVisibility(View.VISIBLE);
                    adDrawCoverRl.setVisibility(View.GONE);
                    JZVideoPlayer.releaseAllVideos();
                    startVideo();
                }
            });

            // The URL is fixed here at render time; an empty URL from a missing bid is passed
            // through as it is.
            adVideo.setVideoUrl(getVideoUrl());
            adVideo.setVideoStateListenerListener(
                new DrawVideoPlayer.VideoStateListener() {
                    @Override
                    public void onCompletion() {
                        // At completion the video area, button and card are hidden and the cover
                        // is shown, which offers the replay tap and the cover button.
                        adDrawVideoRl.setVisibility(View.GONE);
                        adDrawBtn.setVisibility(View.GONE);
                        adDrawCardLL.setVisibility(View.GONE);
                        adDrawCoverRl.setVisibility(View.VISIBLE);

                        if (mVideoAdListener != null) {
                            mVideoAdListener.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onError() {
                        if (mVideoAdListener != null) {
                            // Reports a fixed error code and -1; the views are left unchanged, so
                            // the video area stays on screen.
                            mVideoAdListener.onVideoError(60005, -1);
                        }
                    }

                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onStart() {
                        // Each start hides the card and shows it after 1000 ms, then hides the
                        // button and shows it 3000 ms later; for a start at 0 s, the card appears
                        // at 1 s and the button at 4 s. A replay before these run queues another
                        // pair.
                        if (adDrawCardLL != null) {
                            adDrawCardLL.setVisibility(View.GONE);
                            adDrawCardLL.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adDrawCardLL.setVisibility(View.VISIBLE);
                                    if (adDrawBtn != null) {
                                        adDrawBtn.setVisibility(View.GONE);
                                        adDrawBtn.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                adDrawBtn.setVisibility(View.VISIBLE);
                                            }
                                        }, 3000);
                                    }
                                }
                            }, 1000);


                        }

                        if (mVideoAdListener != null) {
                            mVideoAdListener.onVideoAdStartPlay();
                        }
                    }

                    @Override
                    public void onAttached() {
                        // Each onAttached call hides the card and sends the show tracker, then the
                        // impression tracker, for the bid.
                        if (adDrawCardLL != null) {
                            adDrawCardLL.setVisibility(View.GONE);
                        }

                        if (item != null) {
                            LiquidAdTracker.show(item);
                            LiquidAdTracker.impress(item);
                        }
                    }
                });

            if (mInteractionListener != null) {
                // This runs synchronously inside render(), before the new view is laid out, so
                // width and height are normally 0 here.
                mInteractionListener.onRenderSuccess(view, view.getWidth(), view.getHeight());
            }

        }
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        this.isCanInterruptPlay = canInterrupt;
    }

    @Override
    public void startVideo() {
        // Posting to the main looper lets callers use any thread; before render() adVideo is null
        // and nothing plays. All players are released first, so only this video runs.
        new Handler(Looper.getMainLooper()).post(
            new Runnable() {
                @Override
                public void run() {
                    if (adVideo != null) {
                        JZVideoPlayer.releaseAllVideos();
                        adVideo.startVideo();
                    }
                }
            });
    }

    @Override
    public int getType() {
        // Action code of the bid, or 0 when no valid bid exists.
        if (item != null && AdUtils.isVaild(item)) {
            return item.getAction();
        }
        return 0;
    }

    @Override
    public String getExtraInfo() {
        // These three return bid fields only when AdUtils.isSdkAd accepts the bid, otherwise null;
        // the payload is the ad system name that debug titles append.
        if (AdUtils.isSdkAd(item)) {
            return item.getExtraInfo();
        }
        return null;
    }

    @Override
    public String getUuid() {
        if (AdUtils.isSdkAd(item)) {
            return item.getUuid();
        }
        return null;
    }

    @Override
    public String getPayload() {
        if (AdUtils.isSdkAd(item)) {
            return item.getAdSystem();
        }
        return null;
    }
}
