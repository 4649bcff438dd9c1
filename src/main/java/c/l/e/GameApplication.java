package c.l.e;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.liulishuo.filedownloader.FileDownloader;
import com.melneza.baseutils.GlobalConfig;

import app.core.AdManager2;
import app.core.ActivityLifecycleHelper;
import app.core.ActivityTracker;
import app.core.AppContext;
import app.core.BoxLogUploader;
import app.core.BoxTracker2;
import app.core.ChannelConfig;
import app.core.OaidHelper;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.factory.SMBAdManagerHolder;
import c.l.e.entry.NavigationConfig;

/**
 * 应用入口：保存导航配置和当前马甲游戏，启动时初始化各基础模块。
 */
public class GameApplication extends Application {

    /**
     * 马甲包名，下标即 currentVestIndex（与 WelcomeActivity 的分支一致）。
     */
    private static final String[] VEST_PACKAGES = {
            "c.l.fd", "c.l.kh", "c.l.ds", "c.l.hz", "c.l.qs", "com.game.trmoney", "com.game.qcmoney"
    };
    /**
     * 各马甲共用同一启动页。
     */
    private static final String VEST_ENTRY = "c.l.e.WelcomeActivity";

    public static NavigationConfig navigation;
    public static int currentVestIndex;

    private static GameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        GlobalConfig.getInstance().init(this, ChannelConfig.getChannelCode(), "");
        // 统计：页面/自定义事件与广告事件共用 boxlog.db 队列，按间隔定时上报到后台
        BoxLogUploader uploader = new BoxLogUploader();
        BoxTracker2.init(this, uploader, GlobalConfig.isDebug);
        BoxTracker2.setUploadPolicy(BoxTracker2.UploadPolicy.UPLOAD_POLICY_INTERVAL);
        BoxTracker.initialize(this, uploader, GlobalConfig.isDebug);
        new OaidHelper(null).initOaid(this);
        // 记录当前显示的 Activity：悬浮服务 GameService 在它上面播放激励视频
        ActivityLifecycleHelper.registerLifecycleCallbacks(this, new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // 下载组件（应用升级包、离线游戏包）
        FileDownloader.setupOnApplicationOnCreate(this);
        // 广告：ADX 客户端（拉取广告配置）、聚合 SDK 和头条 SDK；Yomob 需要 Activity，在开屏启动
        AdTool.initialize(new AdTool.Builder().setAppId(AdManager2.ADX_APP_ID)
                .setDebug(GlobalConfig.isDebug).setContext(this).build());
        AdUnionTool.initialize(this, GlobalConfig.isDebug);
        SMBAdManagerHolder.init(this, AdManager2.TT_APP_ID);
    }

    public static ComponentName getCurrentVest() {
        return new ComponentName(VEST_PACKAGES[currentVestIndex], VEST_ENTRY);
    }

    public static Context getHostContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
