/*
 * Shows a plugin placeholder page with a pulsing start button and the shared title bar instead of
 * a WebView. Tapping the button starts the activity named by GameApplication.getCurrentVest.
 * onCreate reads the title-bar inputs from the arguments. onCreateView registers a receiver for
 * the same four actions GameFragment uses and starts an endless scale animation. Visibility and
 * lifecycle callbacks show or hide the inner root layout and resume or pause that animation, and
 * onDestroy unregisters the receiver and cancels it.
 */
package c.l.e.fragment;

import app.core.Logger;
import app.core.StringUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import c.l.e.GameApplication;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.views.TitleView;

import com.game.trmoney.R;

/**
 * 插件模式游戏页面包装
 */
public class GameFragmentPlugin extends BaseFragment {


    /**
     * Inner layout found by id, not the inflated view that onCreateView returns; it is null until
     * the first onCreateView, hence the checks in the callbacks.
     */
    private RelativeLayout rootView;
    private Button startButton;

    private GamePluginReceiver receiver;
    private TitleView titleBar;


    private String yaoyaoleUrl;
    private String redUrl;
    private int redCountTime;

    /**
     * Rebuilt in every onCreateView; the set drives both scale animators together.
     */
    private AnimatorSet animatorSet;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    /**
     * Read only once in onCreateView, so it must be set before the view is created to have an
     * effect.
     */
    public boolean hideTitle = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments(getArguments());

    }

    private void handleArguments(Bundle args) {
        if (args != null) {
            pageUrl = args.getString("url");  /**键名 必须对应 */
            yaoyaoleUrl = args.getString("yaoyaoleUrl"); /**键名 必须对应 */
            redUrl = args.getString("redUrl"); /**键名 必须对应 */
            redCountTime = args.getInt("redCountTime");
            Logger.log("GameFragmentPlugin", "handleArguments url=" + pageUrl);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_plugin_layout, container, false);
        this.rootView = (RelativeLayout) rootView.findViewById(R.id.rootview);
        startButton = (Button) rootView.findViewById(R.id.start_plugin_game);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentName currentGame =GameApplication.getCurrentVest();
                // The intent carries only an explicit component, with no action, data or extras.
                Intent intent = new Intent().setComponent(currentGame);
                startActivity(intent);
            }
        });
        // A recreated view replaces the receiver of the previous one; onDestroy unregisters the last.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        receiver = new GamePluginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");
        filter.addAction("action_refresh_red_count_state");
        filter.addAction("action_refresh_user_info_state");
        filter.addAction("upate_title_anim");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        titleBar = (TitleView) rootView.findViewById(R.id.title_bar_second);
        titleBar.updateVisibility(yaoyaoleUrl, redUrl, redCountTime);
        if (this.hideTitle) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleBar.refreshAccountInfo();
                }
            }, 500);
        }

        //动画初始化
        // The pulse of a previous view repeats forever, so it is cancelled before it is replaced.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // Each cycle scales the button from 1 to 1.15 and back to 1 on both axes; the set's 500 ms
        // duration applies to each child.
        scaleXAnimator = ObjectAnimator.ofFloat(startButton, "scaleX", 1f, 1.15f, 1f);
        scaleYAnimator = ObjectAnimator.ofFloat(startButton, "scaleY", 1f, 1.15f, 1f);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();

        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
            if (animatorSet != null) {
                // Calling start() on the set restarts the pulse from the beginning, after pause()
                // froze it when the page was hidden.
                animatorSet.start();
            }
            /**更新帐户信息*/
            AccountInfoUtil.instance().getAccountInfo();

            if (rootView != null) {
                /**更新帐户信息*/
                titleBar.refreshAccountInfo();
            }
        } else {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            if (animatorSet != null) {
                animatorSet.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rootView != null) {
            // These two lifecycle hooks toggle only the layout, regardless of the visibility hint,
            // and leave the animation running.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        if (animatorSet != null) {
            animatorSet.cancel();
        }

    }

    @Override
    protected String getPageId() {
        return "p_game_fragment_plugin";
    }

    /**
     * 广播接收类
     */
    class GamePluginReceiver extends BroadcastReceiver {
        private GamePluginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_login".equals(intent.getAction())) {
                //微信登陆推送
                String wxCode = intent.getStringExtra("code");
                if (StringUtils.isNotEmpty(wxCode)) {
                    // escape so the code cannot break out of the JS string literal
                    String safeCode = wxCode.replace("\\", "\\\\").replace("'", "\\'");
                    runJs("window.getWXCode('" + safeCode + "')");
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
