package c.l.e.home.activity.weather;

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

import org.json.JSONObject;

import java.net.URLEncoder;

import app.core.Logger;
import app.core.PreferenceStore;

/**
 * Weather: on opening it queries by the location saved by the splash screen; a city can also be
 * typed in to query.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "Weather";
    private static final String WEATHER_URL = "http://weather.example/weather";

    private EditText cityEt;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        cityEt = (EditText) findViewById(R.id.weather_city_et);
        resultTv = (TextView) findViewById(R.id.weather_result_tv);
        findViewById(R.id.weather_query_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it gets the prompt
                // instead of a query.
                String city = cityEt.getText().toString().trim();
                if (TextUtils.isEmpty(city)) {
                    Toast.makeText(MainActivity.this, "请输入城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The city is encoded as UTF-8 so spaces and non-ASCII names survive in the
                    // query string. If encoding throws, nothing is queried and only a log line is
                    // written.
                    query("?city=" + URLEncoder.encode(city, "UTF-8"));
                } catch (Exception e) {
                    Logger.debug(TAG, "encode city failed " + e);
                }
            }
        });
        // A query by position needs both coordinates; if either is empty the user is asked to type
        // a city. The stored values are appended as they are.
        String lat = PreferenceStore.getString("file_user_data", "location_latitude", "");
        String lon = PreferenceStore.getString("file_user_data", "location_longitude", "");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            query("?lat=" + lat + "&lon=" + lon);
        } else {
            resultTv.setText("未获取到位置，请输入城市");
        }
    }

    /**
     * params must begin with "?" because it is appended straight to WEATHER_URL. Whichever
     * callback runs last decides the text shown.
     */
    private void query(String params) {
        resultTv.setText("查询中…");
        RetrofitHttpManager.get(WEATHER_URL + params).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Non-JSON input, a missing city, weather or temp, or a temp that can't be
                    // read as an int all fall into the catch.
                    JSONObject json = new JSONObject(response);
                    resultTv.setText(json.getString("city") + "  " + json.getString("weather") + "  "
                            + json.getInt("temp") + "℃");
                } catch (Exception e) {
                    resultTv.setText("天气数据有误");
                }
            }

            @Override
            public void onError(ApiException e) {
                Logger.debug(TAG, "weather error " + e.getMessage());
                // Only code 404 means the city is unknown; every other failure gets the generic
                // retry text.
                resultTv.setText(e.getCode() == 404 ? "未找到该城市" : "查询失败，请稍后再试");
            }
        });
    }
}
