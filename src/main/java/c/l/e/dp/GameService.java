/*
 * Overlays a title bar, a bottom tab strip, a guide screen and a content panel onto another
 * process's window. The other process drives the overlays through numbered messages sent to a
 * Messenger. Binding registers a local broadcast receiver and returns the Messenger's binder.
 * Message 1 delivers a window token: the service fetches the navigation config into
 * GameApplication.navigation if it is absent, then inflates and attaches the two menu views.
 * Message 2 or unbinding removes the views, and other messages preload or show a rewarded video,
 * show a guide, or time a page visit for analytics. The token kept from message 1 is reused later
 * for the guide and the content panel, and homeActive decides whether tab taps open HomeActivity
 * or the in-window panel.
 */
package c.l.e.dp;

import app.core.ActivityTracker;
import app.core.AppAdManager;
import app.core.Analytics;
import app.core.ClickUtils;
import app.core.ConfigLoader;
import app.core.DrawableUtils;
import app.core.Logger;
import app.core.MessageCenter;
import app.core.ScreenUtils;
import app.core.ServiceFloatManager;
import app.core.StringUtils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import c.l.e.GameApplication;
import c.l.e.entry.NavigationConfig;
import c.l.e.entry.TinyRedPack;
import c.l.e.home.HomeActivity;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.home.view.AllContentViewGroup;
import c.l.e.views.BottomNavigationView;
import c.l.e.views.TinyRedPackViewPlugin;
import c.l.e.views.TitleViewPlugin;

import com.game.trmoney.R;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles taps from two sources: View.OnClickListener receives taps on the title bar's red view,
 * and OnItemClickListener receives taps on bottom tabs.
 */
public class GameService extends Service implements View.OnClickListener, BottomNavigationView.OnItemClickListener {

    private static final String TAG = "GameServiceTag";

