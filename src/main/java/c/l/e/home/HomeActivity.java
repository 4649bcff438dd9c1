/*
 * Runs the app's home screen: a ViewPager of tab pages, whose fragments are picked from the tab
 * list in GameApplication.navigation, kept in step with a BottomNavigationView bar. The selected
 * tab comes from intent extras (currIndex, from), bar taps and page swipes, and the static
 * currIndex holds the last page for onStart and onNewIntent to restore. A version check on each
 * new intent can refetch the navigation config and reload the shown tab's WebView in place. After
 * a local user-info broadcast, a one-thread timer posts messages to the main-thread handler, which
 * cycle a floating hint bubble over the tabs, while account balances decide when the coin dialog
 * opens. onDestroy stops the timer, clears the handler and unregisters the receiver.
 */
package c.l.e.home;

import app.core.ActivityFloatManager;
import app.core.AppStatus;
import app.core.ChannelConfig;
import app.core.CoinDialog;
import app.core.GameLoader;
import app.core.JsonParser;
import app.core.Logger;
import app.core.NetworkUtils;
import app.core.PreferenceStore;
import app.core.StringUtils;
import app.core.TabIndexHelper;
import app.core.TinyRedPackManager;
import app.core.ToastUtils;
import app.core.UpdateChecker;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.e.GameApplication;
import c.l.e.base.AppBoxBaseActivity;
import c.l.e.entry.NavigationConfig;
import c.l.e.fragment.BaseFragment;
import c.l.e.fragment.FirstFragment;
import c.l.e.fragment.GameFragment;
import c.l.e.fragment.GameFragmentPlugin;
import c.l.e.fragment.X5WebViewFragment;
import c.l.e.game.CaCheFragment;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.views.BottomNavigationView;
import c.l.e.x5Webview.X5WebViewActivity;

import com.melneza.baseutils.GlobalConfig;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.game.trmoney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set as the bar's click listener in onCreate, so onClick receives every tab tap.
 */
public class HomeActivity extends AppBoxBaseActivity implements BottomNavigationView.OnItemClickListener {
    private static final String TAG = "HomeActivityTag";

    private static final int DEFAULT_TAB_IDX = 0;
    private X5WebViewFragment x5Fragment;
    private FirstFragment firstFragment;
    private GameFragment gameFragment;
    private CaCheFragment nativeFragment;

    private GameFragmentPlugin gameFragmentPlugin;
    private List<NavigationConfig.DataBeanX.DataBean> tabDatas;
    /**
     * Fragments indexed by pager position and filled by MainPagerAdapter.instantiateItem;
     * positions not yet instantiated hold null, and requestDataNew reads entries by the same
     * index.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    public BottomNavigationView bottomNavigationView;
    public ViewPager viewPager;
    private MainPagerAdapter mainPagerAdapter;
    public ProgressBar progressBar;
    private RelativeLayout mNotNetWorkview;
    private RelativeLayout rootview;
    /**
     * Static, so the last selected page outlives a recreated activity in the same process;
     * onPageSelected keeps it current, and onStart, onNewIntent and requestData restore it.
     */
    private static int currIndex = 0;
    private RelativeLayout bottomView;
    //来源 首页个人页
    private String from;
    private CoinDialog coinDialog;
    //跳主页的关键字
    private static final String[] keyOrder = {"key_game_page", "key_task_page", "key_joy_page", "key_my_page"};
    /**
     * Built on the main thread with that thread's looper, so messages sent from the timer thread
     * are handled on the UI thread; what == 1 swaps the bubble to the next tab, and the same
     * handler carries the delayed hide runnables that onDestroy clears.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hidePopNote();
                showPopNote(nextPopIndex());
            }
        }
    };
    private WXReceiver wxReceiver;
    /**
     * Compared with the account's first-login field in isFirstIntoApp; a match marks a first entry
     * into the app.
     */
    public int firstIntoApp = 1;

    @Override
    protected String getPageId() {
        return "p_home_activity";
    }

