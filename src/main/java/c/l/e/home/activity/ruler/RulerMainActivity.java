package c.l.e.home.activity.ruler;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.game.trmoney.R;

/**
 * 直尺：整屏显示一把按屏幕密度画的尺子。
 */
public class RulerMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruler);
    }
}
