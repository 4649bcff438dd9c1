package c.l.e;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.liulishuo.filedownloader.FileDownloader;
import com.melneza.baseutils.GlobalConfig;

import app.core.AppAdManager;
import app.core.ActivityLifecycleHelper;
import app.core.ActivityTracker;
import app.core.AppContext;
import app.core.BoxLogUploader;
import app.core.ChannelConfig;
import app.core.OaidHelper;
import app.core.StatTracker;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.factory.TTAdManagerHolder;
import c.l.e.entry.NavigationConfig;

/**
 * App entry point: holds the navigation config and the current vest game, and initializes the basic
 * modules at startup.
 */
public class GameApplication extends Application {

    /**
     * Vest package names; the index is currentVestIndex (matching the branches in WelcomeActivity).
     */
    private static final String[] VEST_PACKAGES = {
            "c.l.fd", "c.l.kh", "c.l.ds", "c.l.hz", "c.l.qs", "com.game.trmoney", "com.game.qcmoney"
    };
    /**
     * All vests share the same launch page.
     */
    private static final String VEST_ENTRY = "c.l.e.WelcomeActivity";

    public static NavigationConfig navigation;
    public static int currentVestIndex;

    private static GameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext and getHostContext return this during the init calls below.
        // Both return null before onCreate.
        instance = this;
        AppContext.init(this);
        // GlobalConfig is initialized before the trackers and ad SDKs below, which read
        // GlobalConfig.isDebug.
        GlobalConfig.getInstance().init(this, ChannelConfig.getChannelCode(), "");
        // Stats: page/custom events and ad events share the boxlog.db queue, which is uploaded to the
        // backend on a fixed interval
        BoxLogUploader uploader = new BoxLogUploader();
        StatTracker.init(this, uploader, GlobalConfig.isDebug);
        StatTracker.setUploadPolicy(StatTracker.UploadPolicy.UPLOAD_POLICY_INTERVAL);
        BoxTracker.initialize(this, uploader, GlobalConfig.isDebug);
        new OaidHelper(null).initOaid(this);
        // Track the Activity currently shown: the floating service GameService plays rewarded videos
        // on top of it
        ActivityLifecycleHelper.registerLifecycleCallbacks(this, new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only resumes update the tracker and nothing here clears it, so it holds the last
                // resumed Activity even after that one is paused or destroyed.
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
        // Download component (app upgrade packages, offline game packages)
        FileDownloader.setupOnApplicationOnCreate(this);
        // Ads: the ADX client (fetches the ad config), the aggregation SDK and the Toutiao SDK; Yomob
        // needs an Activity, so it is started on the splash screen
        AdTool.initialize(new AdTool.Builder().setAppId(AppAdManager.ADX_APP_ID)
                .setDebug(GlobalConfig.isDebug).setContext(this).build());
        AdUnionTool.initialize(this, GlobalConfig.isDebug);
        TTAdManagerHolder.init(this, AppAdManager.TT_APP_ID);
    }

    public static ComponentName getCurrentVest() {
        // currentVestIndex must be 0-6; any other value throws ArrayIndexOutOfBoundsException. It
        // starts at 0, which is c.l.fd.
        return new ComponentName(VEST_PACKAGES[currentVestIndex], VEST_ENTRY);
    }

    public static Context getHostContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
