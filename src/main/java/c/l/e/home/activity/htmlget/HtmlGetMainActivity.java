package c.l.e.home.activity.htmlget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.trmoney.R;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import app.core.Logger;
import okhttp3.HttpUrl;

/**
 * Web page source viewer: fetches the page at the entered URL and shows its source.
 */
public class HtmlGetMainActivity extends AppCompatActivity {
    private static final String TAG = "HtmlGet";

    private EditText urlEt;
    private TextView sourceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_get);
        urlEt = (EditText) findViewById(R.id.html_url_et);
        sourceTv = (TextView) findViewById(R.id.html_source_tv);
        findViewById(R.id.html_get_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEt.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(HtmlGetMainActivity.this, "请输入网址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A URL without a scheme is treated as http
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                if (HttpUrl.parse(url) == null) {
                    Toast.makeText(HtmlGetMainActivity.this, "网址格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                fetch(url);
            }
        });
    }

    private void fetch(String url) {
        // This placeholder stays until a callback replaces it. The whole body is then put into the
        // TextView with no size limit.
        sourceTv.setText("获取中…");
        RetrofitHttpManager.get(url).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String html) {
                sourceTv.setText(html);
            }

            @Override
            public void onError(ApiException e) {
                Logger.debug(TAG, "get html error " + e.getMessage());
                sourceTv.setText("获取失败：" + e.getMessage());
            }
        });
    }
}