    /**
     * Views are looked up before netWorkHint and requestData use them, and tabDatas is created
     * before the posted adapter setup reads it. For the primary channel, the launching intent's
     * currIndex replaces the static value, with 0 as the default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        bottomView = (RelativeLayout) findViewById(R.id.bottom_view);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // Keeps up to four pages on each side alive, so with five tabs or fewer every tab fragment
        // stays in place once created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new MainOnPageChangeListener());
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemClickListener(this);
        rootview = (RelativeLayout) findViewById(R.id.rootview);
        mNotNetWorkview = (RelativeLayout) findViewById(R.id.network_view);
        progressBar = (ProgressBar) findViewById(R.id.home_progress);
        netWorkHint();
        tabDatas = new ArrayList<>();
        requestData();
        //渠道版本检查游戏升级
        if ("c.l.fd".equals("com.game.trmoney") ||
                "c.l.kh".equals("com.game.trmoney") ||
                "c.l.qs".equals("com.game.trmoney")) {
            checkFDversion(this);
        }
        registerBroadcast();
        if (ChannelConfig.isPrimaryChannel()) {
            currIndex = getIntent().getIntExtra("currIndex", 0);
        }
        adaptDisplayCutout();
    }

    private void adaptDisplayCutout() {
        // Display cutouts exist from API 28; the NEVER mode keeps the window's content out of the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
    }

    private void registerBroadcast() {
        // Both actions arrive through LocalBroadcastManager, so only senders in this process reach
        // WXReceiver; onDestroy unregisters this same instance.
        wxReceiver = new WXReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");
        filter.addAction("action_refresh_user_info_state");
        LocalBroadcastManager.getInstance(this).
                registerReceiver(wxReceiver, filter);
    }

    /**
     * Runs when the existing activity is reused. The new intent is not stored with setIntent, so
     * onStart still reads the original intent's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, "onNewIntent currIndex " + currIndex);
        if (ChannelConfig.isPrimaryChannel()) {
            currIndex = intent.getIntExtra("currIndex", 0);
            Logger.log(TAG, "onNewIntent isPluginGame currIndex " + currIndex);
        }

        String from = intent.getStringExtra("from");
        Log.d("HomeFrom", "onNewIntent: " + from);
        // Every new intent checks the remote version; a changed version refetches the tab URLs
        // through requestDataNew.
        requestUrlVersion();

        // A from value that names a tab jumps there by key; indexOfKey maps the key to its bar
        // position, so the jump follows wherever the config placed that tab. Any other value falls
        // back to currIndex.
        if (StringUtils.isEqual("jump_home_game_from_x5", from)) {
            int homeGameIndex = bottomNavigationView.indexOfKey("key_game_page");
            if (viewPager != null) {
                viewPager.setCurrentItem(homeGameIndex, false);
            }
            bottomNavigationView.selectTab(homeGameIndex);
        } else if (StringUtils.isEqual("jump_home_task_from_x5", from)) {
            int homeTaskIndex = bottomNavigationView.indexOfKey("key_task_page");
            if (viewPager != null) {
                viewPager.setCurrentItem(homeTaskIndex, false);
            }
            bottomNavigationView.selectTab(homeTaskIndex);
        } else if (StringUtils.isEqual("jump_home_my_from_x5", from)) {
            int homeMyIndex = bottomNavigationView.indexOfKey("key_my_page");
            if (viewPager != null) {
                viewPager.setCurrentItem(homeMyIndex, false);
            }
            bottomNavigationView.selectTab(homeMyIndex);
        } else {
            if (viewPager != null) {
                viewPager.setCurrentItem(currIndex, false);
                Logger.log(TAG, "onNewIntent  currIndex " + currIndex + " viewPager.getCurrentItem() " + viewPager.getCurrentItem());
            }
            bottomNavigationView.selectTab(currIndex);
        }
    }

    /**
     * True only when the balance has reached the maximum and is nonzero: balance 500 with max 500
     * gives true, while balance 0 with max 0 gives false.
     */
    private boolean isToGetCash() {
        Logger.log("HomeDebug", ">>> AccountInfoUtil.instance().getCoin_balance() " + AccountInfoUtil.instance().getCoin_balance());
        Logger.log("HomeDebug", ">>> AccountInfoUtil.instance().getMax_coin() " + AccountInfoUtil.instance().getMax_coin());
        return AccountInfoUtil.instance().getCoin_balance() >= AccountInfoUtil.instance().getMax_coin() && AccountInfoUtil.instance().getCoin_balance() != 0;
    }

