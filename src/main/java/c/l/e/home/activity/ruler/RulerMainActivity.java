package c.l.e.home.activity.ruler;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.game.trmoney.R;

/**
 * Ruler: shows, full screen, a ruler drawn according to the screen density.
 */
public class RulerMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only sets the layout; this activity keeps no state of its own.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruler);
    }
}
