/*
 * Shows a web page under a title bar with a back button, using the same WebView settings and JSObj
 * bridge as the game screen but without a progress overlay, permission requests or double-press
 * exit. startWebViewActivity puts the URL and title into the intent. onCreate reads them, builds
 * the views, configures the WebView and posts reloadTask after 100 ms. The back key and the back
 * button both finish the activity, and onDestroy cancels the pending load before destroying the
 * WebView.
 */
package c.l.e.x5Webview;

import app.core.Logger;
import app.core.UrlParamParser;
import app.core.WebJsBridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.l.e.base.AppBoxBaseActivity;

import com.game.trmoney.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebViewSimpleActivity extends AppBoxBaseActivity {
    private static String screenDirectionKey = "screenDirection";


    private String baseUrl;
    private String title;
    private TextView titleView;

    private X5BaseWebView webView;
    private ViewGroup webViewParent;
    private WebJsBridge jsBridge;


    private Handler handler = new Handler();

    /**
     * Clears history and loads baseUrl. It is posted once from onCreate and cancelled in
     * onDestroy.
     */
    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            Logger.d("handleMessage", baseUrl);
            webView.clearHistory();
            webView.loadUrl(baseUrl);
        }
    };




    /**
     * No intent customisation and a null title, which leaves the title bar text empty.
     */
    public static void startWebViewActivity(Context context, String baseUrl) {
        startWebViewActivity(context, baseUrl, null, null);
    }

    public static void startWebViewActivity(Context context, String baseUrl, IntentConfigurer intentConfigurer, String title) {
        Logger.d("X5WebViewSimpleActivity", "baseUrl=" + baseUrl);
        String screenOri = "";
        try {
            Uri uri = Uri.parse(baseUrl);
            if(baseUrl.contains("#")){
                screenOri = UrlParamParser.parse(baseUrl).get(screenDirectionKey);
            }else {
                screenOri = uri.getQueryParameter(screenDirectionKey);
            }
        } catch (Exception e) {}
        Logger.d("X5WebViewSimpleActivity", "screenOri=" + screenOri);
        Intent intent;


        // The target is this class whatever screenDirection holds; the parsed value is only
        // logged.
        intent = new Intent(context, X5WebViewSimpleActivity.class);

        intent.putExtra("baseUrl", baseUrl);
        intent.putExtra("title", title);

        // Runs after the standard extras are set, so a caller can overwrite them.
        if (null != intentConfigurer) {
            intentConfigurer.configure(intent);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("setLoadProgress", "oncreate----");
        setContentView(R.layout.activity_webview);

        baseUrl = getIntent().getStringExtra("baseUrl");
        title = getIntent().getStringExtra("title");
        initViews();

        Logger.d("setLoadProgress", "oncreate----");
        // No progress listener is set here, because this screen has no progress bar.
        jsBridge = new WebJsBridge(this, webView);
        webView.addJavascriptInterface(jsBridge, "JSObj");
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setAppCacheMaxSize(Long.MAX_VALUE);

        // Cache, database and geolocation data go in private directories that getDir creates on
        // first use.
        ws.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE)
                .getPath());
        ws.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE)
                .getPath());
        ws.setGeolocationDatabasePath(this.getDir("geolocation",
                Context.MODE_PRIVATE).getPath());
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);


        // A fixed 100 ms delay lets the view tree settle before the first load.
        handler.postDelayed(reloadTask, 100);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The lifecycle event is forwarded to the page only while the bridge's resumePauseEnabled
        // flag is set; onPause below follows the same rule.
        if (jsBridge.resumePauseEnabled) {
            String js = "window.onResume()";
            evaluateJs(js);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (jsBridge.resumePauseEnabled) {
            String js = "window.onPause()";
            evaluateJs(js);
        }
    }

    /**
     * Wraps the script with WebJsBridge.wrapJsInTryCatch. On API 19 and up it runs through
     * evaluateJavascript and the returned value is logged; below that it goes through loadUrl.
     * Does nothing when webView is null.
     */
    private void evaluateJs(String js) {
        Logger.d("X5WebViewSimpleActivity", "webviewLoadJs js=" + js);
        if (webView != null) {
            String tryJs = WebJsBridge.wrapJsInTryCatch(js);
            Logger.d("X5WebViewSimpleActivity", "webviewLoadJs tryJs js=" + js);
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(tryJs, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        String responseJson = (String) o;
                        logResponse(responseJson);
                    }

                    public void logResponse(String responseJson) {
                        Logger.d("X5WebViewSimpleActivity", "webviewLoadJs responseJson =" + responseJson);
                    }
                });
            } else {
                webView.loadUrl(tryJs);
            }
        }
    }
    /**
     * Sets the title text first, then builds the WebView in code and adds it full size to
     * web_view_parent.
     */
    private void initViews() {
        titleView = (TextView)findViewById(com.game.trmoney.R.id.title);
        titleView.setText(title);
        //WebView
        webView = new X5BaseWebView(this, null);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });

        webViewParent = (ViewGroup) findViewById(R.id.web_view_parent);
        webViewParent.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));



        // The back button in the title bar closes the screen, as the back key does.
        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending load first so reloadTask cannot call loadUrl after destroy. The
        // WebView is then detached from its parent and destroyed.
        handler.removeCallbacks(reloadTask);
        webViewParent.removeView(webView);
        webView.destroy();
    }


    @Override
    protected String getPageId() {
        return "p_webview";
    }


    /**
     * Lets a caller add extras or flags to the intent just before it is started.
     */
    public interface IntentConfigurer {
        void configure(Intent intent);
    }
}
