/*
 * Shows a reward dialog whose content comes from intent extras written by the two static starters.
 * One starter sends a JSON dialog description; the other sends a plain message plus video, level
 * and button-status flags that select reward buttons. onCreate sizes the content to the screen,
 * starts an endlessly spinning image, fills texts, title icon and buttons through bindData, and
 * then inserts a feed ad from AppAdManager if one is returned. The back key is swallowed, and
 * onDestroy releases the ad and stops the animation.
 */
package c.l.e;

import app.core.AppAdManager;
import app.core.ChannelConfig;
import app.core.JsonParser;
import app.core.HtmlParser;
import app.core.Logger;
import app.core.SpanTagHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.e.base.AppBoxBaseActivity;
import c.l.e.entry.AdDialogData;
import c.l.e.views.BtnsView;

import com.game.trmoney.R;
import com.lannevel.union.sdk.UnionFeedAd;

import java.util.ArrayList;
import java.util.List;

public class AdDialogActivity extends AppBoxBaseActivity {

    public static final String REWARD = "奖励";
    public static final String DOUBLE_REWARD = "奖励翻倍得";
    public static final String COINS = "金币";
    public static final String REWARD_COIN = "奖励金币";
    /**
     * Set only by the JSON starter and never cleared in this class, so it holds the last callback
     * passed in until another call replaces it.
     */
    public static DialogCallBack mDialogCallBack;
    private static float widthRatio = 0.79f;
    private static float heightRatio = 0.37f;
    private ImageView typeImage;
    private ImageView runImage;
    private TextView descText;
    private TextView titleText;
    private TextView title2Text;
    private BtnsView btnsView;
    private ImageView maskImage;
    private String logTag = "AdDialogActivity";
    private int screenWidth;
    private int screenHeight;
    private int contentWidth;
    private int contentHeight;
    private AdDialogData dialogData;
    private LinearLayout adView;
    private UnionFeedAd unionFeedAd;
    private int level;
    private int btnStatus;
    private Button goDetailButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Content width is the screen width less 60 pixels, so 1080 px gives 1020. Height is 37%
        // of the screen, so 1920 px gives (int) 710.4 = 710.
        contentWidth = screenWidth - 60;
        contentHeight = (int) (heightRatio * screenHeight);


        String json = getIntent().getStringExtra("json");
        String strMessageInfo = getIntent().getStringExtra("strMessageInfo");
        boolean isLookVideo = getIntent().getBooleanExtra("isLookVideo", false);
        String from = getIntent().getStringExtra("from");
        level = getIntent().getIntExtra("level", 0);
        // Extras missing from the intent fall back to defaults. The reward starter sends no json,
        // and the JSON starter sends no level or btnStu, so those read as 0.
        btnStatus = getIntent().getIntExtra("btnStu", 0);

        setContentView(R.layout.ad_dialog_activity);


        typeImage = (ImageView) findViewById(R.id.img_type);
        runImage = (ImageView) findViewById(R.id.img_run);
        descText = (TextView) findViewById(R.id.desc);
        titleText = (TextView) findViewById(R.id.title);
        btnsView = (BtnsView) findViewById(R.id.btns);
        goDetailButton = (Button) findViewById(R.id.go_detail);
        title2Text = (TextView) findViewById(R.id.title2);
        adView = (LinearLayout) findViewById(R.id.ad_view);
        maskImage = (ImageView) findViewById(R.id.mask_img);


        // One params object serves both the ad container and the mask. Both get the contentWidth
        // width, wrap their content height and are centered in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(layoutParams);
        maskImage.setLayoutParams(layoutParams);


        // Makes a full turn about the image's own center every 2000 ms. A repeat count of -1 is
        // Animation.INFINITE, and the linear interpolator keeps the speed constant, so it spins
        // until cleared in onDestroy.
        Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        anim.setFillAfter(true);
        anim.setDuration(2000);
        anim.setRepeatCount(-1);
        anim.setInterpolator(new LinearInterpolator());
        runImage.startAnimation(anim);