    private boolean isFirstIntoApp() {
        Logger.log("HomeDebug", ">>> AccountInfoUtil.instance().getFrist_login()) " + (AccountInfoUtil.instance().getFrist_login()));
        return Objects.equals(firstIntoApp, AccountInfoUtil.instance().getFrist_login());
    }

    /**
     * Each tab test looks up the key's bar position at call time, so it follows the configured tab
     * order.
     */
    private boolean isJoyTab(int index) {
        return Objects.equals(index, bottomNavigationView.indexOfKey("key_joy_page"));
    }

    private boolean isTaskTab(int index) {
        return Objects.equals(index, bottomNavigationView.indexOfKey("key_task_page"));
    }

    private boolean isMeTab(int index) {
        return Objects.equals(index, bottomNavigationView.indexOfKey("key_my_page"));
    }

    /**
     * The pager moves to tabItem.index, while the dialog checks use currentIndex. The coin dialog
     * opens on a tap only when the balance qualifies and either this is a first entry or
     * currentIndex is the joy, task or my tab.
     */
    @Override
    public void onClick(int currentIndex, BottomNavigationView.TabItem tabItem) {
        if (viewPager != null) viewPager.setCurrentItem(tabItem.index, false);
        if (isToGetCash()) {
            if (isFirstIntoApp() || isJoyTab(currentIndex) || isTaskTab(currentIndex) || isMeTab(currentIndex)) {
                showCoinDialog();
            }
        }
    }

    private void showCoinDialog() {
        // Created once and then reused; the isShowing check stops a second show while it is open.
        if (coinDialog == null) {
            coinDialog = new CoinDialog(this);
        }
        if (coinDialog != null && !coinDialog.isShowing()) {
            coinDialog.show();
        }
    }

    /**
     * Uses the same from-to-tab mapping as onNewIntent, but an unknown or null from leaves the
     * selection unchanged.
     */
    public void setGoPage(String from) {
        if (StringUtils.isEqual("jump_home_game_from_x5", from)) {
            int homeGameIndex = bottomNavigationView.indexOfKey("key_game_page");
            if (viewPager != null) {
                viewPager.setCurrentItem(homeGameIndex, false);
            }
            bottomNavigationView.selectTab(homeGameIndex);
        } else if (StringUtils.isEqual("jump_home_task_from_x5", from)) {
            int homeTaskIndex = bottomNavigationView.indexOfKey("key_task_page");
            if (viewPager != null) {
                viewPager.setCurrentItem(homeTaskIndex, false);
            }
            bottomNavigationView.selectTab(homeTaskIndex);
        } else if (StringUtils.isEqual("jump_home_my_from_x5", from)) {
            int homeMyIndex = bottomNavigationView.indexOfKey("key_my_page");
            if (viewPager != null) {
                viewPager.setCurrentItem(homeMyIndex, false);
            }
            bottomNavigationView.selectTab(homeMyIndex);
        }
    }

    /**
     * Runs on every return to the foreground. For the primary channel with a loaded config, it
     * sets the adapter again and reselects currIndex, hiding the bar when there is one tab or
     * none; in all other cases it only reselects currIndex.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart currIndex " + currIndex);
        from = getIntent().getStringExtra("from");
        Log.d("HomeFrom", "onStart: from" + from);
        NavigationConfig navigation = GameApplication.navigation;
        if (ChannelConfig.isPrimaryChannel() && navigation != null) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            if (viewPager != null) {
                viewPager.setAdapter(mainPagerAdapter);
                viewPager.setCurrentItem(currIndex, false);
            }
            mainPagerAdapter.notifyDataSetChanged();
            if (tabDatas.size() > 1) {
                bottomNavigationView.selectTab(currIndex);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        } else {
            if (viewPager != null) {
                viewPager.setCurrentItem(currIndex, false);
            }
            bottomNavigationView.selectTab(currIndex);
        }
        // Removing first keeps repeated onStart calls from stacking copies of the same listener.
        getWindow().getDecorView().removeOnAttachStateChangeListener(listener);
        getWindow().getDecorView().addOnAttachStateChangeListener(listener);
        Logger.log(TAG, "onStart viewPager.getCurrentItem() " + viewPager.getCurrentItem());
        // Only the my-tab jump is handled here, and it comes from the launching intent's extras.
        if (StringUtils.isNotEmpty(from)) {
            if (StringUtils.isEqual("jump_home_my_from_x5", from)) {
                setCurrentItem();
            }
        }
    }

    /**
     * Makes sure the float window is set up once per attach; a detach resets it.
     */
    private boolean isWindowAttached = false;

