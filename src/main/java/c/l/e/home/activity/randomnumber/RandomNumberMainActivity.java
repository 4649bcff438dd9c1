package c.l.e.home.activity.randomnumber;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.trmoney.R;

import java.util.Random;

/**
 * Random number generator: picks an integer between the entered minimum and maximum,
 * both inclusive.
 */
public class RandomNumberMainActivity extends AppCompatActivity {
    private final Random random = new Random();
    private EditText minEt;
    private EditText maxEt;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_number);
        minEt = (EditText) findViewById(R.id.random_min_et);
        maxEt = (EditText) findViewById(R.id.random_max_et);
        resultTv = (TextView) findViewById(R.id.random_result_tv);
        findViewById(R.id.random_generate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long min;
                long max;
                try {
                    // Parsed as int but held as long, so max - min + 1 cannot overflow: min
                    // -2147483648 and max 2147483647 give a range of 4294967296.
                    min = Integer.parseInt(minEt.getText().toString().trim());
                    max = Integer.parseInt(maxEt.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(RandomNumberMainActivity.this, "请输入最小值和最大值（整数）", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (min > max) {
                    Toast.makeText(RandomNumberMainActivity.this, "最小值不能大于最大值", Toast.LENGTH_SHORT).show();
                    return;
                }
                // nextDouble is in [0, 1), so the offset runs from 0 to range-1 and value never
                // exceeds max: min 1 and max 6 give 1 to 6.
                long value = min + (long) (random.nextDouble() * (max - min + 1));
                resultTv.setText(String.valueOf(value));
            }
        });
    }
}
