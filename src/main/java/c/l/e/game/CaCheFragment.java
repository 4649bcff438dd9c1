/*
 * Hosts a game page in a WebView and links it to native code through a WebJsBridge exposed to the
 * page as "JSObj". Fragment arguments are read first because the page URL and H5 flag feed
 * GameLoader.loadGame. A loading overlay covers the page until the bridge reports progress 100.
 * Visibility and lifecycle changes reach the page as window.onResume()/window.onPause() calls and
 * pause or restart the bridge's vibration. Local broadcasts pass a login code into the page or
 * update the title bar.
 */
package c.l.e.game;

import app.core.ConfigLoader;
import app.core.GameLoader;
import app.core.WebJsBridge;
import app.core.ImageLoader;
import app.core.Logger;
import app.core.StringUtils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import c.l.e.fragment.BaseFragment;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.views.TitleView;
import c.l.e.x5Webview.X5BaseWebView;

import com.game.trmoney.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

/**
 * Implements ProgressListener so the bridge can report load progress to onRefreshProgressState,
 * which drives the loading overlay.
 */
public class CaCheFragment extends BaseFragment implements WebJsBridge.ProgressListener, View.OnClickListener {
    private X5BaseWebView gameWebView;
    private WebJsBridge jsBridge;
    private ActionReceiver receiver;
    private boolean isH5;
    private ProgressBar progressBar = null;
    /**
     * Both URLs come from the arguments and are only handed to titleView.updateVisibility together
     * with redCountTime.
     */
    private String yaoyaoleUrl, redUrl;
    private TitleView titleView;
    private int redCountTime;
    private View loadingView;
    private ImageView logoView;
    private ViewGroup webViewParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before loadGame, because pageUrl and isH5 are set from these arguments.
        Bundle bundle = getArguments();
        readArguments(bundle);
        View view = inflater.inflate(R.layout.fragment_cache_game, container, false);
        gameWebView = view.findViewById(R.id.game_context);
        titleView = view.findViewById(R.id.title_bar_first);
        final Activity activity = getActivity();
        // The bridge is bound to this WebView and reports progress back here. It must exist before
        // addJavascriptInterface so the page sees a live "JSObj".
        jsBridge = new WebJsBridge(activity, gameWebView);
        jsBridge.setProgressListener(this);
        gameWebView.addJavascriptInterface(jsBridge, "JSObj");
        initWebSettings();

        gameWebView.setWebViewClient(webViewClient);
        gameWebView.setWebChromeClient(webChromeClient);
        requestStoragePermission(activity);
        // Deletes earlier game files kept under the external cache directory in a folder named by
        // GameLoader.gameId, before the game is loaded again.
        GameLoader.deleteOldGameFiles(activity.getExternalCacheDir() + File.separator + GameLoader.gameId);

        Logger.log("jdoe", ">>> baseUrl " + pageUrl);
        // With no arguments, pageUrl is whatever value it already holds and isH5 is false.
        GameLoader.loadGame(gameWebView, GameLoader.gameId, isH5, pageUrl);

        titleView.updateVisibility(yaoyaoleUrl, redUrl, redCountTime);

        // Inflated with no parent, so its size comes from the MATCH_PARENT params given to addView
        // below.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout, null);
        logoView = loadingView.findViewById(R.id.img_load_logo);
        if (StringUtils.isNotEmpty(ConfigLoader.imageUrl)) {
            ImageLoader.load(logoView, ConfigLoader.imageUrl, R.mipmap.loading_logo);
        }
        progressBar = loadingView.findViewById(R.id.progress_bar);
        // The max of 100 matches the progress == 100 check that removes the overlay.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar_color));
        webViewParent = view.findViewById(R.id.web_view_parent);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added on top inside webViewParent, so it covers the page until loading completes.
        webViewParent.addView(loadingView, layoutParams);

