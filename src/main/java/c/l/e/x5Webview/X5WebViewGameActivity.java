/*
 * Hosts a web page in an embedded WebView and exposes a bridge object named JSObj to its scripts.
 * startWebViewActivity picks a landscape, portrait or default activity from a screenDirection URL
 * parameter. onCreate reads the extras, builds the views, configures the WebView and posts
 * reloadTask after a delay, so the page loads only once the view tree exists. The bridge reports
 * load progress through onRefreshProgressState, which drives the progress bar and removes the
 * loading overlay at 100. Each permission outcome tries one location fix that is stored in
 * preferences, and a local wx_login broadcast passes a code into the page.
 */
package c.l.e.x5Webview;

import app.core.ConfigLoader;
import app.core.ImageLoader;
import app.core.LocationTracker;
import app.core.LocationUpdateListener;
import app.core.Logger;
import app.core.NetworkUtils;
import app.core.PermissionDialogs;
import app.core.PermissionGranted;
import app.core.PermissionNeverAsk;
import app.core.PermissionRationale;
import app.core.PermissionReporter;
import app.core.PermissionRequest;
import app.core.PermissionUtils;
import app.core.PreferenceStore;
import app.core.StringUtils;
import app.core.UrlParamParser;
import app.core.WebJsBridge;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.e.base.AppBoxBaseActivity;

