package c.l.e.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppStatus;
import app.core.TinyRedPackManager;

import c.l.e.entry.AccountInfo;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.x5Webview.X5WebViewActivity;

import com.game.trmoney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Top bar of a page: coin balance, rotating hints, the "摇摇乐" entry and the red-packet entry (with a
 * countdown; a click pops up the small red-packet list).
 */
public class TitleView extends LinearLayout {
    protected TextView coinText;
    private final TextView hintText;
    private final TextView yaoyaoleView;
    public TextView redView;
    private String yaoyaoleUrl;
    private int countTime;
    private int hintIndex;
    protected boolean fromGamePlugin;

    /**
     * Runs on the view's handler once a second. It decrements first, then reschedules only while
     * time remains, so the last run shows the claimable text.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countTime--;
            showCountTime();
            if (countTime > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = AppStatus.dpToPx(context, 8);
        setPadding(pad, pad, pad, pad);
        // addText appends children in call order, so the bar reads coin, hint, 摇摇乐, red packet.
        // The hint's weight of 1 gives it the leftover width; the cast works because addText set
        // LinearLayout params.
        coinText = addText(0xFFE6A23C);
        hintText = addText(0xFF666666);
        ((LayoutParams) hintText.getLayoutParams()).weight = 1;
        yaoyaoleView = addText(Color.WHITE);
        yaoyaoleView.setText("摇摇乐");
        yaoyaoleView.setBackgroundResource(R.drawable.title_btn);
        yaoyaoleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openYaoyaole();
            }
        });
        redView = addText(Color.WHITE);
        redView.setBackgroundResource(R.drawable.title_btn);
        redView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedPackDialog();
            }
        });
        yaoyaoleView.setVisibility(GONE);
        redView.setVisibility(GONE);
        // countTime is 0 here, so the red entry reads "红包 可领取" until updateVisibility starts a
        // countdown.
        showCountTime();
        refreshAccountInfo();
    }

    private TextView addText(int color) {
        TextView text = new TextView(getContext());
        text.setTextColor(color);
        text.setTextSize(13);
        text.setSingleLine();
        int pad = AppStatus.dpToPx(getContext(), 6);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = pad;
        addView(text, params);
        return text;
    }

    /**
     * The "摇摇乐" and red-packet entries are hidden when their URL is empty; the red-packet countdown
     * starts from redCountTime seconds.
     */
    public void updateVisibility(String yaoyaoleUrl, String redUrl, int redCountTime) {
        this.yaoyaoleUrl = yaoyaoleUrl;
        // Only the 摇摇乐 URL is kept. redUrl only decides visibility, because a click on the red
        // entry goes to TinyRedPackManager. The countdown restarts even when the red entry is
        // hidden.
        yaoyaoleView.setVisibility(TextUtils.isEmpty(yaoyaoleUrl) ? GONE : VISIBLE);
        redView.setVisibility(TextUtils.isEmpty(redUrl) ? GONE : VISIBLE);
        startCountdown(redCountTime);
    }

    public void refreshAccountInfo() {
        AccountInfo.DataBean data = AccountInfoUtil.instance().getData();
        coinText.setText("金币 " + data.getCoin_balance());
        // A hint is set here only while the field is empty; rotation after that happens only
        // through playNextHint.
        if (TextUtils.isEmpty(hintText.getText())) {
            playNextHint();
        }
    }

    public void startCountdown(int seconds) {
        // Removing any pending tick first keeps repeated calls from running two timers that would
        // count down twice as fast.
        removeCallbacks(tick);
        countTime = seconds;
        showCountTime();
        // Zero or negative seconds show the claimable text and post nothing.
        if (countTime > 0) {
            postDelayed(tick, 1000);
        }
    }

    private void showCountTime() {
        // 90 seconds shows "红包 01:30".
        redView.setText(countTime > 0 ? String.format("红包 %02d:%02d", countTime / 60, countTime % 60) : "红包 可领取");
    }

    /**
     * Rotates among the account's hint messages.
     */
    public void playNextHint() {
        AccountInfo.DataBean data = AccountInfoUtil.instance().getData();
        List<String> hints = new ArrayList<>();
        for (String hint : new String[]{data.getJoy_hint(), data.getTask_hint(), data.getMe_hint()}) {
            if (!TextUtils.isEmpty(hint)) {
                hints.add(hint);
            }
        }
        if (!hints.isEmpty()) {
            // The index is taken modulo the current number of non-empty hints, so the rotation
            // jumps when that number changes.
            hintText.setText(hints.get(hintIndex++ % hints.size()));
        }
    }

    public void showRedPackDialog() {
        TinyRedPackManager.getInstance().requestRedPackList(getContext(), redView);
    }

    private void openYaoyaole() {
        X5WebViewActivity.startWebViewActivity(getContext(), yaoyaoleUrl, new X5WebViewActivity.IntentCallback() {
            @Override
            public void callIntent(Intent intent) {
                // fromGamePlugin is set only through TitleViewPlugin's setter, so a plain
                // TitleView never adds NEW_TASK.
                if (intent != null && fromGamePlugin) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }, "webactivity");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown once detached. Reattaching does not resume it until startCountdown
        // is called again.
        removeCallbacks(tick);
    }
}
