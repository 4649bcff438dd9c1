/*
 * Hosts a single web page in an X5 WebView inside an activity whose title bar, back buttons,
 * layout and download or app-link handling are all driven by intent extras and by query or
 * fragment parameters of the target URL. The static starter picks a landscape, portrait or default
 * activity from the URL and passes the URL as the "url" extra. parseIntent runs before
 * super.onCreate and fills the fields that onCreate, the embedded WebViewClient and the back
 * handlers later read. The JavaScript bridge exposes flags such as interceptBack and
 * resumePauseEnabled that the back, resume, pause and broadcast paths consult. Two local broadcast
 * receivers and runJavascript push events back into the page.
 */
package c.l.e.x5Webview;

import app.core.HeldResource;
import app.core.ResourceHolder;
import app.core.WebJsBridge;
import app.core.UserInfoListener;
import app.core.ChannelConfig;
import app.core.BaseWebViewClient;
import app.core.Logger;
import app.core.StringUtils;
import app.core.UrlParamParser;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.l.e.base.AppBoxBaseActivity;

import com.game.trmoney.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class X5WebViewActivity extends AppBoxBaseActivity implements UserInfoListener, WebJsBridge.ProgressListener {
    /**
     * URL parameter read by startWebViewActivity: "1" picks the landscape activity, "2" the
     * portrait one, any other value or none the default.
     */
    private static String screenDirectionKey = "screenDirection";

    private ViewGroup webViewParent;
    private ProgressBar progressBar = null;

    protected String url = null;
    /**
     * Back-navigation mode taken from the back_page URL parameter; only "1" makes the back keys
     * walk the page history. onCreate can set it to null when the parameter is absent.
     */
    private String backPage = "0";
    private String platformUrl;
    private String extraParams; //额外参数

    private String reward = "";
    private String from = "";
    private boolean isAdx;
    private String localClickFrom = "";

    private String title = "";
    private String description = "";
    private String adId = "";

    /**
     * Stays -1 unless the downloadTag extra or the sdhzinfo JSON supplies a value; -1 means the
     * http .apk check in shouldOverrideUrlLoading is off.
     */
    private int downloadTag = -1;
    /**
     * When true, non-http links are turned into intents in shouldOverrideUrlLoading instead of
     * being loaded by the WebView.
     */
    protected boolean schemeSupport = false;
    protected String packageName = "";
    protected boolean installToOutSide = false;

    private String extraInfo = "";
    private String urlPrefix;

    private UserInfoReceiver userInfoReceiver;
    private WxLoginReceiver wxLoginReceiver;

    protected X5BaseWebView webView;
    protected WebJsBridge jsObject;
    private final Handler handler = new Handler();


    //是否隐藏标题栏
    public boolean hideTitle = false;
    //是否显示返回
    public boolean showBack = false;
    private int retryCount = 0;
    /**
     * Most recent URL the WebView was allowed to load itself; it starts as the launch URL and is
     * updated only when shouldOverrideUrlLoading returns false.
     */
    private String lastUrl = "";
    private String updateAccount = "0";

    private String extraSuffix = "";

    private View shareBar;
    TextView shareBtn;
    TextView shareBtn2;
    private Bitmap cachedBitmap;
    private ResourceHolder<HeldResource> resourceHolder;
    private int delayTime = 0;

    private TextView titleView;
    /**
     * Performs the deferred first load: onCreate posts message 0 after delayTime milliseconds, and
     * onDestroy removes it so a pending load cannot reach a destroyed WebView.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                webView.loadUrl(url);
            }
        }
    };

    /**
     * Builds the screen in a fixed order: parse the intent, choose a layout from hide_navigation,
     * create the WebView and attach its clients and bridge, start loading, and only then read
     * back_page, update_account and hide_title, which affect the back buttons and title bar but
     * not the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and everything below, because url, from and the download
        // settings it fills are used while the views and clients are set up.
        parseIntent(getIntent());
        Logger.debug("WebViewTag", "from==" + from);

        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is the API level as a string; any parse failure just skips
            // hardware acceleration.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVersion >= 11) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        String hideNavigation = "0";
        {
            if (hasUrlParam(uri,"hide_navigation")) {
                if (url.contains("#")) {
                    Uri uri2 = Uri.parse(uri.getEncodedFragment());
                    if (uri2 != null)
                        hideNavigation = uri2.getQueryParameter("hide_navigation");
                } else {
                    hideNavigation = uri.getQueryParameter("hide_navigation");
                }
            }
        }
        if ("1".equals(hideNavigation))
            setContentView(R.layout.layout_x5_webview_activity_top);
        else
            setContentView(R.layout.layout_x5_webview_activity);

        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);

        // The WebView is created in code and added to web_view_parent so it fills that container
        // with MATCH_PARENT in both directions.
        webView = new X5BaseWebView(this, null);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // delayTime is in milliseconds; zero or a missing extra loads at once, a positive value
        // defers the load through delayHandler.
        delayTime = getIntent().getIntExtra("delayTime", 0);
        webViewParent = (ViewGroup) findViewById(R.id.web_view_parent);
        webViewParent.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar_color));

        titleView = (TextView) findViewById(com.game.trmoney.R.id.title);
        titleView.setText("");

        ImageView backBtn = (ImageView) findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Goes back in history only when back_page is "1" and history exists;
                    // otherwise a page-requested interceptBack still gets a history step before
                    // the activity closes.
                    if (TextUtils.equals("1", backPage) && webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else if (jsObject != null && jsObject.interceptBack) {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            });
        }

        // The client is unlocked before it is attached, and the bridge is created after the
        // client, with this activity as both its user-info listener and its progress listener.
        webViewClient.setJumpLocked(false);
        webView.setWebViewClient(webViewClient);
        jsObject = new WebJsBridge(this, webView);
        jsObject.setUserInfoListener(this);
        // Page scripts reach the bridge under the global name JSObj.
        webView.addJavascriptInterface(jsObject, "JSObj");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // The bar is hidden once progress reaches 100.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                titleView.setText(receivedTitle);

                if (titleView != null) {
                    if ("我要合作".equals(receivedTitle)) {
                    }
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 gives app-private directories for the app cache, databases and
        // geolocation data.
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Registered for the whole life of the activity and unregistered in onDestroy; it forwards
        // a login code from a local broadcast to the page.
        wxLoginReceiver = new WxLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxLoginReceiver, filter);

        // A load deferred this way runs after onCreate has finished, by which time hideTitle and
        // backPage are already set.
        if (delayTime > 0) {
            delayHandler.sendEmptyMessageDelayed(0, delayTime);
        } else {
            webView.loadUrl(url);
        }

        // Exceptions are swallowed, so a missing url or uri leaves the defaults; an absent
        // parameter leaves backPage and updateAccount null.
        try {
            if(url.contains("#")){
                HashMap<String,String> map=UrlParamParser.parse(url);
                backPage=map.get("back_page");
                updateAccount=map.get("update_account");
                // hide_title=1 hides the title bar; hide_title=2 shows the floating btn_back and
                // hides the title bar further down.
                hideTitle="1".equals(map.get("hide_title"));
                showBack = "2".equals(map.get("hide_title"));
            }else{
                backPage = uri.getQueryParameter("back_page");
                updateAccount = uri.getQueryParameter("update_account");
                hideTitle = "1".equals(uri.getQueryParameter("hide_title"));
                showBack = "2".equals(uri.getQueryParameter("hide_title"));
            }
        } catch (Exception e) {
        }

        // Runs after the title bar was made visible above, so the URL parameters can still hide
        // it.
        if (hideTitle) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }

        {
            ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
            // The floating back button first lets the page take history steps when interceptBack
            // is on; when it cannot go back it asks for confirmation through showExitDialog if the
            // bridge enabled that, else it closes.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (jsObject != null) {
                        if (jsObject.interceptBack) {
                            if (webView != null && webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                if (jsObject.showBackDialogEnabled) {
                                    showExitDialog();
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            if (jsObject.showBackDialogEnabled) {
                                showExitDialog();
                            } else {
                                finish();
                            }
                        }
                    } else {
                        finish();
                    }
                }
            });
            // showBack true means hide_title was "2": the floating button replaces the whole title
            // bar.
            if (!showBack) {
                btnBack.setVisibility(View.GONE);
            }else {
                btnBack.setVisibility(View.VISIBLE);
                findViewById(R.id.title_bar).setVisibility(View.GONE);
            }

        }

        // From here on the bridge can also push progress values through onRefreshProgressState.
        jsObject.setProgressListener(this);
        // CookieSyncManager must be created before getInstance is called, so both calls stay in
        // this order.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        shareBar = findViewById(R.id.bottom_xiaosuanpan_shareBtn);
        shareBtn = (TextView)shareBar.findViewById(R.id.act_home_mian_share_btn);
        shareBtn2 = (TextView)shareBar.findViewById(R.id.act_home_mian_share_btn2);
    }

    /**
     * Confirmation shown before leaving: title and message come from the bridge as HTML when
     * non-empty, otherwise the layout's own text stays; btn_close only dismisses, btn_ok dismisses
     * and finishes.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.BaseDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_game, null);

        final TextView tvTitle = view.findViewById(R.id.tv_title);
        final TextView tvMsg = view.findViewById(R.id.tv_msg);
        if (jsObject != null) {
            if (StringUtils.isNotEmpty(jsObject.backDialogMessage)) {
                tvMsg.setText(Html.fromHtml(jsObject.backDialogMessage));
            }
            if (StringUtils.isNotEmpty(jsObject.backDialogTitle)) {
                tvTitle.setText(Html.fromHtml(jsObject.backDialogTitle));
            }
        }

        dialog.setContentView(view);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Cancel comes before finish so the dialog is dismissed before the activity goes away.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Decides which URLs the WebView loads itself: returning true keeps the WebView from loading
     * that URL.
     */
    private BaseWebViewClient webViewClient = new BaseWebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            StringUtils.isEqual("adx", from);
            boolean isDownload = downloadTag != -1 && url != null && (url.endsWith(".apk") || url.contains(".apk?"))
                    && url.startsWith("http");
            boolean handleByMyself = isDownload;
            // Only with schemeSupport do non-http links become intents; without it they return
            // false and the WebView tries to load them itself.
            if (url != null && !url.startsWith("http") && schemeSupport) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // parseUri builds a fresh intent from the link, and only the three prefixes
                    // below are started; any other scheme, and any launch failure, is silently
                    // dropped.
                    intent = Intent.parseUri(url, 0);
                    if (url.startsWith("weixin:")) {
                        intent.setPackage("com.tencent.mm");
                        startActivity(intent);
                    } else if (url.startsWith("mqqwpa:")) {
                        startActivity(intent);
                    } else if (url.startsWith("pinduoduo:")){
                        intent.setPackage("com.xunmeng.pinduoduo");
                        startActivity(intent);
                        // For this prefix the web page is also closed after handing off to the
                        // app.
                        finish();
                    }

                } catch (Exception e) {
                }
                // A non-http link is treated as handled whether or not an app was started, so the
                // WebView never tries to load it.
                handleByMyself = true;
            }
            // Any URL ending in .apk or containing ".apk?" is blocked from loading, whatever
            // downloadTag says.
            if (url != null && (url.endsWith(".apk") || url.contains(".apk?"))) {
                handleByMyself = true;
            }
            // lastUrl tracks only the pages the WebView actually loads.
            if (!handleByMyself) {
                lastUrl = url;
            }
            return handleByMyself;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {


            super.onPageFinished(view, url);
        }

        // Cancelling the handler rejects the certificate error, so a page with an invalid
        // certificate does not load.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    /**
     * Opens the web page, choosing the activity by the screenDirection parameter.
     *
     * @param context
     * @param targetUrl
     * @param intentCallback
     */
    public static void startWebViewActivity(Context context, String targetUrl,
                                            IntentCallback intentCallback, String from) {
        // The screenDirection value is read from the fragment's parameters when the URL contains
        // "#", otherwise from its query; a parse failure leaves it "" and the default activity is
        // used.
        Logger.debug("WebViewTag", "url=" + targetUrl);
        Uri uri;
        String screenOri = "";
        try {
            uri = Uri.parse(targetUrl);
            if(targetUrl.contains("#")){
                HashMap<String,String> map=UrlParamParser.parse(targetUrl);
                screenOri=map.get(screenDirectionKey);
            }else{
                screenOri = uri.getQueryParameter(screenDirectionKey);
            }
        } catch (Exception e) {
        }

        Logger.debug("WebViewTag", "screenOri=" + screenOri);

        Intent intent;
        if ("1".equals(screenOri)) {
            intent = new Intent(context, X5WebViewActivityForLandscape.class);
        } else if ("2".equals(screenOri)) {
            intent = new Intent(context, X5WebViewActivityForPortrait.class);
        } else {
            intent = new Intent(context, X5WebViewActivity.class);
        }

        intent.putExtra("url", targetUrl);
        // The callback runs before startActivity and may add further extras, such as downloadTag
        // or from, that parseIntent reads later.
        if (intentCallback != null) {
            intentCallback.callIntent(intent);
        }
        // NEW_TASK is added only when the primary-channel check passes and from is not
        // "webactivity"; from must be non-null whenever the first condition is true, since equals
        // is called on it.
        if (ChannelConfig.isPrimaryChannel() && !from.equals("webactivity"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private long lastLoadTime;

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * parse intent data
     *
     * @param intent
     */
    private void parseIntent(Intent intent) {
        // A null intent leaves every field at its previous value.
        if (intent != null) {
            url = intent.getStringExtra("url");
            lastUrl = url;
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
            }
            // A non-empty sdhzinfo parameter takes priority: its JSON sets the download and scheme
            // fields and url is rewritten with it emptied. Otherwise those four values come from
            // intent extras.
            if (hasUrlParam(uri,"sdhzinfo")) {
                url = handleSdhzInfo(url);
            } else {
                // These extras are read from getIntent(), not from the parameter, which is why
                // onNewIntent calls setIntent first.
                downloadTag = getIntent().getIntExtra("downloadTag", -1);
                packageName = getIntent().getStringExtra("packageName");
                schemeSupport = getIntent().getBooleanExtra("schemeSupport", false);
                installToOutSide = getIntent().getBooleanExtra("installToOutSide", false);
            }

            // uri is still the URL as it was before any sdhzinfo rewrite, so query lookups see the
            // original parameters.
            if(hasUrlParam(uri,"extra_params")){
                if(url.contains("#")){
                    extraParams=UrlParamParser.parse(url).get("extra_params");
                }else{
                    extraParams=uri.getQueryParameter("extra_params");
                }
            }

            // With "#", platform_url is read from the query inside the fragment, as
            // hide_navigation is in onCreate.
            if(hasUrlParam(uri,"platform_url")){
                if(url.contains("#")){
                    Uri uri2 = Uri.parse(uri.getEncodedFragment());
                    if (uri2!=null)
                        platformUrl=uri2.getQueryParameter("platform_url");
                }else{
                    platformUrl=uri.getQueryParameter("platform_url");
                }
                if(!TextUtils.isEmpty(platformUrl)){
                    try {
                        platformUrl = URLDecoder.decode(platformUrl);
                    } catch (Exception e) {
                    }
                }
            }

            // These fields are overwritten on every call; a missing extra sets them to null.
            reward = getIntent().getStringExtra("reward");
            from = getIntent().getStringExtra("from");
            isAdx = StringUtils.isEqual("adx",from);
            extraInfo = getIntent().getStringExtra("extraInfo");
            localClickFrom = getIntent().getStringExtra("local_click_from");
            urlPrefix = getIntent().getStringExtra("url_prefix");
            title = getIntent().getStringExtra("title");
            description = getIntent().getStringExtra("description");
            adId = getIntent().getStringExtra("ad_id");
        }
    }
    /**
     * Reports whether key has a non-empty value; a null url, a null uri or any parser error gives
     * false.
     */
    private boolean hasUrlParam(Uri uri,String key){
        try {
            String result;
            // The "#" test uses the field url, not the uri argument; with a fragment the whole URL
            // goes through UrlParamParser.
            if(url.contains("#")){
                result=UrlParamParser.parse(url).get(key);
            }else{
                result=uri.getQueryParameter(key);
            }
            Logger.debug("WebViewTag---urlContainerParam", "result----"+result);
            return !TextUtils.isEmpty(result);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the URL unchanged when it is empty or has no sdhzinfo value. Otherwise it applies
     * the JSON fields and returns the URL with sdhzinfo set to "". JSON errors leave the field
     * defaults but still rewrite the URL.
     */
    private String handleSdhzInfo(String url) {
        if (!TextUtils.isEmpty(url)) {
            Logger.debug("WebViewTag---handlerUrl 111-----", "url----" + url);
            Uri uri = Uri.parse(url);
            String sdhzInfo = "";
            // With "#" the value can come from the fragment, but the rewrite below changes only
            // the query before the fragment.
            if(url.contains("#")){
                sdhzInfo=UrlParamParser.parse(url).get("sdhzinfo");
            }else{
                sdhzInfo = uri.getQueryParameter("sdhzinfo");
            }

            if (!TextUtils.isEmpty(sdhzInfo)) {
                try {
                    // Example: {"downloadTag":1,"schemeSupport":true} sets downloadTag 1 and
                    // schemeSupport true, packageName "" and installToOutSide false.
                    JSONObject jsonObject = new JSONObject(sdhzInfo);
                    downloadTag = jsonObject.optInt("downloadTag", -1);
                    packageName = jsonObject.optString("packageName");
                    installToOutSide = jsonObject.optBoolean("installToOutSide", false);
                    schemeSupport = jsonObject.optBoolean("schemeSupport", false);
                    Logger.debug("WebViewTag---handlerUrl 222-----", "downloadTag----" + downloadTag + "   packageName=" + packageName + "   installToOutSide=" + installToOutSide + "   schemeSupport=" + schemeSupport);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                uri = replaceQueryParam(uri, "sdhzinfo", "");
                Logger.debug("WebViewTag---handlerUrl 333-----", "url----" + uri.toString());

                return uri.toString();
            }


        }

        return url;
    }

    /**
     * Rebuilds the query from scratch with the same names, putting newValue in for key; buildUpon
     * keeps scheme, path and fragment.
     */
    private Uri replaceQueryParam(Uri uri, String key, String newValue) {
        Uri.Builder uriBuilder = uri.buildUpon();
        // Clearing first prevents duplicates when every name is appended again; a name repeated in
        // the query comes back once, with its first value.
        uriBuilder.clearQuery();
        try {
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                // A key that is not in the query is not added; the URI then comes back with the
                // same names as before.
                if (name.equals(key)) {
                    uriBuilder.appendQueryParameter(name, newValue);
                } else {
                    uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
        } catch (Exception e) {

        }
        return uriBuilder.build();
    }

    /**
     * intercept back key event
     */
    @Override
    public void onBackPressed() {

        handleBack();
    }

    /**
     * Shared back logic for the system back key: it either steps back in page history or leaves
     * the activity through super.onBackPressed.
     */
    protected void handleBack() {
        // With interceptBack, history is used whenever it exists, regardless of back_page or from.
        if (jsObject != null && jsObject.interceptBack) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
                checkPlatformUrl();
            }
        } else {
            // Leaves when from contains "feed", back_page is not "1", or there is no history.
            // Example: from "feed_list" with back_page "1" and history still leaves; from "home"
            // with back_page "1" and history goes back one page.
            if ((from != null && from.contains("feed"))
                    || (!TextUtils.equals("1", backPage) || webView == null || !webView.canGoBack())) {
                super.onBackPressed();
                checkPlatformUrl();
            } else if (TextUtils.equals("1", backPage)) {
                webView.goBack();
                Integer.parseInt(Build.VERSION.SDK);
            }
        }
    }

    private void checkPlatformUrl() {
        if(!TextUtils.isEmpty(platformUrl)){

        }
    }

    /**
     * Reuses the existing WebView for a new launch; only the fields that parseIntent sets are
     * refreshed, while the layout, back_page and hide_title from onCreate keep their first values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // parseIntent 的附加参数读自 getIntent()，先换成新的 intent
        setIntent(intent);
        parseIntent(intent);
        // The new URL loads at once, even if the new intent carries a delayTime.
        webView.loadUrl(url);
    }

    /**
     * Cookies are cleared, the WebView is detached and destroyed, and then the receivers and
     * pending messages are dropped so nothing runs against the destroyed view.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            // Clearing both clients before destroy stops further callbacks into this activity.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.destroy();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxLoginReceiver);
        // Removes the pending delayed first load as well as any posted runnables.
        handler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        if (cachedBitmap != null) {
            cachedBitmap.isRecycled();
        }
        if (null != resourceHolder) {
            resourceHolder.release();
        }

        // Safe to call when no user-info receiver was registered, because
        // unRegisterUserInfoListener checks for null.
        unRegisterUserInfoListener();
    }

    /**
     * Builds the page's parameter map from target_url, local_click_from and platform_url, then
     * merges every top-level key of the extra_params JSON. Same-named JSON keys override these
     * three, e.g. {"target_url":"x","k":"v"} replaces target_url and adds k.
     */
    @Override
    protected HashMap<String, String> getPageParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("target_url", url);
        // This entry takes the from extra, not localClickFrom.
        params.put("local_click_from", from);

        params.put("platform_url", platformUrl);
        Logger.debug("WebViewTag","getParams  extra_params="+extraParams);
        // Invalid JSON is logged and skipped, so the map keeps the base entries plus any keys
        // copied before the failure.
        if(!TextUtils.isEmpty(extraParams)){
            try {
                JSONObject jsonObject = new JSONObject(extraParams);
                if(jsonObject!=null){
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String key = it.next();
                        String value = jsonObject.getString(key);
                        Logger.debug("WebViewTag","key="+key+"  value="+value);
                        params.put(key, value);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * The page is told about resume and pause only after it enabled resumePauseEnabled through the
     * bridge.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (jsObject != null && jsObject.resumePauseEnabled) {
            String js = "window.onResume()";
            runJavascript(js);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (jsObject != null && jsObject.resumePauseEnabled) {
            String js = "window.onPause()";
            runJavascript(js);
        }
    }

    /**
     * Runs a script in the page, wrapped by the bridge in a try/catch; nothing happens once
     * webView is null.
     */
    private void runJavascript(String s) {
        Logger.debug("WebViewTag", "webviewLoadJs js=" + s);
        if (webView != null) {
            String wrappedJs = WebJsBridge.wrapJsInTryCatch(s);
            Logger.debug("WebViewTag", "webviewLoadJs tryJs js=" + s);
            // On KitKat and later the wrapped script goes through evaluateJavascript and its
            // result is only logged; on older versions it is passed to loadUrl and no result comes
            // back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(wrappedJs,new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object responseJson) {
                        logResponse((String)responseJson);
                    }
                    public void logResponse(String responseJson) {
                        Logger.debug("WebViewTag", "webviewLoadJs responseJson =" + responseJson);
                    }
                });
            } else {
                webView.loadUrl(wrappedJs);
            }
        }
    }

    /**
     * Bridge-driven progress only sets the value; unlike onProgressChanged it never hides the bar.
     */
    @Override
    public void onRefreshProgressState(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Lets callers of startWebViewActivity change the intent, such as adding extras, before it is
     * started.
     */
    public static interface IntentCallback {
        public void callIntent(Intent intent);
    }

    /**
     * Shows or hides the floating btn_back; it does nothing when the layout has no such view.
     */
    public void setTitleImageVisible(boolean visible) {
        ImageView imageView = (ImageView) findViewById(R.id.btn_back);
        if (imageView != null) {
            if (visible) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Registering twice is ignored because the receiver field is checked for null first.
     */
    @Override
    public void registerUserInfoListener() {
        if (userInfoReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_refresh_user_info_state");
            userInfoReceiver = new UserInfoReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver, intentFilter);
        }
    }

    /**
     * Nulling the field lets a later registerUserInfoListener register again.
     */
    @Override
    public void unRegisterUserInfoListener() {
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
    }

    @Override
    public void putExtraInfo(boolean prepareUploadAction, HashMap<String, String> params) {
        // Example: localClickFrom "home" becomes "home,p_webview"; an empty localClickFrom or null
        // params leaves the map as it is.
        if (params != null && !TextUtils.isEmpty(localClickFrom)) {
            params.put("local_click_from", localClickFrom + "," + getPageId());
        }
    }

    /**
     * Calls window.userInfoChange() in the page when the user-info refresh action arrives, but
     * only while the bridge flag userInfoListenerRegistered is set.
     */
    class UserInfoReceiver extends BroadcastReceiver {
        private UserInfoReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction()) &&
                    jsObject != null && jsObject.userInfoListenerRegistered) {
                runJavascript("window.userInfoChange()");
            }
        }
    }

    class WxLoginReceiver extends BroadcastReceiver {
        private WxLoginReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_login".equals(intent.getAction()) &&
                    jsObject != null) {
                // An empty or missing code is ignored; otherwise it is passed to window.getWXCode
                // inside single quotes.
                String code = intent.getStringExtra("code");
                if (StringUtils.isNotEmpty(code)) {
                    runJavascript("window.getWXCode('" + code + "')");
                }
            }
        }
    }

    /**
     * Constant page id used by putExtraInfo; the base activity may use it as well.
     */
    @Override
    protected String getPageId() {
        return "p_webview";
    }

    /**
     * These keys are the same strings parseIntent reads as intent extras and as sdhzinfo JSON
     * fields.
     */
    public static final String key_download_tag = "downloadTag";
    public static final String key_schemeSupport = "schemeSupport";
    public static final String key_packageName = "packageName";
    public static final String key_installToOutSide = "installToOutSide";

    /**
     * Computed once when the class loads: the external storage root followed by a "compress"
     * directory.
     */
    public static final String tagetPathHost = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "compress";
}
