package c.l.e.home.activity.radix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.game.trmoney.R;

/**
 * Radix conversion: shows a number in the chosen radix (2/8/10/16) converted into all four radixes.
 */
public class RadixMainActivity extends AppCompatActivity {
    private EditText inputEt;
    private RadioGroup fromGroup;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radix);
        inputEt = (EditText) findViewById(R.id.radix_input_et);
        fromGroup = (RadioGroup) findViewById(R.id.radix_from_group);
        resultTv = (TextView) findViewById(R.id.radix_result_tv);
        findViewById(R.id.radix_convert_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = fromGroup.getCheckedRadioButtonId();
                // When no button is checked, radix 10 is used.
                int radix = checked == R.id.radix_from_2 ? 2 : checked == R.id.radix_from_8 ? 8
                        : checked == R.id.radix_from_16 ? 16 : 10;
                long value;
                try {
                    // A leading minus is accepted. Input outside the long range also throws and
                    // shows the toast. Example: ff in radix 16 gives 255, 11111111 and 377.
                    value = Long.parseLong(inputEt.getText().toString().trim(), radix);
                } catch (NumberFormatException e) {
                    Toast.makeText(RadixMainActivity.this, "请输入正确的" + radix + "进制数", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Negative values print as a minus sign plus the magnitude, not two's complement:
                // -5 shows as -101 in binary.
                resultTv.setText("二进制：" + Long.toString(value, 2)
                        + "\n八进制：" + Long.toString(value, 8)
                        + "\n十进制：" + value
                        + "\n十六进制：" + Long.toString(value, 16).toUpperCase());
            }
        });
    }
}