        bindData(json, strMessageInfo, isLookVideo, from, level);
        // takeFeedAd may return null, in which case ad_view keeps whatever the layout put in it.
        unionFeedAd = AppAdManager.getInstance().takeFeedAd();
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(goDetailButton);
        if (unionFeedAd != null) {
            Logger.log("jdoe", "unionFeedAd.getView().getHeight()" + unionFeedAd.getView().getHeight());
            // Old children are removed before the ad view is added, and the detail button is
            // registered with the ad through setClickViews before render is called.
            adView.removeAllViews();
            unionFeedAd.setClickViews(clickableViews);
            adView.addView(unionFeedAd.getView());
            unionFeedAd.render();
        }
    }

    /**
     * Fills the dialog from one of two sources. Empty or null json selects the reward path:
     * BtnsView adds reward buttons from the flags, the description depends on isLookVideo, and
     * strMessageInfo is rendered as HTML with SpanTagHandler. Otherwise json is parsed into
     * AdDialogData, whose buttons, title, message and game-gain text drive the views, and an empty
     * message or game-gain text hides its view. The resulting dialogType, 1 unless the JSON sets
     * it, picks the title icon.
     */
    private void bindData(String json, String strMessageInfo, boolean isLookVideo, String from, int level) {
        Logger.log(logTag, "json>>>>" + json);
        int dialogType = 1;
        if (TextUtils.isEmpty(json)) {
            btnsView.addRewardButtons(isLookVideo, this, from, level, btnStatus);
            if (isLookVideo) {
                descText.setText("奖励已翻倍");
            } else {
                descText.setText("获得奖励");
            }
            titleText.setText(HtmlParser.fromHtml(strMessageInfo, new SpanTagHandler()));
        } else {
            dialogData = new JsonParser().fromJson(json, AdDialogData.class);
            // If parsing yields null, the method returns before the icon switch, so typeImage
            // keeps its layout background and no buttons are added.
            if (dialogData == null)
                return;
            dialogType = dialogData.getDialogType();
            btnsView.addButtons(dialogData.getPBtnsInfo(), this, from);
            if (TextUtils.isEmpty(dialogData.getStrTitleInfo())) {
                descText.setText("获得奖励");
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText(HtmlParser.fromHtml(dialogData.getStrTitleInfo(), new SpanTagHandler()));
            }

            if (TextUtils.isEmpty(dialogData.getStrMessageInfo())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(HtmlParser.fromHtml(dialogData.getStrMessageInfo(), new SpanTagHandler()));
            }
            if (TextUtils.isEmpty(dialogData.getStrGameGetInfo())) {
                title2Text.setVisibility(View.GONE);
            } else {
                title2Text.setVisibility(View.VISIBLE);
                title2Text.setText(HtmlParser.fromHtml(dialogData.getStrGameGetInfo(), new SpanTagHandler()));
            }
        }

        // Types 1 to 10 map to icon drawables, with 7 reusing the type 1 icon, and any other value
        // leaves the background unchanged. For example, the reward path keeps dialogType 1 and
        // shows dialog_title_tips1.
        switch (dialogType) {
            case 1:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips1);
                break;
            case 2:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips2);
                break;
            case 3:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips3);
                break;
            case 4:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips4);
                break;
            case 5:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips5);
                break;
            case 6:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips6);
                break;
            case 7:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips1);
                break;
            case 8:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips8);
                break;
            case 9:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips9);
                break;
            case 10:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips10);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The feed ad taken in onCreate is released here, and the endless rotation is cleared so
        // it stops with the screen.
        if (unionFeedAd != null) {
            unionFeedAd.release();
        }
        if (runImage != null) {
            runImage.clearAnimation();
        }
    }

    @Override
    protected String getPageId() {
        // Identifier this screen returns through the AppBoxBaseActivity getPageId hook.
        return "p_ad_page";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event, down and up, is consumed, so the system back action never closes
        // this dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts the JSON-driven dialog and stores the callback statically before launch, replacing
     * any earlier one. FLAG_ACTIVITY_NEW_TASK is added only for the primary channel when from is
     * "fromPlugin"; Android requires this flag when starting an activity from a context that is
     * not an Activity. level and btnStu are not sent, so they read as 0.
     */
    public static void startAdDialogActivity(Context context, String json, String strMessageInfo, DialogCallBack dialogCallBack, boolean isLookVideo, String from) {

        mDialogCallBack = dialogCallBack;
        Intent intent = new Intent(context, AdDialogActivity.class);
        if (ChannelConfig.isPrimaryChannel() && from.equals("fromPlugin")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("json", json);
        intent.putExtra("strMessageInfo", strMessageInfo);
        intent.putExtra("isLookVideo", isLookVideo);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Starts the reward-only dialog. With no json extra, bindData takes the reward-button path
     * using level and btnStatus. This overload leaves mDialogCallBack as it was and adds
     * FLAG_ACTIVITY_NEW_TASK for the primary channel whatever from is.
     */
    public static void startAdDialogActivity(Context context, String strMessageInfo, boolean isLookVideo, String from, int level, int btnStatus) {
        Intent intent = new Intent(context, AdDialogActivity.class);
        if (ChannelConfig.isPrimaryChannel()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("strMessageInfo", strMessageInfo);
        intent.putExtra("isLookVideo", isLookVideo);
        intent.putExtra("from", from);
        intent.putExtra("btnStu", btnStatus);
        intent.putExtra("level", level);
        context.startActivity(intent);
    }

    /**
     * Callback type held in mDialogCallBack; its one method receives a params string.
     */
    public interface DialogCallBack {
        void onCallback(String params);
    }
}
