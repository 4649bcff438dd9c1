package c.l.e.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.AppStatus;

import c.l.e.AdDialogActivity;
import c.l.e.entry.AdDialogData;

import com.game.trmoney.R;

import java.util.List;

/**
 * Button area of the reward dialog: a JSON dialog builds its buttons from pBtnsInfo, and a click
 * hands the button's parameter to AdDialogActivity.mDialogCallBack and closes the dialog; a plain
 * reward dialog has just one "知道了" button.
 */
public class BtnsView extends LinearLayout {

    public BtnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Only the "知道了" button is added, and the parameters other than activity are not read here. A
     * click only closes the activity and calls nothing back.
     */
    public void addRewardButtons(boolean isLookVideo, final Activity activity, String from, int level, int btnStatus) {
        addButton("知道了", new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * A null or empty list adds nothing. Buttons are appended after any already present.
     */
    public void addButtons(List<AdDialogData.PBtnsInfoBean> btns, final Activity activity, String from) {
        if (btns == null) {
            return;
        }
        for (final AdDialogData.PBtnsInfoBean btn : btns) {
            addButton(btn.getStrBtnText(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static callback is read at click time, so it may be set or cleared after
                    // the buttons are built. It runs before the activity finishes.
                    if (AdDialogActivity.mDialogCallBack != null) {
                        AdDialogActivity.mDialogCallBack.onCallback(btn.getStrBtnParams());
                    }
                    activity.finish();
                }
            });
        }
    }

    private void addButton(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.btn_dialog);
        button.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // An 8dp top margin separates the stacked buttons.
        params.topMargin = AppStatus.dpToPx(getContext(), 8);
        addView(button, params);
    }
}
