/*
 * Shows a web game in an X5 WebView that is built in code, with a loading overlay and a title bar
 * set by URL parameters. onCreate reads pageUrl and the title-bar inputs from the arguments.
 * onCreateView then builds the views, attaches a WebJsBridge as "JSObj", configures the WebView,
 * registers a local receiver and decides whether the title is shown. The page loads only once the
 * fragment first becomes user-visible, or after a retry tap gets a URL from ConfigLoader, in both
 * cases through loadUrlTask posted on handler. Progress reported by the bridge fills the bar until
 * 100 removes the overlay, and visibility also starts or cancels the bridge's vibration.
 */
package c.l.e.fragment;

import app.core.ChannelConfig;
import app.core.ConfigLoader;
import app.core.ImageLoader;
import app.core.Logger;
import app.core.NetworkUtils;
import app.core.StringUtils;
import app.core.UrlParamParser;
import app.core.WebJsBridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

import c.l.e.GameApplication;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.views.TitleView;
import c.l.e.x5Webview.X5BaseWebView;

import com.game.trmoney.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * Hosts the game page in an X5 WebView and forwards page visibility to it as
 * window.onResume()/window.onPause(). The page URL is held in pageUrl.
 */
public class GameFragment extends BaseFragment implements WebJsBridge.ProgressListener, View.OnClickListener {
    /**
     * Retry view; it is shown by updateNetworkState when there is no network or no URL, and
     * tapping it runs onClick's config reload.
     */
    private RelativeLayout networkView;
    /**
     * Created anew in each onCreateView and null before the first one, which is why the visibility
     * and lifecycle callbacks check it before use.
     */
    private WebJsBridge jsObject;
    private ViewGroup webViewParent;
    private ProgressBar progressBar = null;
    /**
     * Created with the fragment and used only to post loadUrlTask; onClick clears all of its
     * pending messages before posting again.
     */
    private Handler handler = new Handler();
    private ImageView loadLogo;
    /**
     * Starts true so the first time the fragment becomes visible it queues the load. It is cleared
     * after that so later visibility changes do not reload, and set again for a recreated view.
     */
    private boolean pendingLoad = true;
    /**
     * Set in onCreateView when hide_title is "1"; it hides the title bar.
     */
    public boolean hideTitle = false;
    /**
     * Set when hide_title is "2"; the title bar stays visible in that case, and nothing else in
     * this class reads the flag.
     */
    public boolean fullScreenTitle = false;

    private View loadingView;
    private GameReceiver receiver;
    private TitleView titleBar;


