package c.l.e.home.activity.chooseproblem;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.trmoney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Indecision helper: picks one at random from the entered options (separated by newlines, commas or
 * spaces).
 */
public class ChooseProblemMainActivity extends AppCompatActivity {
    private final Random random = new Random();
    private EditText optionsEt;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_problem);
        optionsEt = (EditText) findViewById(R.id.choose_options_et);
        resultTv = (TextView) findViewById(R.id.choose_result_tv);
        findViewById(R.id.choose_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> options = new ArrayList<>();
                // Splits on runs of whitespace, ASCII commas, full-width commas and enumeration
                // commas. A leading separator yields an empty first piece, which is dropped below.
                for (String option : optionsEt.getText().toString().split("[\\s,，、]+")) {
                    if (!option.isEmpty()) {
                        options.add(option);
                    }
                }
                if (options.size() < 2) {
                    Toast.makeText(ChooseProblemMainActivity.this, "请至少输入两个选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pick is uniform over entries, so a repeated option counts once per
                // occurrence and is picked more often.
                resultTv.setText("就选：" + options.get(random.nextInt(options.size())));
            }
        });
    }
}