import com.game.trmoney.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class X5WebViewGameActivity extends AppBoxBaseActivity implements WebJsBridge.ProgressListener, View.OnClickListener{
    /**
     * The three annotated permission callbacks name this same code, which pairs them with the
     * request made in requestPermissions.
     */
    public static final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Value "1" selects the landscape activity and "2" the portrait one; any other value, or none,
     * opens this class.
     */
    private static String screenDirectionKey = "screenDirection";

    //定位权限
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * Address that reloadTask loads. It comes from the "baseUrl" extra and is replaced by the URL
     * ConfigLoader returns when the network view is tapped.
     */
    private String baseUrl;
    /**
     * The "from" extra. The value "js" keeps the loading overlay off the screen and makes back
     * finish the activity instead of asking for a second press.
     */
    private String launchSource;

    private X5BaseWebView webView;
    private ViewGroup webViewParent;
    private View loadingView;
    private ViewGroup noDataView;
    /**
     * Takes the WebView's place when there is no network or no URL; tapping it runs the retry in
     * onClick.
     */
    private RelativeLayout networkView;
    private ImageView logoImage;


    private WebJsBridge jsBridge;
    private ProgressBar progressBar = null;


    /**
     * Built while the activity is constructed, so its posts run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Clears history before loading so back cannot return to pages from an earlier load. Both
     * onCreate and the retry in onClick post this same task.
     */
    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            Logger.d("handleMessage", baseUrl);
            webView.clearHistory();
            webView.loadUrl(baseUrl);
        }
    };

    private WxLoginReceiver wxLoginReceiver;
    /**
     * Milliseconds before the first load. The int extra "delay" replaces it, with 400 as its
     * default.
     */
    private long delay = 400;

    /**
     * Same as the three-argument form with no intent customisation.
     */
    public static void startWebViewActivity(Context context, String baseUrl) {
        startWebViewActivity(context, baseUrl, null);
    }

    public static void startWebViewActivity(Context context, String baseUrl, IntentConfigurer intentConfigurer) {
        Logger.d("X5WebViewActivity", "baseUrl=" + baseUrl);
        String screenOri = "";
        try {
            Uri uri = Uri.parse(baseUrl);
            if(baseUrl.contains("#")){
                screenOri = UrlParamParser.parse(baseUrl).get(screenDirectionKey);
            }else {
                screenOri = uri.getQueryParameter(screenDirectionKey);
            }
        } catch (Exception e) {}
        Logger.d("X5WebViewActivity", "screenOri=" + screenOri);
        Intent intent;

        // The literal goes first, so a null screenOri falls through to this class without an
        // exception.
        if("1".equals(screenOri))
            intent = new Intent(context, X5WebViewActivityForLandscape.class);
        else if ("2".equals(screenOri))
            intent = new Intent(context, X5WebViewActivityForPortrait.class);
        else
            intent = new Intent(context, X5WebViewGameActivity.class);

        // onCreate of this class reads the "baseUrl" key.
        intent.putExtra("baseUrl", baseUrl);
        intent.putExtra("url", baseUrl); // the landscape/portrait variants read "url"

        // Runs after the standard extras are set, so a caller can overwrite them or add flags
        // before the start.
        if (null != intentConfigurer) {
            intentConfigurer.configure(intent);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("setLoadProgress", "oncreate----");
        setContentView(R.layout.webview_game_layout);
        // Asked before the page loads. Every outcome of the request ends in requestLocation.
        requestPermissions();

        baseUrl = getIntent().getStringExtra("baseUrl");
        launchSource = getIntent().getStringExtra("from");
        delay = getIntent().getIntExtra("delay", 400);

        initViews();

        Logger.d("setLoadProgress", "oncreate----");
        // Needs the webView built by initViews, so it must come after it. The page reaches the
        // bridge as window.JSObj.
        jsBridge = new WebJsBridge(this, webView);
        jsBridge.setProgressListener(this);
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


        // The load is deferred by delay ms rather than run at once. onClick cancels and re-posts
        // this same task.
        handler.postDelayed(reloadTask, delay);

        // Registered through LocalBroadcastManager, so only broadcasts from inside this app
        // arrive. onDestroy unregisters it.
        wxLoginReceiver = new WxLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxLoginReceiver, filter);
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
        Logger.d("X5WebViewActivity", "webviewLoadJs js=" + js);
        if (webView != null) {
            String tryJs = WebJsBridge.wrapJsInTryCatch(js);
            Logger.d("X5WebViewActivity", "webviewLoadJs tryJs js=" + js);
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(tryJs, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        String responseJson = (String) o;
                        logResponse(responseJson);
                    }

                    public void logResponse(String responseJson) {
                        Logger.d("X5WebViewActivity", "webviewLoadJs responseJson =" + responseJson);
                    }
                });
            } else {
                webView.loadUrl(tryJs);
            }
        }
    }
    /**
     * The result arrives in one of the three annotated methods below, matched by
     * BASIC_PERMISSION_REQUEST_CODE.
     */
    private void requestPermissions() {
        PermissionRequest
                .from(this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .setPermissions(permissions)
                .request();
    }

    /**
     * Shows the never-ask dialog and still tries for a location, since either location permission
     * may have been granted. Reports the whole permission array with the flag true.
     */
    @PermissionNeverAsk(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void onPermissionNeverAskAgain() {
        Logger.d("bobge", "OnMPermissionNeverAskAgain");
        Dialog dialog = PermissionDialogs.createNeverAskDialog(X5WebViewGameActivity.this, getResources().getString(R.string.dialog_permission_main_content));
        dialog.show();
        requestLocation();
        PermissionReporter.reportDeniedPermissions(true, permissions);
    }

    /**
     * Same as the never-ask case but with no dialog and the reporting flag false.
     */
    @PermissionRationale(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void onPermissionDenied() {
        Logger.d("bobge", "OnMPermissionDenied");
        requestLocation();
        PermissionReporter.reportDeniedPermissions(false, permissions);
    }

    @PermissionGranted(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void onPermissionGranted() {
        Logger.d("bobge", "requestLocationFailed OnMPermissionNeverAskAgain");
        requestLocation();
    }


    /**
     * 尝试获取地理位置
     */
    private void requestLocation() {
        // Returns quietly while either location permission is denied. Otherwise it asks for a
        // single update and stores a usable fix in the "file_user_data" preferences as strings.
        // Failures to start are only logged.
        Logger.d("SmartLocation", "requestLocation");
        List<String> permissions = PermissionUtils.getDeniedPermissions(X5WebViewGameActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissions.size() > 0) {
            return;//静默处理
        }

        try {
            LocationTracker.with(X5WebViewGameActivity.this).location().single()
                    .start(new LocationUpdateListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            Logger.d("SmartLocation", "onLocationUpdated location=" + location);
                            if (location != null) {
                                double mLatitude = location.getLatitude();
                                double mLongitude = location.getLongitude();
                                double mAccuracy = location.getAccuracy();
                                double mGeotime = location.getTime();

                                // A fix with latitude or longitude exactly 0 is not stored, so
                                // earlier saved values are kept.
                                if (mLatitude != 0 && mLongitude != 0) {
                                    Logger.d("SmartLocation", "onLocationUpdated mLatitude=" + mLatitude + "   mLongitude=" + mLongitude + "mAccuracy=" + mAccuracy + "mGeotime=" + mGeotime);
                                    PreferenceStore.putString("file_user_data", "location_latitude", mLatitude + "");
                                    PreferenceStore.putString("file_user_data", "location_longitude", mLongitude + "");
                                    PreferenceStore.putString("file_user_data", "location_accuracy", mAccuracy + "");
                                    PreferenceStore.putString("file_user_data", "location_time", mGeotime + "");
                                }

                            }
                            // Stops location and geofencing after the first callback, whether or
                            // not a usable fix arrived.
                            try {
                                LocationTracker.with(X5WebViewGameActivity.this).location().stop();
                                LocationTracker.with(X5WebViewGameActivity.this).geofencing().stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.d("SmartLocation", "requestLocation error:" + e.getMessage());
        }
    }

    /**
     * Shows the page and loading view only when the network is up and baseUrl is non-empty. In
     * every other case the network view replaces them.
     */
    private void refreshViewState() {
        if (NetworkUtils.isNetworkAvailable(this) && !StringUtils.isEmpty(baseUrl)) {
            networkView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            webViewParent.setVisibility(View.VISIBLE);
        } else {
            networkView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            webViewParent.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the WebView in code, adds it full size to web_view_parent, and stacks the loading
     * overlay on top of it unless launched from "js".
     */
    private void initViews() {
        //noDataView
        noDataView = (ViewGroup) findViewById(R.id.no_data_view);
        networkView = (RelativeLayout) findViewById(R.id.network_view);
        networkView.setOnClickListener(this);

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

        // Inflated without a parent so setLoadProgress can later add or remove it from
        // webViewParent.
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
        logoImage = (ImageView) loadingView.findViewById(R.id.img_load_logo);
        // A configured logo URL is loaded into the overlay, with the bundled loading_logo as
        // placeholder; otherwise the layout's own image stays.
        if (StringUtils.isNotEmpty(ConfigLoader.imageUrl)) {
            ImageLoader.load(logoImage, ConfigLoader.imageUrl, R.mipmap.loading_logo);
        }


        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
        progressBar.setMax(100);

        Drawable drawable = getResources().getDrawable(R.drawable.webview_progressbar_color);
        progressBar.setProgressDrawable(drawable);
        // Starts the bar at 0 and makes the overlay visible before any bridge progress arrives.
        setLoadProgress(0);

        if (!"js".equals(launchSource))
            webViewParent.addView(loadingView);
    }


    /**
     * Takes a value from 0 to 100. Each call updates the bar and keeps the overlay visible, and
     * only exactly 100 removes it. For example, 40 then 100 leaves the page uncovered; 99 leaves
     * the overlay in place.
     */
    public void setLoadProgress(int progressValue) {
        progressBar.setProgress(progressValue);
        loadingView.setVisibility(View.VISIBLE);

        if (progressValue == 100) {
            webViewParent.setVisibility(View.VISIBLE);
            webViewParent.removeView(loadingView);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry path: reloads the config. A non-empty URL resets progress, replaces baseUrl,
        // refreshes the views, drops everything pending on handler and posts reloadTask again. An
        // empty URL only refreshes the views.
        if (v.getId() == R.id.network_view) {
            ConfigLoader.load(new ConfigLoader.ConfigCallback() {
                @Override
                public void onConfigLoaded(String url) {
                    if (StringUtils.isNotEmpty(url)) {
                        setLoadProgress(0);
                        baseUrl = url;
                        refreshViewState();
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(reloadTask, delay);
                    } else {
                        refreshViewState();
                    }
                }
            });
        }
    }


    /**
     * Time of the back press that showed the exit toast. A second press within 1500 ms of it
     * leaves to the home screen.
     */
    long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        Logger.d("handleMessage", this.baseUrl + "   \n" + ConfigLoader.gameUrl);
        // On the configured game URL, back skips WebView history and uses the double-press rule.
        // Presses at 0 and 1200 ms go home; presses at 0 and 2000 ms show the toast again and
        // restart the 1500 ms window.
        if (baseUrl.equals(ConfigLoader.gameUrl)) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime <= 1500L) {
                try {
                    // A home intent sends the task to the background without finishing. Only if
                    // starting it throws does the activity finish and the process exit.
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                } catch (Exception e) {
                    finish();
                    System.exit(0);
                }
            } else {
                Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
            return;
        }

        // On other pages, WebView history is walked back first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no history left, a screen launched from "js" just closes, and any other screen
            // uses the double-press rule.
            if ("js".equals(launchSource)) {
                finish();
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime <= 1500L) {
                    try {
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setAction(Intent.ACTION_MAIN);
                        startActivity(intent);
                    } catch (Exception e) {
                        finish();
                        System.exit(0);
                    }
                } else {
                    Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxLoginReceiver);
    }


    /**
     * Called by WebJsBridge through the ProgressListener set in onCreate.
     */
    @Override
    public void onRefreshProgressState(int progress) {
        setLoadProgress(progress);
    }


    @Override
    protected String getPageId() {
        return "p_webview";
    }

    /**
     * For a wx_login broadcast with a non-empty "code" extra, calls window.getWXCode in the page.
     * With the escaping below, a code of a'b is passed as 'a\'b'.
     */
    class WxLoginReceiver extends BroadcastReceiver {
        private WxLoginReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("wx_login".equals(action)) {
                if (jsBridge != null) {
                    String code = intent.getStringExtra("code");
                    // escape the code so it stays inside the JS string literal
                    if (StringUtils.isNotEmpty(code))
                        evaluateJs("window.getWXCode('" + code.replace("\\", "\\\\").replace("'", "\\'") + "')");
                }
            }
        }
    }

    /**
     * Lets a caller add extras or flags to the intent just before it is started.
     */
    public interface IntentConfigurer {
        void configure(Intent intent);
    }
}
