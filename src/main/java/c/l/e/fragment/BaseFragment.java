/*
 * Serves as the base for fragments that report page enter and leave events with a visible duration
 * and that may host a WebView. onResume and setUserVisibleHint(true) start a visit by recording
 * the time and sending an enter event. onPause and setUserVisibleHint(false) end it by sending a
 * leave event with the elapsed milliseconds, then reset the start time. Subclasses supply the page
 * id and optional extra parameters, and can react in onVisibilityChanged. If webView is set, its
 * resume, pause and destroy follow the fragment's.
 */
package c.l.e.fragment;

import app.core.Analytics;
import app.core.WebJsBridge;
import app.core.Logger;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import c.l.e.x5Webview.X5BaseWebView;

import com.tencent.smtt.sdk.ValueCallback;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment{

    protected long visibleStartTime = 0;
    public String pageId = "";
    public String pageUrl;
    public static final String TAG = BaseFragment.class.getSimpleName();
    public X5BaseWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation. A subclass returning null or an empty string turns off all
        // reporting, because every report path checks TextUtils.isEmpty(pageId); hint changes
        // arriving before onCreate also report nothing.
        pageId = getPageId();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        if(getUserVisibleHint() && !TextUtils.isEmpty(pageId)) {
            reportPageStart();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
        if(getUserVisibleHint() && !TextUtils.isEmpty(pageId)) {
            reportPageEnd();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!TextUtils.isEmpty(pageId)) {
            if(isVisibleToUser) {
                reportPageStart();
            }else{
                reportPageEnd();
            }
        }
    }

    public void onVisibilityChanged(boolean visibility, HashMap<String, String> params) {

    }

    protected HashMap<String, String> getPageParams(){
        return null;
    }

    private void reportPageStart() {
        visibleStartTime = System.currentTimeMillis();
        HashMap<String, String> param = new HashMap<>();
        if (getPageParams() != null) {
            param.putAll(getPageParams());
        }
        onVisibilityChanged(true, param);
        Analytics.trackPageEnter(pageId, param);
    }
    private void reportPageEnd() {
        // Ignores an end with no matching start. For example, onPause followed by
        // setUserVisibleHint(false) sends only one leave event, since the first end resets
        // visibleStartTime to 0.
        if (visibleStartTime == 0) return;

        HashMap<String, String> param = new HashMap<>();
        if (getPageParams() != null) {
            param.putAll(getPageParams());
        }
        onVisibilityChanged(false, param);
        // Put after onVisibilityChanged, so it replaces any duration key the callback added; a
        // start at 10000 ms and an end at 12500 ms give duration "2500".
        param.put("duration", String.valueOf(System.currentTimeMillis()-visibleStartTime));
        Analytics.trackPageLeave(pageId, param);

        visibleStartTime = 0;
    }

    protected abstract String getPageId();
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public void runJs(String jsMethod) {

        if (webView == null ) return;
        final String jsStr = WebJsBridge.wrapJsInTryCatch(jsMethod);
        Logger.debug(TAG, "webviewLoadJs tryJs js=" + jsMethod+ "   className="+this.getClass().getName());
        // API 19 and up evaluates the script and logs its result; older versions pass the wrapped
        // string to loadUrl and get no result back.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    logResponse(s);
                }

                public void logResponse(String responseJson){
                    Logger.debug(TAG, "webviewLoadJs responseJson ="+responseJson );
                }
            });
        } else {
            webView.loadUrl(jsStr);
        }
    }
}