    private DecorViewListener listener = new DecorViewListener();

    /**
     * On the first attach after creation or after a detach, it initialises ActivityFloatManager
     * for this activity and shows its window under this activity's short class name.
     */
    class DecorViewListener implements View.OnAttachStateChangeListener {

        @Override
        public void onViewAttachedToWindow(View v) {
            Logger.log("DecorViewListener", "onViewAttachedToWindow::::isWindowAttached::::" + isWindowAttached);
            if (!isWindowAttached) {
                isWindowAttached = true;
                ActivityFloatManager.getInstance().init(HomeActivity.this);
                ActivityFloatManager.getInstance().showWindow(GameApplication.getContext(), HomeActivity.this, HomeActivity.this.getComponentName().getShortClassName());
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            Logger.log("DecorViewListener", "onViewDetachedFromWindow");
            isWindowAttached = false;
        }
    }

    /**
     * A red pack opened elsewhere is reported through the manager's flag; clearing the flag first
     * means the list refresh happens once per opening.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume currIndex " + currIndex);
        if (TinyRedPackManager.getInstance().redPackOpened) {
            TinyRedPackManager.getInstance().redPackOpened = false;
            TinyRedPackManager.getInstance().requestRedPackList(HomeActivity.this, null);
        }
        // isToGetCash below reads whatever balance AccountInfoUtil holds after this call. On
        // resume the dialog opens only for a first entry, unlike onClick.
        AccountInfoUtil.instance().getAccountInfo();
        if (isToGetCash()) {
            if (isFirstIntoApp()) {
                showCoinDialog();
            }
        }
    }

    /**
     * Opens the navigation config's drag view click URL in X5WebViewActivity; the callback puts a
     * zero delayTime and from "js" on the intent it receives, when that intent is not null.
     */
    public void goShare() {
        X5WebViewActivity.startWebViewActivity(HomeActivity.this, GameApplication.navigation.getData().getDrag_view_click_url(), new X5WebViewActivity.IntentCallback() {
            @Override
            public void callIntent(Intent data) {
                if (data != null) {
                    data.putExtra("delayTime", 0);
                    data.putExtra("from", "js");
                }

            }
        }, "webactivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(TAG, "onStop");
    }

    /**
     * shutdownNow stops the pop note timer so it sends no more messages, and clearing the handler
     * drops any pending swap or hide; otherwise the timer thread would keep posting to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        if (executorService != null) {
            executorService.shutdownNow();
        }
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
    }

    /**
     * Only a non-primary channel without network shows the offline view, which hides both pager
     * and bar. Otherwise both are shown, though requestData may still hide the bar when there is
     * at most one tab.
     */
    private void netWorkHint() {
        if (!NetworkUtils.isNetworkAvailable(this) && !ChannelConfig.isPrimaryChannel()) {
            Logger.log("HomeDebug", ">>MM>>mNotNetWorkview VISIBLE");
            if (!ChannelConfig.isPrimaryChannel()) {
                mNotNetWorkview.setVisibility(View.VISIBLE);
            } else {
                mNotNetWorkview.setVisibility(View.GONE);
            }
            viewPager.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        } else {
            mNotNetWorkview.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the tab list from the cached navigation config; with no config, tabDatas stays empty
     * and the pager gets no pages.
     */
    private void requestData() {
        if (GameApplication.navigation != null) {
            if (GameApplication.navigation.getData() != null) {
                tabDatas.clear();
                tabDatas.addAll(GameApplication.navigation.getData().getData());
            }
        }
        // Posted so the adapter and bar are set on a later pass of the main loop, not inside
        // onCreate. With more than one tab, the bar is sized and filled from the same config list
        // and currIndex is selected; otherwise the bar is hidden. The update check runs in either
        // case.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null) {
                    viewPager.setAdapter(mainPagerAdapter);
                    viewPager.setCurrentItem(currIndex, false);
                }
                mainPagerAdapter.notifyDataSetChanged();
                if (tabDatas.size() > 1) {
                    bottomNavigationView.setIndexCount(tabDatas.size());
                    bottomView.setVisibility(View.VISIBLE);
                    bottomNavigationView.setTabs(GameApplication.navigation.getData().getData());
                    bottomNavigationView.selectTab(currIndex);
                } else {
                    bottomView.setVisibility(View.GONE);
                }

                UpdateChecker.getInstance().checkUpdate(HomeActivity.this, GlobalConfig.getInstance().getUpdateConfig());
            }
        });
    }