    /**
     * Both menu views are created in loadNavigationAndShow. The top view's measured height later
     * sets where the content panel starts.
     */
    private View topMenuView;
    private View bottomMenuView;
    private TitleViewPlugin titleViewPlugin;
    public BottomNavigationView bottomNavigation;
    /**
     * Created in onBind, so refreshBottomNav must not run before a bind. refreshBottomNav clears
     * and refills the list on every refresh.
     */
    private List<NavigationConfig.DataBeanX.DataBean> navigationItems;
    /**
     * The no-argument Handler constructor ties ServiceHandler to the looper of the thread
     * constructing the service, so incoming messages are handled on that thread.
     */
    private final Messenger messenger = new Messenger(new ServiceHandler());
    /**
     * Holds the ad preloaded by message 65. showRewardAd consumes it and resets it to null, so a
     * held ad is shown at most once.
     */
    private UnionRewardVideoAd rewardVideoAd;
    private GameReceiver receiver;
    /**
     * When true, tab and guide taps switch pages in the in-window content panel instead of
     * launching HomeActivity. In this class it is only read.
     */
    private boolean homeActive = false;
    /**
     * Set once the menu views have been built. The update_navigation broadcast uses it to skip
     * refreshing views that do not exist yet.
     */
    private boolean viewShowed = false;
    /**
     * Window token from the last accepted message 1. The guide and the content panel attach to the
     * client window with it and are skipped while it is null.
     */
    private IBinder windowToken;
    private AllContentViewGroup allContentView;
    private View guideView;
    private TinyRedPackViewPlugin tinyRedPackView;
    public static boolean redPackTapped = false;
    /**
     * Zero means no page entry is being timed. reportLeavePage reports nothing while it is zero.
     */
    private long pageEnterTime = 0;
    /**
     * Overwritten by every createLayoutParams call, so after both menus are attached it holds the
     * bottom menu's parameters.
     */
    private WindowManager.LayoutParams layoutParams;
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a fresh receiver and registers it for the five local actions that
        // GameReceiver dispatches on; onUnbind unregisters that same instance.
        Logger.info(TAG, "onBind " + Process.myPid());
        navigationItems = new ArrayList<>();
        receiver = new GameReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_login");
        intentFilter.addAction("action_refresh_red_count_state");
        intentFilter.addAction("action_refresh_user_info_state");
        intentFilter.addAction("upate_title_anim");
        intentFilter.addAction("update_navigation");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        Logger.debug(TAG, "onBind GameApplication.navigation ==null " + (GameApplication.navigation == null));
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "onUnbind!!! " + intent);
        // Views are detached before the receiver is unregistered, so no broadcast can arrive while
        // views are being torn down.
        removeViews();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        return super.onUnbind(intent);
    }

    private void loadNavigationAndShow(IBinder token) {
        // Without a config the method loads one asynchronously and calls itself again; the second
        // call passes this check because the callback has already stored the config.
        if (GameApplication.navigation == null) {
            ConfigLoader.loadNavigation(new ConfigLoader.NavigationCallback() {
                @Override
                public void onNavigationLoaded(NavigationConfig navigation) {
                    // A null or empty config ends the chain quietly, so no menu is shown and no
                    // further load is tried.
                    if (navigation == null || navigation.getData() == null) {
                        return;
                    }
                    GameApplication.navigation = navigation;
                    Logger.info(TAG, "navigation getYaoyaole " + navigation.getData().getYaoyaole());
                    loadNavigationAndShow(token);
                }
            });
            return;
        }
        Logger.debug(TAG, ">>>addView GameApplication.navigation ==null " + (GameApplication.navigation == null));
        // Set even when the token is null. In that case the views are inflated and wired up but
        // never attached.
        viewShowed = true;
        WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        topMenuView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.floating_game_menu_top, null);

        titleViewPlugin = topMenuView.findViewById(R.id.title_bar);
        titleViewPlugin.setFromGamePlugin(true);
        tinyRedPackView = topMenuView.findViewById(R.id.tiny_red_pack_view);

        // The small red-pack view is made visible here only if it has already shown an ad;
        // otherwise it keeps its layout visibility.
        if (tinyRedPackView.adShown) {
            tinyRedPackView.setVisibility(View.VISIBLE);
        }

        titleViewPlugin.redView.setOnClickListener(this);
        titleViewPlugin.setOnTitleClickListener(new TitleViewPlugin.OnTitleClickListener() {
            @Override
            public void onTitleClick() {
                // Tapping the title opens page 3, the same page as the key_my_page tab.
                startHomeActivity(3);
            }
        });

        updateTitleBar();

        if (token != null) {
            // Both menus need the token because TYPE_APPLICATION_PANEL windows attach to the
            // client's window rather than standing alone.
            windowManager.addView(topMenuView, createLayoutParams(true, token));
        }

        bottomMenuView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.floating_game_menu_bottom, null);
        bottomNavigation = bottomMenuView.findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemClickListener(this);
        refreshBottomNav();
        if (token != null) {
            windowManager.addView(bottomMenuView, createLayoutParams(false, token));
        }
    }

    private void updateTitleBar() {
        NavigationConfig navigation = GameApplication.navigation;
        if (navigation == null || navigation.getData() == null) {
            return;
        }
        Logger.info(TAG, "navigation getYaoyaole " + navigation.getData().getYaoyaole());
        titleViewPlugin.updateNavigation(navigation.getData().getYaoyaole(), navigation.getData().getRed_url(),
                navigation.getData().getRed_count_time());
    }

    private void refreshBottomNav() {
        // Clearing first means a missing config leaves the list empty instead of showing stale
        // tabs.
        navigationItems.clear();
        if (GameApplication.navigation == null) {
            return;
        }
        navigationItems.addAll(GameApplication.navigation.getData().getData());
        // A strip with one tab is pointless, so it is shown only for two or more items. For
        // example, 4 items set an index count of 4, show the strip and select tab 0, while 0 or 1
        // item hides it.
        if (navigationItems.size() > 1) {
            bottomNavigation.setIndexCount(navigationItems.size());
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigation.setTabs(navigationItems);
            bottomNavigation.selectTab(0);
        } else {
            bottomNavigation.setVisibility(View.GONE);
        }
    }

    private void removeViews() {
        Logger.debug(TAG, ">>>removeView");
        WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        // Each removal checks attachment and swallows exceptions, so one failed removal does not
        // stop the others.
        if (windowManager != null) {
            if (topMenuView != null && topMenuView.isAttachedToWindow()) {
                try {
                    windowManager.removeView(topMenuView);
                } catch (Exception ignore) {
                }
            }
            if (bottomMenuView != null && bottomMenuView.isAttachedToWindow()) {
                try {
                    windowManager.removeView(bottomMenuView);
                } catch (Exception ignore) {

                }
            }
        }
        // The guide and the content panel hang on the same client window, so they go with it.
        removeViewSafely(guideView);
        removeAllContentView();

        // Also drops the floating window registered under "gamePlugin" in registerPlugin.
        ServiceFloatManager.getInstance().removeWindow("gamePlugin");

    }

    private void removeViewSafely(View view) {
        WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        if (windowManager != null && view != null && view.isAttachedToWindow()) {
            try {
                windowManager.removeView(view);
            } catch (Exception ignore) {

            }
        }
    }

    private ViewGroup.LayoutParams createLayoutParams(boolean isTitle, IBinder token) {
        // The title is 40% of the screen width and is offset 60% from the left, so it covers the
        // right part of the top edge. On a 1080-pixel-wide screen it is 432 wide at x 648, ending
        // at 1080. The bottom menu spans the full width at the dialog button height.
        layoutParams =
                new WindowManager.LayoutParams(
                        isTitle ? (int) (ScreenUtils.getScreenWidth(getApplicationContext()) * 0.4f) : WindowManager.LayoutParams.MATCH_PARENT,
                        isTitle ? WindowManager.LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(R.dimen.dialog_btn_height),
                        isTitle ? (int) (ScreenUtils.getScreenWidth(getApplicationContext()) * 0.6f) : 0,
                        0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

        layoutParams.token = token;
        Logger.info(TAG, " getLayoutParams .tttttttt " + layoutParams.token);
        layoutParams.gravity = isTitle ? Gravity.LEFT | Gravity.TOP : Gravity.BOTTOM;
        return layoutParams;
    }

    @Override
    public void onClick(int position, BottomNavigationView.TabItem tabItem) {
        Logger.info(TAG, " onClick index = " + tabItem.tabKey);
        // Each tab key maps to an action: the game tab returns to the app entry, the joy, task and
        // my tabs open pages 1, 2 and 3, and unknown keys do nothing.
        switch (tabItem.tabKey) {
            case "key_game_page":
                openAppEntry();
                break;
            case "key_joy_page":
                startHomeActivity(1);
                break;
            case "key_task_page":
                startHomeActivity(2);
                break;
            case "key_my_page":
                startHomeActivity(3);
                break;
        }
    }

    private void startHomeActivity(int pageIdx) {
        Logger.debug(TAG, ">>>> HomeActivityTag startHomeActivity pageIdx " + pageIdx);
        // When homeActive is set, the page opens inside the client window; otherwise HomeActivity
        // opens on the requested page.
        if (homeActive) {
            gotoAllContentPage(pageIdx);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("currIndex", pageIdx);
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The floating "gamePlugin" window is removed once HomeActivity takes over.
            ServiceFloatManager.getInstance().removeWindow("gamePlugin");
        }
    }

    private void openAppEntry() {
        // With the in-window panel in use, going back to the game only means detaching the panel.
        if (homeActive) {
            removeAllContentView();
            return;
        }
        // Any failure while refreshing the account or launching the entry component is swallowed,
        // so a failed launch is silent.
        try {
            AccountInfoUtil.instance().getAccountInfo();
            if (titleViewPlugin != null) {
                titleViewPlugin.refresh();
            }

            Intent intent = new Intent();
            // The target component comes from GameApplication.getCurrentVest(), not from a fixed
            // activity class.
            intent.setComponent(GameApplication.getCurrentVest());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception ignore) {
        }
    }

    private void gotoAllContentPage(int pageType) {
        // An attached panel is reused and only switched to the new page.
        if (allContentView != null && allContentView.isAttachedToWindow()) {
            allContentView.gotoPage(pageType);
            return;
        }
        WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        allContentView = (AllContentViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.all_content_view_group, null);


        // The panel fills the space below the top menu. With a 1920-pixel screen and a 150-pixel
        // top menu it is 1770 high at y 150. This reads topMenuView, so loadNavigationAndShow must
        // have run first.
        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        ScreenUtils.getScreenHeight(getApplicationContext()) - topMenuView.getMeasuredHeight(),
                        0,
                        topMenuView.getMeasuredHeight(),
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

        layoutParams.token = windowToken;
        Log.i("devtrace", " getLayoutParams .tttttttt " + layoutParams.token);
        layoutParams.gravity = Gravity.TOP;
        // With no token the new panel is inflated and stored but never attached, so the next call
        // inflates it again.
        if (layoutParams.token == null) {
            return;
        }
        windowManager.addView(allContentView, layoutParams);
    }

    private void removeAllContentView() {
        WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        if (windowManager != null && allContentView != null && allContentView.isAttachedToWindow()) {
            try {
                windowManager.removeView(allContentView);
            } catch (Exception ignore) {

            }
        }
    }

    class GameReceiver extends BroadcastReceiver {
        private GameReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // All broadcasts are ignored until the title bar exists, because every branch acts on
            // it.
            if (titleViewPlugin == null) {
                return;
            }
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                titleViewPlugin.refresh();
            } else if (StringUtils.isEqual("action_refresh_red_count_state", intent.getAction())) {
                // A missing count_time starts the countdown from 0.
                titleViewPlugin.startCountdown(intent.getIntExtra("count_time", 0));
            } else if (StringUtils.isEqual("upate_title_anim", intent.getAction())) {
                titleViewPlugin.nextAnimation();

            } else if (StringUtils.isEqual("update_navigation", intent.getAction())) {
                Logger.debug(TAG, "onReceive isViewShowed " + viewShowed + "GameApplication.navigation ==null " + (GameApplication.navigation == null));
                // The navigation refresh only touches views that already exist, so it waits until
                // the menus have been built.
                if (viewShowed) {
                    updateTitleBar();
                    refreshBottomNav();
                }
            }
        }
    }

    public class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Any message that carries a reply Messenger replaces MessageCenter.client, so the
            // most recent sender becomes the target for replies.
            if (msg.replyTo != null) {
                MessageCenter.client = msg.replyTo;
            }
            switch (msg.what) {
                case 1:
                    // Message 1 without a token is dropped entirely, so neither the menus nor the
                    // plugin window appear.
                    if (msg.getData().getBinder("token") == null) {
                        return;
                    }
                    windowToken = msg.getData().getBinder("token");
                    //添加到窗口
                    loadNavigationAndShow(windowToken);
                    // Called right after loadNavigationAndShow, so while the config is still
                    // loading it receives a null navigation.
                    registerPlugin(windowToken);
                    Log.d("devlog", "handleMessage: MSG_ADD_VIEW1");
                    break;

                case 2:
                    removeViews();
                    break;
                case 65:
                    // Preloading happens only when a payload is present. Load errors are ignored,
                    // and a new load replaces any ad already held.
                    if (msg.getData().getLong("payload", -1) != -1) {
                        AppAdManager.getInstance().loadRewardVideo(new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                            @Override
                            public void onLoad(UnionRewardVideoAd unionRewardVideoAd) {
                                rewardVideoAd = unionRewardVideoAd;
                                Logger.debug(TAG, " onLoad " + unionRewardVideoAd);
                            }

                            @Override
                            public void onError(int code, String message) {
                            }
                        });
                    }
                    break;
                case 64:
                    // Message 64 needs a payload; arg1 carries the caller's type, which is echoed
                    // in every reply.
                    final long payload = msg.getData().getLong("payload", -1L);
                    if (payload == -1) {
                        return;
                    }
                    final int type = msg.arg1;
                    showRewardAd(payload, type);
                    break;
                // Messages 66, 67 and 68 select guide layouts 0, 1 and 5.
                case 66:
                    showGuide(0);
                    break;
                case 67:
                    showGuide(1);
                    break;
                case 68:
                    showGuide(5);
                    break;
                case 69:
                    reportEnterPage();
                    break;
                case 70:
                    Logger.debug("pluginReport", "leave plugin startTime " + pageEnterTime);
                    // If this service never saw an enter message, the start time supplied by the
                    // sender is used, so a duration can still be reported. If startTime is absent,
                    // getLong returns 0 and reportLeavePage reports nothing.
                    if (pageEnterTime == 0) {
                        pageEnterTime = msg.getData().getLong("startTime");
                        Logger.debug("pluginReport", ">>>> msg.getData() startTime " + pageEnterTime);
                    }
                    reportLeavePage();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Shows a rewarded video for a request from the client process. Results go back through
     * MessageCenter.handler: what 1 means close or reward, what -1 means error, and arg1 echoes
     * the caller's type. If no preloaded ad is held, AppAdManager loads and shows one itself, with
     * the payload passed as a string.
     */
    private void showRewardAd(final long payload, final int type) {
        if (rewardVideoAd != null) {
            rewardVideoAd.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdVideoBarClick() {
                }

                @Override
                public void onAdClose() {
                    Logger.debug(TAG, Process.myPid() + " type " + type + " AdManager.onClose " + payload);
                    // Both close and completion send what 1, so a receiver may get two success
                    // messages for one ad. obj is the Long payload here but a String reason in the
                    // AppAdManager path.
                    Message toBrowser = MessageCenter.handler.obtainMessage(1);
                    toBrowser.obj = payload;
                    toBrowser.arg1 = type;
                    MessageCenter.handler.sendMessage(toBrowser);
                    // After the ad closes, the user is sent back to the app entry, or the
                    // in-window panel is closed.
                    openAppEntry();//广告关闭后回到app
                }

                @Override
                public void onVideoComplete() {

                    Logger.debug(TAG, Process.myPid() + " type " + type + " AdManager.onReward " + payload);
                    Message toBrowser = MessageCenter.handler.obtainMessage(1);
                    toBrowser.obj = payload;
                    toBrowser.arg1 = type;
                    MessageCenter.handler.sendMessage(toBrowser);
                }

                @Override
                public void onVideoError() {
                    // An error replies with what -1 and carries the Long payload in obj.
                    Message toBrowser = MessageCenter.handler.obtainMessage(-1);
                    toBrowser.obj = payload;
                    toBrowser.arg1 = type;
                    MessageCenter.handler.sendMessage(toBrowser);
                }

                @Override
                public void onRewardVerify(boolean b, int i, String s) {

                }

                @Override
                public void onSkippedVideo() {

                }
            });
            // The ad is shown over whatever activity ActivityTracker currently reports.
            rewardVideoAd.showRewardVideoAd(ActivityTracker.getInstance().getActivity());
            // The preloaded ad is dropped once shown. The next request therefore uses the
            // AppAdManager path unless message 65 has preloaded another ad.
            rewardVideoAd = null;
            Logger.debug(TAG, Process.myPid() + " lastRewardAd " + payload);

        } else {
            Logger.debug(TAG, Process.myPid() + " MSG_SHOW_AD " + payload);
            Logger.debug(TAG, Process.myPid() + " MSG_SHOW_AD " + type + " " + ActivityTracker.getInstance().getActivity());
            AppAdManager.getInstance().showRewardVideo(new AppAdManager.RewardCallback() {
                @Override
                public void onError(String reason) {

                    Message toBrowser = MessageCenter.handler.obtainMessage(-1);
                    toBrowser.obj = reason;
                    toBrowser.arg1 = type;
                    MessageCenter.handler.sendMessage(toBrowser);
                }

                @Override
                public void onClose(String reason) {
                    Logger.debug(TAG, Process.myPid() + " type " + type + " AdManager.onClose " + reason);
                    Message toBrowser = MessageCenter.handler.obtainMessage(1);
                    toBrowser.obj = reason;
                    toBrowser.arg1 = type;
                    MessageCenter.handler.sendMessage(toBrowser);
                    openAppEntry();//广告关闭后回到app
                }

                @Override
                public void onReward(String reason) {
                    Logger.debug(TAG, Process.myPid() + " type " + type + " AdManager.onReward " + reason);
                    Message toBrowser = MessageCenter.handler.obtainMessage(1);
                    toBrowser.obj = reason;
                    toBrowser.arg1 = type;
                    MessageCenter.handler.sendMessage(toBrowser);
                }
            }, ActivityTracker.getInstance().getActivity(), payload + "");
        }
    }

    private void registerPlugin(IBinder windowToken) {
        // ServiceFloatManager is initialised with this service before the "gamePlugin" window is
        // shown on the given token.
        ServiceFloatManager.getInstance().init(GameService.this);
        ServiceFloatManager.getInstance().showWindow(GameApplication.getContext(), "gamePlugin", this, windowToken, GameApplication.navigation);
    }

    private void showGuide(final int type) {
        // Only one guide is shown at a time; a request made while a guide is attached is ignored.
        if (guideView != null && guideView.isAttachedToWindow()) {
            return;
        }
        WindowManager windowManager = (WindowManager) GameService.this.getSystemService(WINDOW_SERVICE);
        guideView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.game_guide, null);
        ImageButton btnGuide = guideView.findViewById(R.id.btn_guide);
        ImageButton btnTip = guideView.findViewById(R.id.btn_tip);
        // Each type picks its own background, and types 0 and 1 and 5 each show just one button.
        // Any other type keeps the layout's defaults.
        switch (type) {
            case 0:
                guideView.findViewById(R.id.layout_game_guide)
                        .setBackground(DrawableUtils.getDrawable(this, "guide_bg_0"));
                btnTip.setImageDrawable(DrawableUtils.getDrawable(this, "btn_guide_0"));
                btnGuide.setVisibility(View.GONE);
                btnTip.setVisibility(View.VISIBLE);
                break;
            case 1:
                guideView.findViewById(R.id.layout_game_guide)
                        .setBackground(DrawableUtils.getDrawable(this, "guide_bg_1"));
                btnGuide.setImageDrawable(DrawableUtils.getDrawable(this, "btn_guide_1"));
                btnGuide.setVisibility(View.VISIBLE);
                btnTip.setVisibility(View.GONE);
                break;
            case 5:
                guideView.findViewById(R.id.layout_game_guide)
                        .setBackground(DrawableUtils.getDrawable(this, "guide_bg_5"));
                btnGuide.setImageDrawable(DrawableUtils.getDrawable(this, "btn_guide_5"));
                btnGuide.setVisibility(View.VISIBLE);
                btnTip.setVisibility(View.GONE);
                break;
        }

        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
        layoutParams.token = windowToken;
        layoutParams.gravity = Gravity.CENTER;


        // A tap on the background dismisses only guide 0.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    removeViewSafely(guideView);
                }
            }
        });
        // For guide 1 the guide button opens page 2 and for guide 5 it opens page 3; for any type
        // it then removes the guide.
        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    startHomeActivity(2);
                } else if (type == 5) {
                    startHomeActivity(3);
                }
                removeViewSafely(guideView);
            }
        });
        // Without a token the guide is built but never attached, and guideView still points to the
        // unattached view.
        if (layoutParams.token == null) {
            return;
        }
        windowManager.addView(guideView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped by ClickUtils.isFastClick.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (tinyRedPackView != null) {
            startHomeActivity(2);
            redPackTapped = true;
            // Each tap on the red view opens page 2 and toggles the small red-pack view.
            if (tinyRedPackView.getVisibility() == View.GONE) {
                tinyRedPackView.setVisibility(View.VISIBLE);
                if (tinyRedPackView.getPackListSize() > 0) {
                    int shortestTime = ((TinyRedPack) tinyRedPackView.getPackList().get(0)).getNeed_time();
                    // The countdown starts from the smallest need_time among all entries except
                    // the last, because index size-2 is skipped and index size-1 is never read.
                    // For need times [30,10,20,5] it compares 30, 10 and 20 and starts at 10.
                    for (int i = 0; i < tinyRedPackView.getPackList().size() - 1; i++) {
                        if (i != tinyRedPackView.getPackList().size() - 2) {
                            int nextNeedTime = ((TinyRedPack) tinyRedPackView.getPackList().get(i + 1)).getNeed_time();
                            shortestTime = shortestTime > nextNeedTime ? nextNeedTime : shortestTime;
                        }
                    }
                    if (titleViewPlugin != null) {
                        titleViewPlugin.startCountdown(shortestTime);
                    }
                    Logger.debug(TAG, "shortestTime " + shortestTime);
                }
            } else {
                tinyRedPackView.setVisibility(View.GONE);
            }
        }

    }

    private void reportEnterPage() {
        Logger.debug("pluginReport", "enterPage startTime " + pageEnterTime);
        // Each enter resets the start time, so a second enter before a leave restarts the timing.
        pageEnterTime = System.currentTimeMillis();
        HashMap<String, String> body = new HashMap<>();
        body.put("type", "plugin");
        Analytics.trackPageEnter("p_game_plugin", body);
    }

    private void reportLeavePage() {
        Logger.debug("pluginReport", "leavePage startTime " + pageEnterTime);
        if (pageEnterTime == 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Duration is in milliseconds. An enter at 1000000 and a leave at 1045000 report "45000".
        long duration = System.currentTimeMillis() - pageEnterTime;
        Logger.debug("pluginReport", "leavePage >>>>duration " + duration);
        map.put("duration", String.valueOf(duration));
        map.put("type", "plugin");
        map.put("act_page", "p_game_plugin");
        Analytics.trackPageLeave("p_game_plugin", map);
        // Resetting to zero makes a repeated leave without a new enter report nothing.
        pageEnterTime = 0;
    }
}
