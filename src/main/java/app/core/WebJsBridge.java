/*
 * Exposes methods that game JavaScript in the WebView calls through @JavascriptInterface, and
 * answers the page by evaluating window.* functions. Bridge calls do not run on the UI thread, so
 * methods that touch views, dialogs or navigation post work with runOnUiThread, and canBack blocks
 * until the UI thread answers. The activity is held weakly, and methods that need it do nothing
 * once it is gone. Several public flags, such as interceptBack, resumePauseEnabled, the
 * back-dialog fields, userInfoListenerRegistered and pendingGameJump, are set here and left public
 * for the hosting screen.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import c.l.e.AdDialogActivity;
import c.l.e.home.HomeActivity;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.x5Webview.X5WebViewActivity;

import com.melneza.baseutils.GlobalConfig;
import com.game.trmoney.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与游戏的交互桥梁类
 * Web端通过@JavascriptInterface方法调用
 */

public class WebJsBridge {

    /**
     * Kept so showToast can cancel the previous toast, which keeps at most one toast from this
     * bridge on screen.
     */
    private Toast currentToast;
    /**
     * Weak so the bridge does not keep the activity from being collected. get() then returns null,
     * and the activity-based methods check for that.
     */
    private WeakReference<Activity> activityRef;
    private WebView webView;
    private UserInfoListener userInfoListener;
    public Vibrator vibrator;
    /**
     * The last duration the game passed to setVibrator, stored even when no vibration follows.
     */
    public int vibrateDuration = 0;
    /**
     * Set by cancelVibrator and not cleared by any method here, so after a cancel setVibrator
     * stops vibrating.
     */
    public boolean vibratorPaused = false;

    /**
     * Written by setResumePauseListener, where any non-zero value enables it.
     */
    public boolean resumePauseEnabled = false;
    public boolean interceptBack = false;
    public boolean showBackDialogEnabled = false;
    /**
     * Filled by setShowBackDialog, with empty strings when the JSON omits title or msg.
     */
    public String backDialogTitle,backDialogMessage;
    public boolean userInfoListenerRegistered = false;



    /**
     * Created once by setOnRewardAdListener and reused for every reward video, so each result goes
     * to the same window callbacks.
     */
    private AppAdManager.RewardCallback rewardAdListener;

    /**
     * 进度监听器
     */
    private ProgressListener progressListener;

    /**
     * 进度条监听器
     */
    public interface ProgressListener {
        /**
         * 设置x5加载进度
         * @param i
         */
        public void onRefreshProgressState(int i);
    }


    /**
     * The WebView is held strongly and used both for back navigation and for evaluating callback
     * JavaScript.
     */
    public WebJsBridge(Activity activity, WebView webView) {
        this.activityRef = new WeakReference<>(activity);
        this.webView = webView;
    }

    private static final String TAG = "InJavaScriptLocalObj";

    //1、获取当前app信息。
    @JavascriptInterface
    public String getClientInfo(){
        // Builds a JSON string of device and app details from GlobalConfig. Any failure while
        // building it returns the literal "error" instead, so the page receives that rather than
        // JSON.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", GlobalConfig.getInstance().getDeviceId());
            // The two capability flags are fixed at true.
            jsonObject.put("support_statistics", true);
            jsonObject.put("support_video_reward", true);
            jsonObject.put("imei", GlobalConfig.getInstance().getImei());
            jsonObject.put("channel_name", GlobalConfig.getInstance().getChannelName());
            jsonObject.put("client_version", GlobalConfig.getInstance().getVersionName());

            Logger.debug(TAG, "getClientInfo  result=" + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            return "error";
        }
    }


