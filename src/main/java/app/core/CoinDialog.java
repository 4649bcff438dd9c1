package app.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.e.home.HomeActivity;

import com.game.trmoney.R;

/**
 * The dialog shown when coins are full: "去提现" switches to the "我的" page of the home screen, and
 * "稍后再说" closes it.
 */
public class CoinDialog extends Dialog {

    public CoinDialog(final Context context) {
        super(context, R.style.BaseDialog);
        // 16 dp is converted with the context's density and used as padding on all four sides.
        int pad = AppStatus.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText("金币已满，快去提现吧！");
        message.setTextColor(Color.parseColor("#333333"));
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        Button go = new Button(context);
        go.setText("去提现");
        go.setTextColor(Color.WHITE);
        go.setBackgroundResource(R.drawable.btn_dialog);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a HomeActivity host can switch pages. From any other context, the button
                // only dismisses the dialog.
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).setGoPage("jump_home_my_from_x5");
                }
                dismiss();
            }
        });
        root.addView(go);
        Button later = new Button(context);
        later.setText("稍后再说");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(later);
        // The views are built in code, so no layout resource defines this dialog.
        setContentView(root);
    }
}