    /**
     * Gives each live page a new URL from the freshly fetched config, pairing fragments and tabs
     * by position. It reloads only the shown page, clearing its history first so Back does not
     * return to the old URL.
     */
    private void requestDataNew() {
        String url = " http://framework.example/platform/get_navigation_conf?app_name=new_game_app";
        RetrofitHttpManager.get(url).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                Log.d(TAG, "requestDataNew onError ");
            }

            @Override
            public void onSuccess(String t) {
                Log.d(TAG, "requestDataNew OnSucceed " + t);
                JsonParser jsonParser = new JsonParser();
                NavigationConfig navigationConfig = jsonParser.fromJson(t, NavigationConfig.class);
                // An incomplete response leaves every page as it was.
                if (navigationConfig == null || navigationConfig.getData() == null || navigationConfig.getData().getData() == null)
                    return;
                // The response can arrive after the activity is destroyed; isDestroyed exists from
                // API 17, so older devices skip this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                // Walks indexes from 0 up to the pager's child view count minus one. For example,
                // with three children and current item 2, pages 0 to 2 get new URLs and only page
                // 2 reloads; page 0 is never reloaded here.
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    fragments.get(i).pageUrl = navigationConfig.getData().getData().get(i).getGameh5Url();
                    Log.d(TAG, "requestDataNew.baseUrl" + fragments.get(i).pageUrl);
                    int currentItem = viewPager.getCurrentItem();
                    // The plugin game tab has no WebView; its page is not loaded here.
                    if (i == currentItem && i != 0 && fragments.get(i).webView != null) {
                        Log.d(TAG, "requestDataNew.currentItem " + i);
                        fragments.get(i).webView.clearHistory();
                        fragments.get(i).webView.loadUrl(navigationConfig.getData().getData().get(i).getGameh5Url());
                    }
                }
            }
        });
    }

    /**
     * Fetches the config version. When code is 1 and the version differs from the one stored in
     * preferences, the new version is stored first and then requestDataNew runs. For example,
     * stored "2" and served "3" stores "3" and refetches, while a second response of "3" does
     * nothing. Malformed JSON is only printed.
     */
    private void requestUrlVersion() {
        String url = " http://framework.example/platform/get_version?app_name=new_game_app";
        RetrofitHttpManager.get(url).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                Log.d(TAG, "requestUrlVersion onError ");
            }

            @Override
            public void onSuccess(String t) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                Log.d(TAG, "requestUrlVersion OnSucceed " + t);
                try {
                    JSONObject parent = new JSONObject(t);
                    // optInt gives 0 when code is missing, so such a response takes the else
                    // branch.
                    int code = parent.optInt("code");
                    if (code == 1) {
                        JSONObject child = parent.optJSONObject("data");
                        String version = child.optString("version");
                        String oldversion = PreferenceStore.getString("sp_version_info", "sp_version_code", "");
                        if (!oldversion.equals(version)) {
                            PreferenceStore.putString("sp_version_info", "sp_version_code", version);
                            requestDataNew();
                        }
                        Logger.log(TAG, "requestUrlVersion version" + version + " oldVersion " + oldversion);
                    } else {
                        Logger.log(TAG, "requestUrlVersion code" + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager by position, so getItem
     * runs only the first time a position is needed, while instantiateItem runs every time a page
     * is attached.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        private boolean isDefault = false;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (tabDatas == null || tabDatas.size() == 0) {
                isDefault = true;
            }
            // With no tabs there are no pages: getItem reads each page from tabDatas.
            return (tabDatas == null || tabDatas.size() == 0 || isDefault) ? 0 : tabDatas.size();
        }

        /**
         * Each page gets its own tab's URL and key plus the shared config values (yaoyaole URL,
         * red URL, red count time, H5 flag). TabIndexHelper picks the fragment class name from the
         * config, the tab list and the position, and Fragment.instantiate creates that class with
         * these arguments.
         */
        @Override
        public Fragment getItem(int position) {
            NavigationConfig navigation = GameApplication.navigation;
            Bundle bundle = new Bundle();
            bundle.putString("gameh5Url", tabDatas.get(position).getGameh5Url());
            bundle.putString("yaoyaoleUrl", navigation.getData().getYaoyaole());
            bundle.putString("redUrl", navigation.getData().getRed_url());
            bundle.putInt("redCountTime", navigation.getData().getRed_count_time());
            bundle.putString("tabkey", tabDatas.get(position).getTabKey());
            bundle.putBoolean("isH5", navigation.getData().isIs_load_h5_game());
            String fragmentName = TabIndexHelper.resolveFragmentName(navigation, tabDatas, position, bundle);
            return Fragment.instantiate(HomeActivity.this, fragmentName, bundle);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the FragmentManager's existing fragment when there is one, and a fresh
            // one from getItem otherwise.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Kept at its page's index (pages are instantiated again and out of order), as
            // requestDataNew reads them.
            while (fragments.size() <= position) {
                // Pads with null so the set at position can succeed: with size 1 and position 3,
                // three nulls are added, giving size 4.
                fragments.add(null);
            }
            fragments.set(position, (BaseFragment) fragment);
            rememberTabFragment(position, fragment);
            return fragment;
        }
    }

    /**
     * Stores a typed handle by tab key. The joy, task and my tabs share x5Fragment, so it holds
     * whichever of them was instantiated last, and the game tab's type depends on the channel.
     * Keys not listed here are ignored.
     */
    private void rememberTabFragment(int position, Fragment fragment) {
        switch (tabDatas.get(position).getTabKey()) {
            case "key_first_page":
                firstFragment = (FirstFragment) fragment;
                break;
            case "key_joy_page":
            case "key_task_page":
            case "key_my_page":
                x5Fragment = (X5WebViewFragment) fragment;
                break;
            case "key_game_page":
                if (ChannelConfig.isSpecialChannel()) {
                    nativeFragment = (CaCheFragment) fragment;
                } else if (ChannelConfig.isPrimaryChannel()) {
                    gameFragmentPlugin = (GameFragmentPlugin) fragment;
                } else {
                    gameFragment = (GameFragment) fragment;
                }
                break;
        }
    }

    /**
     * Uses the one-argument setCurrentItem, which may animate, unlike the jumps elsewhere that
     * pass false.
     */
    public void setCurrentItem() {
        if (viewPager != null) viewPager.setCurrentItem(bottomNavigationView.indexOfKey("key_my_page"));
        bottomNavigationView.selectTab(bottomNavigationView.indexOfKey("key_my_page"));
    }

    class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Every page change, whether by swipe or by code, updates the static currIndex.
         */
        @Override
        public void onPageSelected(int position) {
            currIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Time of the last Back press that showed the exit toast.
     */
    long lastClickBackTime = 0;

    /**
     * Two presses within 1500 ms send the user to the launcher instead of finishing the activity.
     * For example, presses at 10000 and 11200 ms are 1200 ms apart, so the second one opens the
     * home screen. If that start throws, the activity finishes and the process exits.
     */
    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        if (time - lastClickBackTime <= 1500) {
            try {
                //回到桌面
                Intent i = new Intent();
                i.addCategory(Intent.CATEGORY_HOME);
                i.setAction(Intent.ACTION_MAIN);
                startActivity(i);
            } catch (Exception e) {
                finish();
                System.exit(0);
            }
        } else {
            ToastUtils.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            // Starts the 1500 ms window from this press.
            lastClickBackTime = System.currentTimeMillis();
        }
    }

    /**
     * The bubble's distance above the bottom; 0 means not yet computed, and showPopNote sets it to
     * 48 dp once.
     */
    private int popViewMarginBottom = 0;
    private TextView popNoteText;
    WindowManager manager = null;
    private static LayoutInflater inflater = null;
    /**
     * The bubble view, inflated once and reused for each show; hidePopNote detaches it between
     * shows.
     */
    private View view = null;
    /**
     * Index into keyOrder; schedulePopNotes starts it at the tab count and nextPopIndex steps it
     * down.
     */
    private int popIndex = 0;
    /**
     * Tab count captured in schedulePopNotes; showPopNote divides the screen width by it.
     */
    private int indexCount;

    /**
     * Steps popIndex down, wraps any value outside 1 to 3 back to 3, then maps the key to its bar
     * position. With four tabs, popIndex 4 gives 3 (my), then 2 (joy), then 1 (task), then 0 wraps
     * to 3 (my) again, so the game entry is never chosen.
     */
    private int nextPopIndex() {
        --popIndex;
        resetPopIndex();
        String key = keyOrder[popIndex];
        return StringUtils.isEqual(key, "key_my_page") ? bottomNavigationView.indexOfKey("key_my_page") : StringUtils.isEqual(key, "key_joy_page") ?
                bottomNavigationView.indexOfKey("key_joy_page") : StringUtils.isEqual(key, "key_task_page") ?
                bottomNavigationView.indexOfKey("key_task_page") : bottomNavigationView.indexOfKey("key_my_page");
    }

    private void resetPopIndex() {
        if (popIndex < 1 || popIndex >= keyOrder.length) {
            popIndex = keyOrder.length - 1;
        }
    }

    /**
     * Either action refreshes the bar's red points. Only the first user-info action is considered:
     * it schedules the bubble timer when the account has a nonzero toast time and spacing and the
     * bar has more than one tab. Both values are in seconds and become milliseconds here. Later
     * arrivals return early, even if the first one scheduled nothing.
     */
    class WXReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bottomNavigationView != null) {
                bottomNavigationView.refreshRedPoints();
            }
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                if (userInfoHandled) {
                    return;
                } else {
                    if (AccountInfoUtil.instance().getNew_toast_time() != 0
                            && AccountInfoUtil.instance().getNew_space() != 0) {
                        if (bottomNavigationView != null
                                && bottomNavigationView.getIndexCount() > 1) {
                            schedulePopNotes(true, AccountInfoUtil.instance().getNew_toast_time() * 1000, AccountInfoUtil.instance().getNew_space() * 1000);
                        }
                    }
                }
                userInfoHandled = true;
            }
        }
    }

    /**
     * Builds the floating bubble over the tab at index and removes it after the account's toast
     * time. The text comes from the hint for keyOrder[popIndex], and the per-tab show flags can
     * skip the bubble for the joy, task and my tabs. Any exception, including a zero indexCount in
     * the width division, is caught and logged.
     */
    private void showPopNote(int index) {
        try {
            if (popViewMarginBottom == 0)
                popViewMarginBottom = AppStatus.dpToPx(this, 48.0F);
            if (manager == null) {
                manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            }

            if (inflater == null) {
                inflater = LayoutInflater.from(this);
            }

            if (view == null) {
                view = inflater.inflate(R.layout.home_pop_view, null);
            }

            popNoteText = view.findViewById(R.id.pop_note_tv);
            if (StringUtils.isNotEmpty(bottomNavigationView.getHintByKey(keyOrder[popIndex]))) {
                popNoteText.setText(bottomNavigationView.getHintByKey(keyOrder[popIndex]));
            }

            String index_key = bottomNavigationView.getTabKeyAt(index);
            if (StringUtils.isEqual(index_key, "key_joy_page")) {
                if (!AccountInfoUtil.instance().isShow_joy_popu()) {
                    return;
                }
            } else if (StringUtils.isEqual(index_key, "key_task_page")) {
                if (!AccountInfoUtil.instance().isShow_task_popu()) {
                    return;
                }
            } else if (StringUtils.isEqual(index_key, "key_my_page")) {
                if (!AccountInfoUtil.instance().isShow_me_popu()) {
                    return;
                }
            }

            // Treats all tabs as equal width. With a 1080 px screen and 4 tabs each tab is 270 px;
            // at index 2 with a 200 px bubble, x = 540 + 135 - 100 = 575, measured from the left
            // edge because of START gravity.
            final int item_width = getScreenWidth() / indexCount;
            // Measuring without limits gives the bubble's natural width, which is needed before
            // the view is attached.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (view != null) {
                view.measure(w, h);
            }
            int popWidth = view.getMeasuredWidth();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 设置flag
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.START | Gravity.BOTTOM;
            // center the popup over the tab at the given index
            params.x = index * item_width + (item_width / 2) - (popWidth / 2);
            params.y = popViewMarginBottom;
            // 设置显示的模式
            params.format = PixelFormat.RGBA_8888;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

            AnimatorSet animatorSet = new AnimatorSet();  //组合动画
            // Each cycle scales the bubble up to 110% and back over 1000 ms, repeating for as long
            // as the animator runs.
            ObjectAnimator xscale = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
            ObjectAnimator yscale = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);
            xscale.setRepeatCount(ValueAnimator.INFINITE);
            yscale.setRepeatCount(ValueAnimator.INFINITE);

            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(xscale).with(yscale);

            // The view is added only when the bar has a key at popIndex and the activity is
            // neither finishing nor destroyed; the hide below is scheduled either way.
            if (StringUtils.isNotEmpty(bottomNavigationView.getTabKeyAt(popIndex))) {
                if (isDestroy(this)) {
                    return;
                }
                manager.addView(view, params);
                animatorSet.start();
            }
            // Hides after getNew_toast_time seconds; the next timer message also hides before
            // showing, so the two removals do not clash.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hidePopNote();
                }
            }, AccountInfoUtil.instance().getNew_toast_time() * 1000);
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    /**
     * The attached check skips removal when the bubble is not showing; removeViewImmediate
     * detaches it at once, so the same view can be added again in the next showPopNote.
     */
    private void hidePopNote() {
        if (manager != null && view != null && view.isAttachedToWindow()) {
            try {
                manager.removeViewImmediate(view);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Captures the tab count and resets popIndex to it. When isExec is true, it starts a
     * one-thread timer that first fires after 1000 ms and then every interval ms. Each tick runs
     * on the timer thread, so it only sends a handler message and broadcasts the title animation
     * action, leaving all view work to the main thread.
     */
    public void schedulePopNotes(boolean isExec, int toastTime, long interval) {
        indexCount = bottomNavigationView.getIndexCount();
        popIndex = indexCount;
        if (isExec) {
            // Replaces executorService; the userInfoHandled flag in WXReceiver limits the
            // broadcast path to a single call.
            executorService = Executors.newScheduledThreadPool(1);
            executorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    startTimer();
                    sendStartTitleViewAnim();
                }
            }, 1000, interval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sent through the host context's LocalBroadcastManager, so receivers registered there get it
     * on every timer tick.
     */
    private void sendStartTitleViewAnim() {
        Intent intent = new Intent();
        intent.setAction("upate_title_anim");
        LocalBroadcastManager.getInstance(GameApplication.getHostContext()).sendBroadcast(intent);
    }

    private void startTimer() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    private boolean userInfoHandled = false;
    /** The pop note timer, shut down in onDestroy. */
    private ScheduledExecutorService executorService;

    /**
     * True for null, for a finishing activity, or, from API 17, for a destroyed one; the API check
     * comes first, so older devices never call isDestroyed.
     */
    public boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    private static final int REQUEST_CODE = 0x00;

    /**
     * From API 23, it requests both storage permissions with REQUEST_CODE when write access is
     * missing; otherwise it runs the game version check with an empty result callback. Below API
     * 23 it does nothing.
     */
    private void checkFDversion(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE);
            } else {
                GameLoader.checkGameVersion(this, new GameLoader.ResultCallback() {
                    @Override
                    public void onResult(boolean succeed) {

                    }
                });
            }
        }
    }
}
