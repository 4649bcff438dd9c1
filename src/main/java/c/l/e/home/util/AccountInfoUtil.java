package c.l.e.home.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.core.JsonParser;
import app.core.Logger;

import c.l.e.GameApplication;
import c.l.e.entry.AccountInfo;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

/**
 * Account info: getAccountInfo fetches it from the backend and caches it, and on success sends the
 * local broadcast action_refresh_user_info_state so that each page refreshes; the getters read the
 * data of the last successful fetch (0/false until one has been fetched).
 */
public class AccountInfoUtil {
    private static final String TAG = "AccountInfoUtil";
    private static final String URL = "http://api.example/top_navigation/get_account_info";
    private static AccountInfoUtil instance;
    /**
     * This starts as an empty DataBean so the getters never see null before the first fetch. A
     * fetch replaces the whole object and never mutates it.
     */
    private AccountInfo.DataBean data = new AccountInfo.DataBean();

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AccountInfoUtil instance() {
        if (instance == null) {
            instance = new AccountInfoUtil();
        }
        return instance;
    }

    public void getAccountInfo() {
        RetrofitHttpManager.get(URL).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                AccountInfo info = new JsonParser().fromJson(result, AccountInfo.class);
                // Only code 1 with a data object is accepted. Anything else keeps the previous
                // data and sends no broadcast, so pages keep showing the old values.
                if (info == null || info.getCode() != 1 || info.getData() == null) {
                    Logger.log(TAG, "getAccountInfo bad answer " + result);
                    return;
                }
                // Data is swapped before the broadcast, so receivers read the new values.
                data = info.getData();
                LocalBroadcastManager.getInstance(GameApplication.getHostContext())
                        .sendBroadcast(new Intent("action_refresh_user_info_state"));
            }

            @Override
            public void onError(ApiException e) {
                // A failed request leaves the cached data unchanged and sends no broadcast.
                Logger.log(TAG, "getAccountInfo onError " + e.getMessage());
            }
        });
    }

    public AccountInfo.DataBean getData() {
        return data;
    }

    public int getCoin_balance() {
        return data.getCoin_balance();
    }

    public int getMax_coin() {
        return data.getMax_coin();
    }

    public int getFrist_login() {
        return data.getFrist_login();
    }

    public int getNew_toast_time() {
        return data.getNew_toast_time();
    }

    public int getNew_space() {
        return data.getNew_space();
    }

    public boolean isShow_joy_popu() {
        return data.isShow_joy_popu();
    }

    public boolean isShow_task_popu() {
        return data.isShow_task_popu();
    }

    public boolean isShow_me_popu() {
        return data.isShow_me_popu();
    }
}
