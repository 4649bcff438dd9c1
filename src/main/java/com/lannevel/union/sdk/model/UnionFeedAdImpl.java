package com.lannevel.union.sdk.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.ad.AdUtils;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed ad: Toutiao ads are template ads (the platform supplies the view), while GDT and Liquid ads
 * are self-rendered (the view is built here from the title and image). render hands the click views
 * to the platform and reports show, impression and click to UnionAdTracker.
 */
public class UnionFeedAdImpl implements UnionFeedAd {

    /**
     * Exactly one of the three ad fields is set, chosen by the constructor. getView and render
     * check them in the same order: TT, GDT, then Liquid.
     */
    private TTNativeExpressAd ttNativeExpressAd;
    private NativeUnifiedADData gdtData;
    private LiquidFeedAd liquidFeedAd;
    private final AdInfo adInfo;
    private final List<View> clickViews = new ArrayList<>();
    private View view;
    /**
     * Makes render run once: a second call neither rebinds listeners nor reports show again.
     */
    private boolean rendered;

    public UnionFeedAdImpl(TTNativeExpressAd ad, AdInfo adInfo) {
        this.ttNativeExpressAd = ad;
        this.adInfo = adInfo;
    }

    public UnionFeedAdImpl(NativeUnifiedADData ad, AdInfo adInfo) {
        this.gdtData = ad;
        this.adInfo = adInfo;
    }

    public UnionFeedAdImpl(LiquidFeedAd ad, AdInfo adInfo) {
        this.liquidFeedAd = ad;
        this.adInfo = adInfo;
    }

    @Override
    public View getView() {
        // Built once and cached. render, the click forwarding and release all rely on getting the
        // same view instance.
        if (view == null) {
            if (ttNativeExpressAd != null) {
                view = ttNativeExpressAd.getExpressAdView();
            } else if (gdtData != null) {
                view = buildView(gdtData.getTitle(), gdtData.getImgUrl());
            } else if (liquidFeedAd != null) {
                view = buildView(liquidFeedAd.getTitle(), liquidFeedAd.getImageUrl());
            }
        }
        return view;
    }

    @Override
    public void setClickViews(List<View> views) {
        // Copies the list, so later changes to the caller's list are not seen; null just clears
        // it.
        clickViews.clear();
        if (views != null) {
            clickViews.addAll(views);
        }
    }

    @Override
    public void render() {
        // A null view returns without setting rendered, so a later call can still try.
        if (rendered || getView() == null) {
            return;
        }
        rendered = true;
        // show is reported as soon as render runs. impress and click follow only from the platform
        // callbacks below.
        UnionAdTracker.show(adInfo);
        if (ttNativeExpressAd != null) {
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View v, int type) {
                    UnionAdTracker.click(adInfo);
                }

                @Override
                public void onAdShow(View v, int type) {
                    UnionAdTracker.impress(adInfo);
                }

                @Override
                public void onRenderFail(View v, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View v, float width, float height) {
                }
            });
            // The platform's view handles template ad clicks, so the caller's click views forward to it
            for (View clickView : clickViews) {
                // Replaces any click listener the caller had set on these views; release sets them
                // back to null.
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.performClick();
                    }
                });
            }
            // Called after the listener is attached, so the show and click callbacks are received.
            ttNativeExpressAd.render();
        } else if (gdtData != null) {
            // The cast holds because GDT views come from buildView, which returns a FrameLayout.
            gdtData.bindAdToView((ViewGroup) view, clickViews, new NativeUnifiedADData.NativeADEventListener() {
                @Override
                public void onADExposed() {
                    UnionAdTracker.impress(adInfo);
                }

                @Override
                public void onADClicked() {
                    UnionAdTracker.click(adInfo);
                }
            });
        } else {
            // Liquid takes a single click view: the first one given, or the whole ad view when
            // none were given. Any further views get no click handling.
            View clickView = clickViews.isEmpty() ? view : clickViews.get(0);
            liquidFeedAd.registerInteraction((ViewGroup) view, clickView, new LiquidFeedAd.InteractionListener() {
                @Override
                public void onAdShow(LiquidFeedAd ad) {
                    UnionAdTracker.impress(adInfo);
                }

                @Override
                public void onAdClick(View v, LiquidFeedAd ad) {
                    UnionAdTracker.click(adInfo);
                }
            });
        }
    }

    @Override
    public void release() {
        // Clears the click listener on every given view, whichever branch set it.
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
        clickViews.clear();
        // Only detaches the view. rendered stays true, so this object cannot be rendered again
        // after release.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * View for a self-rendered ad: the image fills it, with a one-line title at the bottom.
     */
    private View buildView(String title, String imageUrl) {
        // Uses AdUnionTool's application context, so AdUnionTool.initialize must have run first.
        Context context = AdUnionTool.getAdTool().getContext();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(context);
        // Height in px is expressViewHeight (dp) times density, or 180 dp when it is unset. For
        // example, 180 at density 3.0 gives 540 px.
        int height = adInfo.getExpressViewHeight() > 0 ? (int) (adInfo.getExpressViewHeight() * density) : (int) (180 * density);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The solid background shows wherever the image does not cover the view.
        root.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdUtils.loadCacheImg(image, imageUrl, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        // ARGB: alpha 0x99 is 153 of 255, about 60% black, which keeps white text readable over
        // any image.
        titleView.setBackgroundColor(0x99000000);
        // 8 dp sideways and 4 dp vertically; at density 2.0 that is 16 px and 8 px.
        titleView.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
        // Added after the image, so FrameLayout draws the title strip on top of it at the bottom
        // edge.
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    public String toString() {
        return "UnionFeedAdImpl{" + adInfo + "}";
    }
}
