/*
 * Shows a web page in a Tencent X5 WebView inside a fragment and connects it to the app. onCreate
 * reads the page address and launch flags from the arguments; download settings come either from
 * an sdhzinfo JSON value in the URL or from separate bundle keys. onCreateView builds the WebView,
 * exposes the bridge to page scripts as "JSObj", and loads the page at once or after delayTime
 * milliseconds. Local broadcasts update the title bar or call page JavaScript, and visibility and
 * lifecycle changes call window.onResume or window.onPause in the page. onDestroy unregisters the
 * receivers and drops any pending delayed load.
 */
package c.l.e.fragment;

import app.core.UserInfoListener;
import app.core.WebJsBridge;
import app.core.BaseWebViewClient;
import app.core.Logger;
import app.core.NetworkUtils;
import app.core.StringUtils;
import app.core.UrlParamParser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import c.l.e.GameApplication;
import c.l.e.dp.GameService;
import c.l.e.home.HomeActivity;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.views.TitleView;
import c.l.e.x5Webview.X5BaseWebView;

import com.game.trmoney.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class X5WebViewFragment extends BaseFragment implements UserInfoListener,
                                                               View.OnClickListener, WebJsBridge.ProgressListener {

    private static String screenDirectionKey = "screenDirection";
    private ProgressBar progressBar = null;
    private RelativeLayout networkView;
    private String initialUrl = "https://h5.example/game_center/1.0.0.5/index.html#/index?hide_title=1&screenDirection=2&isTab=1";
    private String backPage = "0";
    private String reward = "";
    private String from = "";
    private String reservedText = "";
    private String title = "";
    private String description = "";
    private String adId = "";
    /**
     * -1 means no download settings were given; handleSdhzInfo and the bundle path both fall back
     * to -1 when the key is absent.
     */
    private int downloadTag = -1;
    protected boolean schemeSupport = false;
    protected String packageName = "";
    protected boolean installToOutSide = false;
    private String extraInfo = "";
    private final Handler handler = new Handler();
    public boolean hideTitle = false;
    public boolean fullScreenTitle = false;
    private int reservedCount = 0;
    private String currentUrl = "";
    private ActionReceiver actionReceiver;
    protected WebJsBridge jsObject;
    private String updateAccount = "0";
    private TitleView titleBar;
    private View rootView;

    private UserInfoReceiver userInfoReceiver;
    private String reservedTag = "";
    private View bottomShareButton;
    private String extraParams;
    private ViewGroup webViewParent;
    private String platformUrl;
    private String urlPrefix;
    /**
     * Milliseconds before the first load; onCreateView loads at once when this is 0 or less, while
     * the retry in onClick always posts through delayHandler with this delay.
     */
    private int delayTime = 400;
    private String tabKey = "";
    private String yaoyaoUrl;// 摇摇乐活动url
    private String redUrl;
    private int redCountTime;

    /**
     * Message 0 is the only one handled: it hides the host HomeActivity's progress bar, if there
     * is one, and loads pageUrl; both the delayed first load and the network retry post it.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (getActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (homeActivity.progressBar != null) {
                        homeActivity.progressBar.setVisibility(View.GONE);
                    }
                }

                // Always loads the entry pageUrl, not currentUrl, so a retry starts again from the
                // first page.
                webView.loadUrl(pageUrl);
            }
        }
    };

    private BaseWebViewClient webClient = new BaseWebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean isApk = false;

            if ((downloadTag != -1) && url != null &&
                (url.endsWith(".apk") || url.contains(".apk?")) && url.startsWith("http")) {

                isApk = true;
            }

            // Any URL that ends in .apk or contains ".apk?" is treated as a package, whatever its
            // scheme or downloadTag.
            if (url != null && (url.endsWith(".apk") || url.contains(".apk?"))) {
                isApk = true;
            }

            // JSObj 只给本页所在域名的页面：去别的域名的链接交给系统打开，不在这个 WebView 中加载
            if (!isApk && url != null && url.startsWith("http")
                    && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
                try {
                    // If no app can open the link, the exception is swallowed, and the link is
                    // still consumed by the return below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            }

            if (!isApk) {
                // Non-http schemes also reach here, so they are recorded and handed back to the
                // WebView to load.
                currentUrl = url;
            }

            return isApk;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书校验失败时取消加载
            sslErrorHandler.cancel();
        }
    };

    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("WebViewFragmentTag", "handleArguments getArguments()=" + getArguments());
        // Arguments are parsed here so that pageUrl and the download flags are set before
        // onCreateView reads them.
        parseArguments(getArguments());
    }

    /**
     * 接受参数
     */
    private void parseArguments(Bundle bundle) {

        // A null bundle leaves every field at its default, including whatever pageUrl already
        // holds.
        if (bundle != null) {
            pageUrl = bundle.getString("url");
            Logger.debug("WebViewFragmentTag", "handleArguments url=" + pageUrl);
            delayTime = bundle.getInt("delayTime", 400);
            tabKey = bundle.getString("tabkey");
            yaoyaoUrl =  bundle.getString("yaoyaoleUrl");
            redUrl = bundle.getString("redUrl");
            redCountTime = bundle.getInt("redCountTime");
            // currentUrl starts as the raw entry URL, before any sdhzinfo value is emptied below.
            currentUrl = pageUrl;
            Uri uri = null;
            try {
                uri = Uri.parse(pageUrl);
            } catch (Exception e) {
            }
            // When the URL has a non-empty sdhzinfo value, the download settings come from its
            // JSON and the bundle's downloadTag, packageName, schemeSupport and installToOutSide
            // keys are ignored.
            if (hasUrlParam(uri, "sdhzinfo")) {
                pageUrl = handleSdhzInfo(pageUrl);
            } else {
                downloadTag = bundle.getInt("downloadTag", -1);
                packageName = bundle.getString("packageName");
                schemeSupport = bundle.getBoolean("schemeSupport", false);
                installToOutSide = bundle.getBoolean("installToOutSide", false);
            }
            if (hasUrlParam(uri, "extra_params")) {
                if (pageUrl.contains("#")) {
                    // URLs with '#' keep their parameters after the hash, so UrlParamParser reads
                    // the whole string instead of the Uri query.
                    extraParams = UrlParamParser.parse(pageUrl).get("extra_params");
                } else {
                    extraParams = uri.getQueryParameter("extra_params");
                }
            }

            if (hasUrlParam(uri, "platform_url")) {
                if (pageUrl.contains("#")) {
                    // The encoded fragment is parsed as a URI of its own, so
                    // "#/index?platform_url=x" yields a query containing platform_url.
                    Uri tempUri = Uri.parse(uri.getEncodedFragment());
                    if (tempUri != null) {
                        platformUrl = tempUri.getQueryParameter("platform_url");
                    }
                } else {
                    platformUrl = uri.getQueryParameter("platform_url");
                }
                if (!TextUtils.isEmpty(platformUrl)) {
                    try {
                        // getQueryParameter has already decoded the value once, so this is a
                        // second decode using the one-argument form; if it fails, the value from
                        // the URL is kept.
                        platformUrl = URLDecoder.decode(platformUrl);
                    } catch (Exception e) {
                    }
                }
            }

            // These keys are read for every bundle, so a missing key sets the field to null in
            // place of its "" default.
            reward = bundle.getString("reward");
            from = bundle.getString("from");
            extraInfo = bundle.getString("extraInfo");
            urlPrefix = bundle.getString("url_prefix");
            title = bundle.getString("title");
            description = bundle.getString("description");
            adId = bundle.getString("ad_id");
        }
    }

    /**
     * The parser is chosen by whether the pageUrl field contains '#', not by the uri argument. The
     * result is true only for a non-empty value, and any exception thrown during lookup gives
     * false.
     */
    private boolean hasUrlParam(Uri uri, String string) {

        try {
            String result = null;
            if (pageUrl.contains("#")) {
                result = UrlParamParser.parse(pageUrl).get(string);
            } else {
                result = uri.getQueryParameter(string);
            }
            Logger.debug("WebViewFragmentTag---urlContainerParam", "result----" + result);
            return !TextUtils.isEmpty(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String handleSdhzInfo(String url) {

        if (!TextUtils.isEmpty(url)) {
            Logger.debug("WebViewFragmentTag---handlerUrl 111-----", "url----" + url);
            Uri uri = Uri.parse(url);
            String result = null;
            if (url.contains("#")) {
                result = UrlParamParser.parse(url).get("sdhzinfo");
            } else {
                result = uri.getQueryParameter("sdhzinfo");
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt, optBoolean and optString fall back to -1, false and "" when a key is
                    // absent, so a partial JSON value leaves the other settings at those values.
                    downloadTag = jsonObject.optInt("downloadTag", -1);
                    packageName = jsonObject.optString("packageName");
                    installToOutSide = jsonObject.optBoolean("installToOutSide", false);
                    schemeSupport = jsonObject.optBoolean("schemeSupport", false);
                    Logger.debug("WebViewFragmentTag---handlerUrl 222-----", "downloadTag----" + downloadTag + "   packageName=" + packageName + "   installToOutSide=" + installToOutSide + "   schemeSupport=" + schemeSupport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uri = withQueryParam(uri, "sdhzinfo", "");
                Logger.debug("WebViewFragmentTag---handlerUrl 333-----", "url----" + uri.toString());
                return uri.toString();
            }
        }
        return url;
    }

    /**
     * Rebuilds the query with each distinct name once, using its first value, and replaces the
     * value of key. For example, "?a=1&a=2&k=x" with key k and value "" becomes "?a=1&k=". If an
     * exception occurs partway through, the parameters appended so far are returned.
     */
    private Uri withQueryParam(Uri uri, String key, String value) {

        Uri.Builder builder = uri.buildUpon().clearQuery();

        try {
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            Iterator<String> iterator = queryParameterNames.iterator();
            while (iterator.hasNext()) {
                String tempKey = iterator.next();
                builder.appendQueryParameter(tempKey, tempKey.equals(key) ? value : uri.getQueryParameter(tempKey));
            }
        } catch (Exception e) {
        }
        return builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("WebViewFragmentTag", "from==" + from + "url=" + pageUrl);
        Uri uri = null;
        try {
            uri = Uri.parse(pageUrl);
        } catch (Exception e) {
        }

        String hideNavigation = "0";
        if (hasUrlParam(uri, "hide_navigation")) {
            if (pageUrl.contains("#")) {
                Uri tempUri = Uri.parse(uri.getEncodedFragment());
                if (tempUri != null) {
                    hideNavigation = tempUri.getQueryParameter("hide_navigation");
                }
            } else {
                hideNavigation = uri.getQueryParameter("hide_navigation");
            }
        }
        Logger.debug("WebViewFragmentTag", "hide_navigation==" + hideNavigation);
        rootView =
                inflater.inflate(R.layout.layout_x5_webview_fragment, container, false);
        networkView = (RelativeLayout) rootView.findViewById(R.id.network_view);
        // 设置 重新加载监听
        networkView.setOnClickListener(this);

        // The WebView is created in code and added to web_view_parent. The -1, -1 layout sizes are
        // MATCH_PARENT, so it fills the container.
        webView = new X5BaseWebView(getActivity(), null);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        titleBar = ((TitleView) rootView.findViewById(R.id.title_bar));
        titleBar.updateVisibility(yaoyaoUrl, redUrl, redCountTime);
        webViewParent = ((ViewGroup) rootView.findViewById(R.id.web_view_parent));
        webViewParent.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // A maximum of 100 matches the 0–100 values that the bridge passes to
        // onRefreshProgressState.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources().
                getDrawable(R.drawable.webview_progressbar_color));
        // 设置url加载前的准备工作
        refreshViewState();
        webClient.setJumpLocked(false);
        webView.setWebViewClient(webClient);
        // 接收Web Js调用
        jsObject = new WebJsBridge(getActivity(), webView);
        jsObject.setUserInfoListener(this);
        // Page scripts reach the bridge as window.JSObj; shouldOverrideUrlLoading keeps links to
        // other hosts out of this WebView.
        webView.addJavascriptInterface(jsObject, "JSObj");

        // 设置APP的WebView的进度显示
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2,
                                       JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden on the first progress callback from the WebView, so visible
                // progress comes only from the bridge through onRefreshProgressState.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // 固定字体缩放比例
        webView.getSettings().setTextZoom(100);
        // 关于WebView的设置
        WebSettings mSettings = webView.getSettings();
        mSettings.setAllowFileAccess(true);

        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mSettings.setSupportZoom(false);
        mSettings.setBuiltInZoomControls(false);
        mSettings.setDisplayZoomControls(false);

        mSettings.setUseWideViewPort(true);
        mSettings.setSupportMultipleWindows(false);

        mSettings.setAppCacheEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setJavaScriptEnabled(true);
        mSettings.setGeolocationEnabled(true);
        mSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Each storage path is a private directory under the app's data, created by getDir if it
        // is missing.
        mSettings.setAppCachePath(this.getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        mSettings.setDatabasePath(this.getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        mSettings.setGeolocationDatabasePath(this.getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        mSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Registered once per view creation and unregistered in onDestroy.
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_login");
        intentFilter.addAction("action_refresh_user_info_state");
        intentFilter.addAction("action_refresh_red_count_state");
        // 播放title动画
        intentFilter.addAction("upate_title_anim");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, intentFilter);
        // 设置webView 开始加载url
        Logger.debug("WebViewFragmentTag", "url=" + pageUrl);
        // initialUrl is overwritten with pageUrl, so the field's initial value only stands until
        // the view is built.
        initialUrl = pageUrl;

        if (delayTime > 0) {
            Logger.debug("WebViewFragmentTag", "delayTime > 0=");
            delayHandler.sendEmptyMessageDelayed(0, delayTime);
        } else {
            webView.loadUrl(pageUrl);
        }

        // back_page, update_account and hide_title are read from the hash part or the query.
        // hide_title=1 hides the title bar, and hide_title=2 sets fullScreenTitle while leaving
        // the bar visible. Missing keys set backPage and updateAccount to null, and an exception
        // leaves the earlier values.
        try {
            if (pageUrl.contains("#")) {
                HashMap<String, String> paramsMaps = UrlParamParser.parse(pageUrl);
                backPage = paramsMaps.get("back_page");
                updateAccount = paramsMaps.get("update_account");
                hideTitle = "1".equals(paramsMaps.get("hide_title")) ? true : false;
                fullScreenTitle = "2".equals(paramsMaps.get("hide_title")) ? true : false;
            } else {
                backPage = uri.getQueryParameter("back_page");
                updateAccount = uri.getQueryParameter("update_account");
                hideTitle = "1".equals(uri.getQueryParameter("hide_title")) ? true : false;
                fullScreenTitle = "2".equals(uri.getQueryParameter("hide_title")) ? true : false;
            }
        } catch (Exception e) {
        }
        Logger.debug("WebViewFragmentTag", "hideTitle = " + hideTitle);
        if (hideTitle) {
            rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        }
        // After this, page progress that the bridge reports reaches onRefreshProgressState.
        jsObject.setProgressListener(this);
        // 同步cookie
        CookieSyncManager.createInstance(getActivity());
        // createInstance must come before getInstance; sync pushes the cookie store to persistent
        // storage.
        CookieSyncManager.getInstance().sync();
        bottomShareButton = rootView.findViewById(R.id.bottom_xiaosuanpan_shareBtn);
        return rootView;
    }

    /**
     * With no network, the retry view is shown and the progress bar and web view are hidden; with
     * a network, the reverse. Null checks let it run before onCreateView has found the views, as
     * setUserVisibleHint may call it then.
     */
    private void refreshViewState() {

        if (!NetworkUtils.isNetworkAvailable(GameApplication.getHostContext())) {
            if (networkView != null) {
                networkView.setVisibility(View.VISIBLE);
            }
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }
            if (this.webViewParent != null) {
                this.webViewParent.setVisibility(View.GONE);
            }
        } else {
            if (networkView != null) {
                networkView.setVisibility(View.GONE);
            }
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            if (this.webViewParent != null) {
                this.webViewParent.setVisibility(View.VISIBLE);
            }
        }
    }

    class ActionReceiver extends BroadcastReceiver {

        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action maps to one task: wx_login passes a login code to the page, and the
            // other three drive the title bar.
            if ("wx_login".equals(intent.getAction())) {
                if (jsObject != null) {
                    String code = intent.getStringExtra("code");
                    Logger.debug("WebViewFragmentTag", "WXReceicer code received");

                    if (StringUtils.isNotEmpty(code)) {
                        // JSONObject.quote turns the code into an escaped JavaScript string
                        // literal, so a code of abc runs window.getWXCode("abc").
                        runJs("window.getWXCode(" + JSONObject.quote(code) + ")");
                    }
                }
            } else if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                //刷新账户信息
                titleBar.refreshAccountInfo();
            } else if (StringUtils.isEqual("action_refresh_red_count_state", intent.getAction())) {
                //刷新倒计时
                int countTime = intent.getIntExtra("count_time", 0);
                // count_time defaults to 0 when the extra is absent.
                titleBar.startCountdown(countTime);
            } else if (StringUtils.isEqual("upate_title_anim", intent.getAction())) {
                titleBar.playNextHint();
            }
        }
    }

    /**
     * 注册用户信息监听器
     */
    @Override
    public void registerUserInfoListener() {

        // Calling this more than once registers only one receiver; it is reached through the
        // UserInfoListener passed to the bridge.
        if (userInfoReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_refresh_user_info_state");
            userInfoReceiver = new UserInfoReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, intentFilter);
        }
    }


    @Override
    public void unRegisterUserInfoListener() {

        // Calling this when nothing is registered does nothing, so onDestroy can call it without
        // checking.
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
    }

    /**
     * @param isVisibleToUser true 表示可见  false表示不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.debug("WebViewFragmentTag", ">>>isVisibleToUser" + isVisibleToUser);
        // The page receives onResume or onPause on every visibility change, without the
        // resumePauseEnabled check used in onResume and onPause.
        if (isVisibleToUser) {
            runJs("window.onResume()");

        } else {// window.onPause()
            runJs("window.onPause()");
        }

        if (isVisibleToUser) {
            refreshViewState();

            if ("key_joy_page".equals(tabKey)) {
                runJs("window.notVisibleToUser()");
            }
            // Becoming visible refetches account data and refreshes the title bar.
            AccountInfoUtil.instance().getAccountInfo();
            if (titleBar != null) {
                titleBar.refreshAccountInfo();
            }
            // The red pack flag is consumed once: the dialog shows on the task tab and the flag is
            // cleared so it does not show again.
            if (titleBar != null && GameService.redPackTapped && "key_task_page".equals(tabKey)) {
                titleBar.showRedPackDialog();
                GameService.redPackTapped = false;
            }
        }
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Retry clears any pending load first, so repeated taps leave one queued load of pageUrl,
        // posted after delayTime.
        if (id == R.id.network_view) {
            refreshViewState();
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.sendEmptyMessageDelayed(0, delayTime);
        }

    }


    /**
     * Listens for the same action as ActionReceiver. That receiver refreshes the title bar, while
     * this one notifies the page, and only after the page has asked for user info changes.
     */
    class UserInfoReceiver extends BroadcastReceiver {

        private UserInfoReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.debug("TAG", "MsgReceiver action" + intent.getAction());
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                if (jsObject != null && jsObject.userInfoListenerRegistered) {
                    runJs("window.userInfoChange()");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("WebViewFragmentTag", ">>>onResume");

        // Page resume is sent only when the page has enabled resume/pause callbacks and this
        // fragment is the visible tab.
        if (jsObject != null) {
            if (jsObject.resumePauseEnabled) {
                if (getUserVisibleHint()) {
                    runJs("window.onResume()");
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug("WebViewFragmentTag", ">>>onPause");
        if (this.jsObject != null) {
            // Uses the same checks as onResume, so the page only gets onPause after it enabled
            // these callbacks and only while this fragment is the visible tab.
            if (jsObject.resumePauseEnabled) {
                if (getUserVisibleHint()) {
                    Logger.debug("TAG", "window.onPause()");
                    runJs("window.onPause()");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("WebViewFragmentTag", ">>>onDestroy");
        // Both receivers are unregistered, and pending messages are removed so that a delayed load
        // cannot run after destruction.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver
                (actionReceiver);
        handler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        unRegisterUserInfoListener();
    }

    @Override
    protected String getPageId() {
        return "p_webview_fragment";
    }

    @Override
    public void onRefreshProgressState(int newProgress) {
        // Called through WebJsBridge.ProgressListener with values from 0 to 100, matching
        // setMax(100).
        progressBar.setProgress(newProgress);
    }

}