    /**
     * These three values are passed straight to titleBar.updateVisibility; redCountTime is 0 when
     * the argument is absent.
     */
    private String yaoyaoleUrl;
    private String redUrl;
    private int redCountTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments(getArguments());
    }

    /**
     * A null bundle leaves every field at its default, so pageUrl keeps whatever value it already
     * had.
     */
    private void handleArguments(Bundle args) {
        if (args != null) {
            pageUrl = args.getString("url");  /**键名 必须对应 */
            yaoyaoleUrl = args.getString("yaoyaoleUrl"); /**键名 必须对应 */
            redUrl = args.getString("redUrl"); /**键名 必须对应 */
            redCountTime = args.getInt("redCountTime");
            Logger.log("GameFragment", "handleArguments url=" + pageUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview_game_layout, container, false);
        // A recreated view gets a new WebView, which loads the page on its next show.
        if (webView != null) {
            pendingLoad = true;
        }
        // initViews must run first, because updateNetworkState and the settings below use the
        // views and the WebView it creates.
        initViews(rootView);
        Logger.log("GameFragment", "onCreateView----url " + pageUrl);
        updateNetworkState();
        Logger.log("GameFragment", "oncreate----");
        jsObject = new WebJsBridge(getActivity(), webView);
        jsObject.setProgressListener(this);
        // Page scripts reach the bridge as the global "JSObj", which also reports load progress
        // back through onRefreshProgressState.
        webView.addJavascriptInterface(jsObject, "JSObj");
        // Enables JavaScript, DOM storage and the app cache, and keeps the app cache, databases
        // and geolocation data in private app directories (getDir mode 0).
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(getActivity().getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A recreated view replaces the receiver of the previous one; onDestroy unregisters the last.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        // The receiver handles these four actions: the wx_login code, a red-count countdown, an
        // account refresh and the next title hint.
        receiver = new GameReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");
        filter.addAction("action_refresh_red_count_state");
        filter.addAction("action_refresh_user_info_state");
        filter.addAction("upate_title_anim");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        // If pageUrl is null, parsing fails and uri stays null. The catch below then also swallows
        // the null dereference, and both title flags stay false.
        Uri uri = null;
        try {
            uri = Uri.parse(pageUrl);
        } catch (Exception e) {

        }
        // A URL containing "#" is read with UrlParamParser instead of Uri, because hide_title may
        // sit after the fragment. "1" hides the title bar, and "2" only sets fullScreenTitle.
        try {
            if (pageUrl.contains("#")) {
                HashMap<String, String> map = UrlParamParser.parse(pageUrl);
                // The two flags exclude each other, so hide_title=2 gives hideTitle false and
                // fullScreenTitle true, and any other or missing value leaves both false.
                hideTitle = "1".equals(map.get("hide_title"));
                fullScreenTitle = "2".equals(map.get("hide_title"));
            } else {
                hideTitle = "1".equals(uri.getQueryParameter("hide_title"));
                fullScreenTitle = "2".equals(uri.getQueryParameter("hide_title"));
            }
        } catch (Exception e) {

        }
        titleBar = (TitleView) rootView.findViewById(R.id.title_bar_second);
        titleBar.updateVisibility(yaoyaoleUrl, redUrl, redCountTime);
        if (hideTitle) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            // The account refresh is delayed by 500 ms after the view is created rather than run
            // at once.
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleBar.refreshAccountInfo();
                }
            }, 500);
        }
        return rootView;
    }


    /**
     * Reads pageUrl when it runs, so a URL stored just before posting is the one loaded; clearing
     * history first stops back navigation from returning to an earlier page.
     */
    private Runnable loadUrlTask = new Runnable() {
        @Override
        public void run() {
            Logger.log("GameFragment", pageUrl);
            webView.clearHistory();
            webView.loadUrl(pageUrl);
        }
    };
    /**
     * Delay in milliseconds before loadUrlTask runs, used by both the first-visibility load and
     * the retry.
     */
    private long loadDelay = 400;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pendingLoad is cleared as soon as the load is queued, so the sequence true, false, true
        // queues only one load.
        if (isVisibleToUser && pendingLoad) {
            handler.postDelayed(loadUrlTask, loadDelay);
            pendingLoad = false;
        }
        if (isVisibleToUser) {
            runJs("window.onResume()");
        } else {
            runJs("window.onPause()");
        }
        if (isVisibleToUser) {


            /**更新帐户信息*/
            AccountInfoUtil.instance().getAccountInfo();
            if (titleBar != null) {
                titleBar.refreshAccountInfo();
            }

            // Restarts the bridge's vibration with its stored duration; hiding the fragment
            // cancels it again in the else branch below.
            if (jsObject != null) { //用户可见则启动震动
                jsObject.vibratorPaused = false;
                jsObject.setVibrator(jsObject.vibrateDuration);
            }
        } else {
            if (jsObject != null) {
                jsObject.cancelVibrator();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause is forwarded only when the bridge enables it and this fragment is the page the
        // user sees, so a hidden page gets no second onPause.
        if (jsObject != null && jsObject.resumePauseEnabled && getUserVisibleHint()) {
            runJs("window.onPause()");
        }
        if (jsObject != null && getUserVisibleHint()) {
            jsObject.cancelVibrator();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // This mirrors onPause; the account info is refreshed whether or not the page is visible.
        if (jsObject != null && jsObject.resumePauseEnabled && getUserVisibleHint()) {//判断是否可见
            runJs("window.onResume()");
        }
        //刷新用户帐户
        AccountInfoUtil.instance().getAccountInfo();

        if (jsObject != null && getUserVisibleHint()) {
            jsObject.vibratorPaused = false;
            jsObject.setVibrator(jsObject.vibrateDuration); //可见的时候  启动
        }
    }


    /**
     * With network and a non-empty pageUrl, the web area and overlay are shown. Otherwise both are
     * hidden, and the retry view is shown on every channel except the primary one.
     */
    private void updateNetworkState() {
        if (NetworkUtils.isNetworkAvailable(GameApplication.getHostContext()) && !StringUtils.isEmpty(pageUrl)) {
            networkView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            webViewParent.setVisibility(View.VISIBLE);
        } else {
            if (ChannelConfig.isPrimaryChannel()) {
                networkView.setVisibility(View.GONE);
            } else {
                networkView.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.GONE);
            webViewParent.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        networkView = (RelativeLayout) rootView.findViewById(R.id.network_view);
        networkView.setOnClickListener(this);
        // The WebView is built in code rather than inflated; the webView field it fills is also
        // used by runJs callers and loadUrlTask.
        webView = new X5BaseWebView(getContext(), null);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webViewParent = (ViewGroup) rootView.findViewById(R.id.web_view_parent);
        webViewParent.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The overlay is inflated without a parent and added after the WebView, so it is drawn
        // above it until updateProgress removes it.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout, null);
        loadLogo = (ImageView) loadingView.findViewById(R.id.img_load_logo);
        // The configured logo URL is used when present, with the bundled mipmap as placeholder;
        // otherwise the layout's own image stays.
        if (StringUtils.isNotEmpty(ConfigLoader.imageUrl)) {
            ImageLoader.load(loadLogo, ConfigLoader.imageUrl, R.mipmap.loading_logo);
        }
        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar_color));
        // Starts the bar at 1 so some progress shows before the page reports any.
        updateProgress(1);
        webViewParent.addView(loadingView);
    }

    @Override
    public void onRefreshProgressState(int newProgress) {
        updateProgress(newProgress);
    }

    /**
     * Every call shows the overlay; only a value of exactly 100 reveals the web area and takes the
     * overlay out of webViewParent.
     */
    public void updateProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        loadingView.setVisibility(View.VISIBLE);
        if (newProgress == 100) {
            webViewParent.setVisibility(View.VISIBLE);
            webViewParent.removeView(loadingView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.network_view) {
            ConfigLoader.load(new ConfigLoader.ConfigCallback() {
                @Override
                public void onConfigLoaded(String url) {
                    if (StringUtils.isNotEmpty(url)) {
                        // The bar is reset to 0 before the new URL is stored and the views are
                        // refreshed for it.
                        updateProgress(0);
                        pageUrl = url;
                        updateNetworkState();
                        // Drops any load still pending, so only the newly received URL is loaded
                        // after loadDelay.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(loadUrlTask, loadDelay);
                    } else {
                        updateNetworkState();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Vibration is cancelled only when the fragment is visible, matching the cases where it
        // was started.
        if (jsObject != null && getUserVisibleHint()) {
            jsObject.cancelVibrator();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    protected String getPageId() {
        return "p_game_fragment";
    }

    /**
     * 广播接收类
     */
    class GameReceiver extends BroadcastReceiver {
        private GameReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_login".equals(intent.getAction())) {
                //微信登陆推送
                if (jsObject != null) {
                    String wxCode = intent.getStringExtra("code");
                    if (StringUtils.isNotEmpty(wxCode)) {
                        // escape so the code cannot break out of the JS string literal
                        String safeCode = wxCode.replace("\\", "\\\\").replace("'", "\\'");
                        // For a code of ab'c, the script becomes window.getWXCode('ab\'c').
                        runJs("window.getWXCode('" + safeCode + "')");
                    }
                }
            } else if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                //刷新账户信息
                titleBar.refreshAccountInfo();
            } else if (StringUtils.isEqual("action_refresh_red_count_state", intent.getAction())) {
                // A broadcast without count_time starts the countdown from 0.
                int countTime = intent.getIntExtra("count_time", 0);
                titleBar.startCountdown(countTime);
            } else if (StringUtils.isEqual("upate_title_anim", intent.getAction())) {
                //切换选项文本
                titleBar.playNextHint();
            }
        }
    }
}
