package app.core;

import android.widget.Toast;

import c.l.e.GameApplication;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONObject;

/**
 * Claims a red packet reward: type is the small red packet's position (0-9), and 9 for the red
 * packet rain. On success the reward text (HTML) is handed to the callback; when the backend refuses
 * (not yet time, etc.) or the request fails, it only shows a toast and does not call back.
 */
public class RedPacketRequests {
    private static final String URL = "http://api.example/top_navigation/open_red_packet?type=";

    public interface RewardCallback {
        void onResult(String json);
    }

    public static void requestRedPacketReward(int type, final RewardCallback callback) {
        RetrofitHttpManager.get(URL + type).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject root = StreamUtils.parseJson(result);
                // Success needs code 1 and a data object. A null parse result shows a fixed
                // parse-error toast, and otherwise the server's message is shown.
                if (root != null && root.optInt("code") == 1 && root.optJSONObject("data") != null) {
                    // A missing strMessageInfo gives the callback an empty string, not null.
                    callback.onResult(root.optJSONObject("data").optString("strMessageInfo"));
                } else {
                    ToastUtils.makeText(GameApplication.getHostContext(), root == null ? "数据解析错误" : root.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiException e) {
                // On failure only a toast is shown and the callback is never invoked, so callers
                // must not wait on it.
                ToastUtils.makeText(GameApplication.getHostContext(), "数据请求失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
