/*
 * Abstract base activity that keeps the window in immersive full-screen mode, reads the caller's
 * source tag and extra info from the launching intent, and reports page analytics. onCreate
 * captures the page id and parameters from subclass hooks; onResume sends an enter event and
 * onPause a leave event with the elapsed milliseconds, both only when the page id is non-empty,
 * and onPause then flushes StatTracker. The static setFrom writes the source tag and a JSON array
 * of one-key objects into an intent, and getExtraInfo turns that array back into a map. It also
 * routes results for its own phone-state request code to the annotated handlers.
 */
package c.l.e.base;

import app.core.StatTracker;
import app.core.Analytics;
import app.core.PermissionDialogs;
import app.core.ActivityTracker;
import app.core.StatusBarUtil;
import app.core.PermissionRequest;
import app.core.PermissionReporter;
import app.core.PermissionRationale;
import app.core.PermissionGranted;
import app.core.PermissionNeverAsk;
import app.core.Logger;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import c.l.e.GameApplication;

import com.melneza.retrofithttp.CookieUtils;
import com.game.trmoney.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppBoxBaseActivity extends AppCompatActivity {
    /**
     * Read from key_from in onCreate; null when the intent lacks the extra, since getStringExtra
     * returns null then.
     */
    public String mFrom = ""; //当前页面的来源
    public static final String key_from = "key_from";
    public static final String key_extra_info = "key_extra_info";
    /*本地点击渠道*/
    public static final String key_extra_scene_info = "local_click_from";
    public String pageId = "";
    public boolean isAdx = false;
    /**
     * Cleared at the end of onResume, so a subclass that reads it after calling super.onResume
     * always sees false.
     */
    protected boolean isFirstResume = true;
    /**
     * Raw JSON array from key_extra_info; becomes null in onCreate when the extra is absent, which
     * getExtraInfo's emptiness check tolerates.
     */
    private String extraInfo = "";  // JSON字符串
    private long resumeTime = -1;
    protected HashMap<String, String> params = null;

    /**
     * Set by enterPage; leavePage measures its duration from it, and with an empty page id neither
     * runs.
     */
    protected long startTime = 0L;

    /**
     * Static name of the most recently resumed subclass; it is not cleared on pause or destroy.
     */
    public static String currentActivityName = "";

    /**
     * Granted resets ActivityTracker, while both refusal paths mark it active and report
     * READ_PHONE_STATE with the never-ask flag; every path then initializes cookies.
     */
    @PermissionGranted(requestCode = AppBoxBaseActivity.PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void grantedPhoneStatus() {
        Logger.debug("bobge", "grantedPhoneStatus");

        ActivityTracker.getInstance().reset();
        CookieUtils.init();
    }

    @PermissionRationale(requestCode = AppBoxBaseActivity.PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void deniedPhoneStatus() {
        Logger.debug("bobge", "deniedPhoneStatus");

        ActivityTracker.getInstance().markActive();

        PermissionReporter.reportDeniedPermissions(false, new String[]{Manifest.permission.READ_PHONE_STATE});
        CookieUtils.init();
    }

    @PermissionNeverAsk(requestCode = AppBoxBaseActivity.PHONESTATUS_PERMISSION_REQUEST_CODE)
    public void neverAskPhoneStatus() {
        Logger.debug("bobge", "neverAskPhoneStatus");

        PermissionDialogs.createNeverAskDialog(this,
                getResources().getString(R.string.dialog_phone_permission_content))
                .show();
        ActivityTracker.getInstance().markActive();

        PermissionReporter.reportDeniedPermissions(true, new String[]{Manifest.permission.READ_PHONE_STATE});
        CookieUtils.init();
    }

    /**
     * Each entry becomes its own one-key object in the map's iteration order, e.g. {a=1, b=2}
     * gives [{"a":"1"},{"b":"2"}]; an empty map or a null intent writes no extra info, and a null
     * map writes only key_from.
     */
    public static void setFrom(Intent intent, String from, Map<String, String> extraInfo) {
        Logger.debug("setFrom", "from=" + from);
        if (intent != null) {
            intent.putExtra(key_from, from);
        }
        if (extraInfo != null) {
            Iterator<Map.Entry<String, String>> it = extraInfo.entrySet().iterator();
            JSONArray jsonArray = new JSONArray();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                JSONObject object = new JSONObject();
                // A failed put skips only that entry; the rest of the map is still written.
                try {
                    object.put(key, value);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonArray.length() > 0) {
                Logger.debug("AppBoxBaseActivity", "setFrom from=" + from + "   result=" + jsonArray.toString());
                if (intent != null) {
                    intent.putExtra(key_extra_info, jsonArray.toString());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomMenu();
        Logger.info("onCreate  setStatusBar start-------------");
        StatusBarUtil.setStatusBar(this, false, false);
        StatusBarUtil.setStatusBarMode(true, this);
        Logger.info("onCreate  setStatusBar end-------------");

        if (getIntent() != null) {
            extraInfo = getIntent().getStringExtra(key_extra_info);
            mFrom = getIntent().getStringExtra(key_from);
        }
        // Read after super.onCreate, so subclasses must not depend on their own fields being set
        // when getPageId or getPageParams run.
        pageId = getPageId();
        params = getPageParams();
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideBottomMenu();

        // TCAgent's page start is sent on every resume, even when pageId is empty.
        TCAgent.onPageStart(GameApplication.getHostContext(), pageId);

        currentActivityName = this.getClass().getName();

        resumeTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(pageId)) {
            enterPage();
        }
        isFirstResume = false;


    }

    private void enterPage() {
        startTime = System.currentTimeMillis();
        Logger.debug("AppBoxBaseActivity", "enterPage:" + pageId);
        // Copies the subclass parameters into a fresh map so putExtraInfo can add entries per
        // event without changing the shared params.
        HashMap<String, String> params = new HashMap<>();
        if (this.params != null) {
            params.putAll(this.params);
        }
        putExtraInfo(true, params);
        Analytics.trackPageEnter(pageId, params);
        Logger.debug("AppBoxBaseActivity enterPage params", params.toString());
    }

    private void leavePage() {
        HashMap<String, String> params = new HashMap<>();
        if (this.params != null) {
            params.putAll(this.params);
        }
        putExtraInfo(false, params);
        // Milliseconds since the last enterPage, e.g. entered at 10000 and paused at 13500 gives
        // 3500, sent as the string "3500".
        long duration = (System.currentTimeMillis() - startTime);
        Logger.debug("AppBoxBaseActivity", "leavePage:" + pageId + "===duration==" + duration+ "======key_extra_scene_info===" + params.get(key_extra_scene_info));

        params.put("duration", String.valueOf(duration));
        Analytics.trackPageLeave(pageId, params);
        Logger.debug("AppBoxBaseActivity leavePage params", params.toString());

    }

    protected abstract String getPageId();

    /**
     * Default null; enterPage and leavePage then send only what putExtraInfo adds.
     */
    protected HashMap<String, String> getPageParams() {
        return null;
    }

    /**
     * Empty hook called before each enter and leave event; the flag tells which, and overrides add
     * to that event's copy.
     */
    public void putExtraInfo(boolean enterPage, HashMap<String, String> params) {

    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!TextUtils.isEmpty(pageId)) {
            leavePage();
        }
        TCAgent.onPageEnd(GameApplication.getHostContext(), pageId);

        // Flushed on every pause, after the leave event has been handed to Analytics.
        StatTracker.flush();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /**
     * Every key of every array element goes into one map, later duplicates overwriting earlier
     * ones; a malformed string or a non-object element stops parsing with the entries read so far,
     * and a non-empty mFrom adds the key from.
     */
    public Map<String, String> getExtraInfo() {
        Map<String, String> extraInfoMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                JSONArray jsonArray = new JSONArray(extraInfo);
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = jsonObject.optString(key);
                        Logger.debug("AppBoxBaseActivity", "getExtraInfo key=" + key + "   value=" + value);
                        extraInfoMap.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(mFrom)) {
            extraInfoMap.put("from", mFrom);
        }
        return extraInfoMap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this class's code is forwarded, so other request codes are left to subclass
        // overrides.
        if (requestCode == PHONESTATUS_PERMISSION_REQUEST_CODE) {
            PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    protected void hideBottomMenu() {
        // API 12–18 hide the navigation bar, while API 19+ use sticky immersive full screen.
        // Called again in onResume because the system may clear the flags.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Request code 4113 matched by the three annotated phone-state handlers and by
     * onRequestPermissionsResult; it must differ from subclass codes such as WelcomeActivity's
     * 110.
     */
    public static final int PHONESTATUS_PERMISSION_REQUEST_CODE = 0x1011;


}