        // Registered here and unregistered in onDestroy with the same receiver instance.
        registerReceivers();
        return view;
    }

    /**
     * Action strings must match the senders exactly as spelled, including "upate_title_anim".
     */
    private void registerReceivers() {
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");
        filter.addAction("action_refresh_red_count_state");
        filter.addAction("action_refresh_user_info_state");
        filter.addAction("upate_title_anim");

        // When the fragment has no activity, no receiver is registered.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    private void requestStoragePermission(Activity activity) {
        // Runtime permission requests exist only from API 23. Below that, manifest permissions are
        // granted at install.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) { //>=android6.0
            int storagePermission =
                    ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only the write permission is checked, but read and write are requested together,
            // with request code 0.
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                //没有权限，申请权限。
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        0 /*请求码*/);
            }

        }
    }

    /**
     * A null bundle leaves the defaults: isH5 false, URLs null, redCountTime 0. Missing keys also
     * give false, null and 0.
     */
    private void readArguments(Bundle bundle) {
        if (null != bundle) {
            isH5 = bundle.getBoolean("isH5");
            pageUrl = bundle.getString("url");
            yaoyaoleUrl = bundle.getString("yaoyaoleUrl");
            redUrl = bundle.getString("redUrl");
            redCountTime = bundle.getInt("redCountTime");
        }
    }

    private void initWebSettings() {
        WebSettings webSettings = gameWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);// 本地游戏读取自己的文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);// file 页面不可读取任意网站
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);//定位
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
        // No separator is added, so a files dir of /data/data/pkg/files gives
        // /data/data/pkg/filesfd_game, shared by the database and app cache.
        String appCacheDir = getActivity().getFilesDir().getAbsolutePath() + "fd_game";
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setAppCachePath(appCacheDir);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            runJs("window.onResume()");
        } else {
            runJs("window.onPause()");
        }

        if (isVisibleToUser) {
            AccountInfoUtil.instance().getAccountInfo();
            if (titleView != null) {
                titleView.refreshAccountInfo();
            }
            if (jsBridge != null) {
                jsBridge.vibratorPaused = false;
                // Restarts vibration with the last stored vibrateDuration after clearing the pause
                // flag.
                jsBridge.setVibrator(jsBridge.vibrateDuration);
            }
        } else {
            if (jsBridge != null) {
                jsBridge.cancelVibrator();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page is told only when the bridge allows resume/pause calls and this fragment is the
        // visible one, so a hidden tab is not paused a second time.
        if ((jsBridge != null) && jsBridge.resumePauseEnabled && getUserVisibleHint()) {
            runJs("window.onPause()");
        }
        if ((jsBridge != null) && getUserVisibleHint()) {
            jsBridge.cancelVibrator();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((jsBridge != null) && jsBridge.resumePauseEnabled && getUserVisibleHint()) {
            runJs("window.onResume()");
        }
        // Account info is fetched on every resume, whether or not the fragment is visible.
        AccountInfoUtil.instance().getAccountInfo();
        if ((jsBridge != null) && getUserVisibleHint()) {
            // Mirrors the visible branch of setUserVisibleHint: clear the pause flag, then replay
            // the last duration.
            jsBridge.vibratorPaused = false;
            jsBridge.setVibrator(jsBridge.vibrateDuration);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("425541", "url = " + url);
            // JSObj 只给本应用的游戏页：去别的域名的链接交给系统打开，不在这个 WebView 中加载
            if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(pageUrl)).getHost())) {
                try {
                    // If no activity can handle the intent, the exception is dropped and the link
                    // is still treated as handled.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    public void runJs(String js) {
        if (gameWebView != null) {
            String tryJs = WebJsBridge.wrapJsInTryCatch(js);
            Logger.log("testFragment", "webviewLoadJs tryJs js=" + js + "   className=" + getClass().getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                gameWebView.evaluateJavascript(tryJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        logResponse(s);
                    }

                    public void logResponse(String responseJson) {
                        Logger.log("testFragment", "webviewLoadJs responseJson =" + responseJson);
                    }
                });
            } else {
                gameWebView.loadUrl(tryJs);
            }
        }
    }

    @Override
    protected String getPageId() {
        // Page identifier this fragment reports to BaseFragment.
        return "p_cache_fragment";
    }

    @Override
    public void onClick(View v) {

    }

    class ActionReceiver extends BroadcastReceiver {
        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_login".equals(intent.getAction())) {
                if (jsBridge != null) {
                    String code = intent.getStringExtra("code");
                    if (StringUtils.isNotEmpty(code)) {
                        // escape so the code cannot break out of the JS string literal
                        String safeCode = code.replace("\\", "\\\\").replace("'", "\\'");
                        runJs("window.getWXCode('" + safeCode + "')");
                    }
                }
            } else if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                titleView.refreshAccountInfo();
            } else if (StringUtils.isEqual("action_refresh_red_count_state", intent.getAction())) {
                // count_time defaults to 0 when the extra is absent.
                titleView.startCountdown(intent.getIntExtra("count_time", 0));
            } else if (StringUtils.isEqual("upate_title_anim", intent.getAction())) {
                titleView.playNextHint();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceivers and uses the same receiver instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    public void onRefreshProgressState(int progress) {
        progressBar.setProgress(progress);
        loadingView.setVisibility(View.VISIBLE);
        if (progress == 100) {
            // loading finished: show the page and drop the loading overlay
            webViewParent.setVisibility(View.VISIBLE);
            webViewParent.removeView(loadingView);
        }
    }
}
