/*
 * A demo screen with one view whose click sends a GET request for wx/home/index through
 * RetrofitHttpManager. On success the response, delivered as Object, is cast to String, shown with
 * a fixed "request succeeded" toast and logged. On error, only the ApiException message is logged.
 */
package c.l.e;

import app.core.Logger;
import app.core.ToastUtils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.game.trmoney.R;

public class NetDemoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_demo);
        findViewById(R.id.tv_get_request).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RetrofitHttpManager.get("wx/home/index")
                        .execute(new SimpleCallBack() {
                            @Override
                            public void onSuccess(Object response) {
                                showSuccess((String) response);
                            }

                            @Override
                            public void onError(ApiException e) {
                                Logger.log("rsmith","error:"+e.getMessage());
                            }

                            // Declared inside the anonymous callback, so only onSuccess can reach
                            // it.
                            public void showSuccess(String response){
                                ToastUtils.show(NetDemoActivity.this,"请求成功",0);
                                Logger.log("rsmith","response:"+response);
                            }
                        });
            }
        });
    }
}