    //2、跳转到指定app页面。
    @JavascriptInterface
    public void goToPage(String json){

        final JSONObject payload;
        Logger.print("goToPage json="+json);
        // Empty or null input is ignored, and malformed JSON is caught below and ignored too.
        if (TextUtils.isEmpty(json)){
            return;
        }

        try {
            payload = new JSONObject(json);
            final String page = payload.optString("page");
            payload.optBoolean("need_login");

            final Activity activity = activityRef.get();

            if(activity != null) {
                // Navigation runs on the UI thread, and an unrecognized page value does nothing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("x5_webview".equals(page)){

                            String url = payload.optString("url");
                            final int delay = payload.optInt("delay");
                            // x5_webview requires a url. delay defaults to 0 when absent and is
                            // sent as the delayTime extra together with from=js.
                            if (TextUtils.isEmpty(url)){
                                return;
                            }
                            X5WebViewActivity.startWebViewActivity(activity, url, new X5WebViewActivity.IntentCallback() {
                                @Override
                                public void callIntent(Intent intent) {
                                    if (intent != null) {
                                        intent.putExtra("delayTime", delay);
                                        intent.putExtra("from", "js");
                                    }
                                }
                            }, "webactivity");
                        } else if ("go_game".equals(page)) {
                            // Inside HomeActivity the tab is switched in place. From any other
                            // activity, HomeActivity is started with the same marker as the from
                            // extra; go_task and go_mypage below follow the same pattern.
                            if(activity instanceof HomeActivity) {
                                ((HomeActivity)activity).setGoPage("jump_home_game_from_x5");
                            } else {
                                Intent intent = new Intent(activity, HomeActivity.class);
                                intent.putExtra("from", "jump_home_game_from_x5");
                                pendingGameJump = true;
                                activity.startActivity(intent);
                            }
                        } else if ("go_task".equals(page)) {
                            if(activity instanceof HomeActivity) {
                                ((HomeActivity)activity).setGoPage("jump_home_task_from_x5");
                            } else {
                                Intent intent = new Intent(activity, HomeActivity.class);
                                intent.putExtra("from", "jump_home_task_from_x5");
                                activity.startActivity(intent);
                            }
                        } else if ("go_mypage".equals(page)) {
                            if(activity instanceof HomeActivity) {
                                ((HomeActivity)activity).setGoPage("jump_home_my_from_x5");
                            } else {
                                Intent intent = new Intent(activity, HomeActivity.class);
                                intent.putExtra("from", "jump_home_my_from_x5");
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to true only when goToPage launches HomeActivity for the game page from another
     * activity. It starts false and no method here resets it.
     */
    public boolean pendingGameJump = false;

    //3、游戏中弹出指定app的弹窗
    @JavascriptInterface
    public void openAdDialog(final String json){

        Logger.print("openAdDialog json="+json);
        if (TextUtils.isEmpty(json)){
            return;
        }

        final Activity activity = activityRef.get();

        if(activity != null){
            Logger.print("openAdDialog activity="+activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog's result string comes back to the page as the single-quoted
                    // argument of window.dialogFunc.
                    AdDialogActivity.startAdDialogActivity(activity, json, null, new AdDialogActivity.DialogCallBack() {
                        @Override
                        public void onCallback(String result) {
                            evaluateJs("window.dialogFunc('"+result+"');");
                        }
                    }, false, "webactivity");
                }
            });
        }
    }

    //4、游戏中调起微信登录
    @JavascriptInterface
    public void loginWithWX() {
        final Activity activity = activityRef.get();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state value includes the current time in milliseconds, so requests made
                    // at different times carry different states.
                    req.state = "state" + System.currentTimeMillis();

                    WeChatShare weChatShare = new WeChatShare(activity);
                    boolean isSuc = weChatShare.getApi().sendReq(req);
                    // A false result from sendReq is shown to the user as a toast.
                    if (!isSuc) {
                        ToastUtils.makeText(activity, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //5、游戏中分享文本到微信
    @JavascriptInterface
    public void toWXShareText(final int shareType, final String text) {
        final Activity activity = activityRef.get();

        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A WeChatShare is constructed with the activity before the static share call;
                    // the other share methods follow the same pattern.
                    new WeChatShare(activity);
                    WeChatShare.shareText(shareType, activity, text, "分享说明");
                }
            });
        }

    }

    //6、游戏中分享网页到微信
    @JavascriptInterface
    public void toWXShareWeb(final int shareType, final String title, final String desc, final String url) {
        final Activity activity = activityRef.get();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new WeChatShare(activity);
                    WeChatShare.shareWebpage(shareType, activity, url, title, desc, null);
                }
            });
        }
    }

    //7、游戏中分享图片到微信
    @JavascriptInterface
    public void toWXShareImg(final String imagePath, final int shareType) {
        final Activity activity = activityRef.get();

        if(activity != null) {
            // Image sharing runs on a new background thread rather than the UI thread, and
            // failures are only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        new WeChatShare(activity);
                        WeChatShare.shareImage(shareType, activity, imagePath);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    //8、游戏中获得当前网络状态
    @JavascriptInterface
    public void getNetWorkStatus(){

        if (activityRef == null){
            Logger.print("backPage normalActivity null");
            return;
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            String networkType = NetworkUtils.getNetworkType(activity);
            // The network type is reported through window.isClickDetermine, the same page function
            // the back dialog uses for its buttons.
            evaluateJs("window.isClickDetermine('"+networkType+"');");
        }
    }


    //9、游戏中刷新点击提现等功能时原app的账户状态
    @JavascriptInterface
    public void refreshAccountStatus() {
        Logger.debug(TAG, "refreshAccountStatus");
        // Only starts an account-info fetch in AccountInfoUtil; nothing is returned to the page.
        AccountInfoUtil.instance().getAccountInfo();

    }

    //10、游戏中关闭游戏页
    @JavascriptInterface
    public void closePage(){

        if (activityRef != null){
            Activity activity = activityRef.get();
            if (activity != null) {
                // Not posted to the UI thread here. backPage calls this from the UI thread when
                // the WebView has no history.
                activity.finish();
            }
        }
    }

    //11、游戏中控制app回退页
    @JavascriptInterface
    public void backPage() {
        Logger.print("backPage");

        if (activityRef == null){
            Logger.print("backPage normalActivity null");
            return;
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(webView != null) {
                        // Goes back in the WebView history when possible, otherwise closes the
                        // activity through closePage.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            closePage();
                        }
                    }
                }
            });
        }
    }


    @JavascriptInterface
    public boolean canBack(){
        // 桥方法运行在 JS 线程，WebView 只能在 UI 线程访问，等待 UI 线程的结果
        final Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        // canGoBack is evaluated on the UI thread inside a FutureTask. get() blocks the bridge
        // thread until the task has run, and any exception or interruption answers false; with no
        // activity the answer is false at once.
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (webView != null && webView.canGoBack()){
                    return true;
                }
                return false;
            }
        });
        activity.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }

    //14、获取第三方广告
    @JavascriptInterface
    public void openRewardVideoAd2(final String payload){

        if (activityRef == null){
            return;
        }
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Parsing first means a malformed payload throws and no ad is shown.
                        // AppAdManager receives the raw payload string, not the parsed object.
                        JSONObject jsonObject = new JSONObject(payload);
                        jsonObject.optInt("game_id", 0);
                        jsonObject.optString("ad_type", "tt");//ad_type 可以不写，默认是tt
                        Logger.debug("InJavaScriptLocalObj", "openRewardVideoAd2 ad_slot_id=  payload=" + payload);

                        // Makes sure the shared reward callback exists before showing, so the page
                        // receives the WatchAwardedVideo callbacks even if it never called
                        // setOnRewardAdListener itself.
                        setOnRewardAdListener();
                        AppAdManager.getInstance().showRewardVideo(rewardAdListener,  activity,  payload);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //15、游戏中控制app暂停恢复
    @JavascriptInterface
    public void setResumePauseListener(int listener) {
        Logger.debug(TAG, "setResumePauseListener listener=" + listener);
        // Example: 1 or -1 enables it, 0 disables it.
        resumePauseEnabled = listener != 0;
    }

    //16、H5加载游戏进度
    @JavascriptInterface
    public void setProgress(final int i) {

        if (activityRef == null){
            return;
        }
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Values pass unchanged to the listener set by setProgressListener; with no
                    // listener they are dropped.
                    if(progressListener != null){
                        progressListener.onRefreshProgressState(i);
                    }
                }
            });
        }
    }

    /**
     * 游戏交互需要的监听器设置
     * @param listener
     */
    public void setProgressListener(ProgressListener listener){
        progressListener = listener;
    }

    /**
     * 设置看视频回调函数
     */
    @JavascriptInterface
    public void setOnRewardAdListener(){
        Logger.debug(TAG, "setOnRewardAdListener");
        // Only the first call creates the callback; later calls keep the existing one.
        if(rewardAdListener == null) {
            rewardAdListener = new AppAdManager.RewardCallback() {
                @Override
                public void onError(String placeId) {
                    Logger.debug("dbg", ">>>>>>.payd " + placeId);
                    // Each outcome calls its own window function (failed, closed or successed)
                    // with the placeId as a single-quoted argument.
                    evaluateJs("window.WatchAwardedVideoFailed('"+placeId+"');");
                }

                @Override
                public void onClose(String placeId) {
                    evaluateJs("window.WatchAwardedVideoClosed('"+placeId+"');");
                }

                @Override
                public void onReward(String placeId) {
                    evaluateJs("window.WatchAwardedVideoSuccessed('"+placeId+"');");
                }
            };
        }
    }


    /**
     * Wraps the script so that a missing page function or other JS error is caught and logged to
     * the console. The javascript: prefix lets the same string also work with loadUrl.
     */
    public static String wrapJsInTryCatch(String js) {
        Logger.debug(TAG, "buildTryCatchInjectJS js=" + js);
        return "javascript:try{" + js + "}catch(e){console.warn(e)}";
    }

    /**
     * All callbacks into the page go through here. The script runs on the UI thread, using
     * evaluateJavascript on API 19 and later and loadUrl with the javascript: URL before that.
     * Nothing runs when the activity is gone or the WebView is null.
     */
    private void evaluateJs(final String js) {
        Logger.debug(TAG, "webviewLoadJs js=" + js);
        if (activityRef == null){
            return;
        }
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(webView != null) {
                        String tryJs = wrapJsInTryCatch(js);
                        Logger.debug(TAG, "webviewLoadJs tryJs js=" + js);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(tryJs, new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    // The value returned by the evaluation is only logged.
                                    String responseJson = (String) value;
                                    Logger.debug(TAG, "webviewLoadJs responseJson =" + responseJson);
                                }
                            });
                        } else {
                            webView.loadUrl(tryJs);
                        }

                    }
                }
            });


        }
    }

    @JavascriptInterface
    public void setVibrator(int i) {
        Logger.debug(TAG, "setVibrator pause="+vibratorPaused);

        // The duration is stored before the checks, so it changes even when the call is ignored.
        // Zero or negative durations and the paused state produce no vibration.
        vibrateDuration = i;
        if(vibrateDuration <=0 || vibratorPaused) {
            return;
        }
        if (activityRef == null){
            return;
        }
        Activity activity = activityRef.get();
        // In HomeActivity it vibrates only while the ViewPager shows the tab whose key is
        // key_game_page; other activities skip this check.
        if(activity instanceof HomeActivity) {
            HomeActivity homeActivity =  ( HomeActivity)activity;
            int position = homeActivity.viewPager.getCurrentItem();
            int  gameIndex= homeActivity.bottomNavigationView.indexOfKey("key_game_page");
             if (position != gameIndex) {
                return;
            }
        }

        if (activity != null) {
            // 调用系统服务
            if(vibrator == null) {
                // Fetched lazily and cached, both for later vibrations and for cancelVibrator.
                vibrator=((Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE));
            }
            if (vibrator != null) {
                vibrator.vibrate(i);
            }
        }
    }

    @JavascriptInterface
    public void cancelVibrator() {
        // Does nothing until setVibrator has fetched the Vibrator. Once it has, the pause flag
        // blocks every later setVibrator call.
        if(vibrator != null) {
            vibratorPaused = true;
            vibrator.cancel();
        }
    }

    @JavascriptInterface
    public void statistics(String json) {
        Logger.debug(TAG, "statistics json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            // The param object becomes a string map. Each value is read with getString, so numbers
            // and booleans are tracked in their string form, and a missing param gives an empty
            // map.
            String eventId = jsonObject.optString("event_name");
            boolean isNeedUpload = jsonObject.optBoolean("need_td_upload");
            JSONObject eventValueObj = jsonObject.optJSONObject("param");
            HashMap<String, String> eventValueMap = new HashMap<>();
            if(eventValueObj != null) {
                Iterator<String> keyIter = eventValueObj.keys();
                String key;
                String value;
                while(keyIter.hasNext()) {
                    key = keyIter.next();
                    value = eventValueObj.getString(key);
                    eventValueMap.put(key, value);
                }
            }
            // A JSON error anywhere above aborts before the event is tracked.
            Analytics.trackEvent(eventId, eventValueMap);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showToast(String content, boolean isLong) {
        try {
            // The previous toast is cancelled first so rapid calls replace each other instead of
            // queueing. Any failure, including a collected activity, is swallowed.
            if(currentToast != null) {
                currentToast.cancel();
            }
            currentToast = ToastUtils.makeText(activityRef.get(), content, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            currentToast.show();
        } catch(Exception e) {
        }
    }

    @JavascriptInterface
    public void setInterceptorBack(boolean i) {
        Logger.debug(TAG, "setInterceptorBack listener=" + i);
        interceptBack = i;
    }

    @JavascriptInterface
    public void setShowBackDialog(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only stores the settings and does not show anything. Missing keys fall back to false
            // and empty strings, and malformed JSON leaves the previous values.
            showBackDialogEnabled = jsonObject.optBoolean("isShow", false);
            backDialogTitle = jsonObject.optString("title", "");
            backDialogMessage = jsonObject.optString("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showBackDialog(String json) {
        if (activityRef == null){
            return;
        }
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The title and the cancel label go through Html.fromHtml, while msg and
                        // the confirm label are set as plain text.
                        JSONObject jsonObject = new JSONObject(json);
                        String title = jsonObject.optString("title", "");
                        String msg = jsonObject.optString("msg", "");
                        String determine = jsonObject.optString("determine");
                        String cancel = jsonObject.optString("cancel");

                        final Dialog dialog = new Dialog(activityRef.get(), R.style.BaseDialog);
                        dialog.setContentView(R.layout.dialog_new_game);
                        TextView titleTV = dialog.findViewById(R.id.tv_title);
                        titleTV.setText(Html.fromHtml(title));
                        TextView msgView = dialog.findViewById(R.id.tv_msg);
                        msgView.setText(msg);
                        TextView closeView = dialog.findViewById(R.id.btn_close);
                        closeView.setText(Html.fromHtml(cancel));
                        // Each button cancels the dialog and reports the choice through
                        // window.isClickDetermine with 'false' for cancel and 'true' for confirm.
                        closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                                evaluateJs("window.isClickDetermine('false');");
                            }
                        });
                        Button confirmBtn = dialog.findViewById(R.id.btn_ok);
                        confirmBtn.setText(determine);
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                                evaluateJs("window.isClickDetermine('true');");
                            }
                        });
                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置用户信息监听
     * @param listener
     */
    public void setUserInfoListener(UserInfoListener listener){
        userInfoListener = listener;
    }

    /**
     * 注册用户信息
     */
    @JavascriptInterface
    public void registerUserInfoListener(){
        Logger.debug(TAG, "registerUserInfoListener");
        // The flag is set even when no listener is attached, so it records the page's request
        // rather than whether it was forwarded.
        userInfoListenerRegistered = true;
        if(userInfoListener != null) {
            userInfoListener.registerUserInfoListener();
        }
    }

    /**
     * 解除注册用户信息
     */
    @JavascriptInterface
    public void unRegisterUserInfoListener(){
        Logger.debug(TAG, "registerUserInfoListener");
        // Cleared even without a listener, mirroring registerUserInfoListener.
        userInfoListenerRegistered = false;
        if(userInfoListener != null) {
            userInfoListener.unRegisterUserInfoListener();
        }
    }

    //17、获取APP名称
    @JavascriptInterface
    public String getAppName(){
        // Returns a fixed package-name string, the same literal as ServerConfig.appPackage, rather
        // than reading it from the activity.
        return "com.game.trmoney";
    }
}
