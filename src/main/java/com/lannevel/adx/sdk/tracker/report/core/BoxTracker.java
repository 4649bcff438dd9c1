/*
 * Static front end to BoxTrackerSdk for page, event and app-lifecycle tracking plus upload policy.
 * Until initialize sets isInit, onEvent, recordPageResume and recordPagePause store their
 * arguments in three maps, one per call kind. The first such call after setup sends its own event,
 * then replays and drops every stored entry. The methods share the class lock, so storing and
 * replaying do not interleave. Other calls, such as the three-argument onEvent, report or the app
 * start and end calls, go straight to BoxTrackerSdk.
 */
package com.lannevel.adx.sdk.tracker.report.core;

import app.core.BoxDatabaseHelper;
import app.core.EventRecorder;
import app.core.IdGenerator;
import app.core.NoteStore;
import app.core.UploadCallback;

import android.content.Context;

import com.lannevel.stat.boxtracker.constants.StaticsConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统计app中页面访问、事件发生等行为
 */
public final class BoxTracker {


    // 上报处理策略，定义为枚举类型
    public enum UploadPolicy {
        UPLOAD_POLICY_REALTIME, //实时模式
        UPLOAD_POLICY_WIFI_ONLY, //WIFI模式，仅wifi网络上报策略
        UPLOAD_POLICY_BATCH, //批量模式
        UPLOAD_POLICY_INTERVAL, //定时模式，设置时启动定时上报

        UPLOAD_POLICY_DEVELOPMENT, //开发阶段用
        UPLOAD_POLICY_WHILE_INITIALIZE; //初始化阶段用
    }


    /**
     * Not read anywhere in this class.
     */
    public static final int UPLOAD_INTERVAL_REALTIME = 0;// 实时上报策略时间间隔

    public static String APP_ID = "unknown";

    /**
     * Kept here and read back through getBatchNum; this class does nothing else with the count.
     */
    public static int mBatchNum = 50;//默认

    public static Map<String , String> mGlobalParams;

    /**
     * Choosing interval mode through setUploadPolicy starts the SDK's schedule; this default alone
     * does not.
     */
    public static UploadPolicy uploadPolicy = UploadPolicy.UPLOAD_POLICY_INTERVAL; //默认处理策略


    /**
     * Created once when the class loads; nothing in this class assigns it again, so getSessionId
     * returns the same id for the whole process.
     */
    public static String mSessionId = IdGenerator.newId();


    public static synchronized void recordPageResume(String pageId, Map<String, String> attributes) {
        if(isInit.get()){
            BoxTrackerSdk.getInstance().recordPageResume(pageId,attributes);
        }
        // Called after the direct send, so once setup is done the current event goes out before
        // any stored ones are replayed.
        checkBoxTrackerIsInit("pageResume", pageId, attributes);
    }

    public static void report() {
        BoxTrackerSdk.getInstance().send();
    }

    /**
     * report() sends under any policy; this entry point insists on development mode and throws
     * otherwise.
     */
    public static void reportData() {
        if (uploadPolicy == UploadPolicy.UPLOAD_POLICY_DEVELOPMENT) {
            report();
        } else {
            throw new RuntimeException("call reportData(), you must will UploadPolicy set : UPLOAD_POLICY_DEVELOPMENT!");
        }
    }

    public static synchronized void recordPagePause(Map<String, String> attributes) {
        if(isInit.get()){
            BoxTrackerSdk.getInstance().recordPagePause(attributes);
        }
        checkBoxTrackerIsInit("pagePause", "", attributes);
    }

    /**
     * 获取UUID 作为Session ID
     */
    public static String getSessionId() {
        return mSessionId;
    }

    /**
     * 初始化操作
     */
    public static void initialize(Context context, UploadCallback callback, boolean isDebug) {
        APP_ID = context.getPackageName();
        BoxDatabaseHelper.initialize(context);
        NoteStore.getInstance().init(context);
        BoxTrackerSdk.getInstance().initCoreSdk(context,callback);
        BoxTrackerSdk.getInstance().init();
        EventRecorder.clearReferPage(context);
        StaticsConfig.DEBUG = isDebug;
        // isInit is set last, so events sent during setup are cached rather than passed to a
        // half-built SDK. It is set under the class lock, so it cannot change in the middle of a
        // tracked call.
        synchronized (BoxTracker.class) {
            isInit.set(true);
        }
    }

    /**
     * 设置"上报策略"
     */
    public static void setUploadPolicy(UploadPolicy policy) {
        if (policy == null) {
            throw new NullPointerException("policy cann't be null");
        }
        uploadPolicy = policy;
        if (uploadPolicy == UploadPolicy.UPLOAD_POLICY_INTERVAL) {
            BoxTrackerSdk.getInstance().startSchedule();
        }
    }

    /**
     * 设置"上报策略"及批量条数
     */
    public static void setUploadPolicy(UploadPolicy policy, int batchNum) {
        // The count is stored before the null check, so it stays changed even when a null policy
        // throws.
        mBatchNum = batchNum;
        if (policy == null) {
            throw new NullPointerException("policy cann't be null");
        }
        uploadPolicy = policy;
        if (uploadPolicy == UploadPolicy.UPLOAD_POLICY_INTERVAL) {
            BoxTrackerSdk.getInstance().startSchedule();
        }
    }


    /**
     * 记录自定义事件及其参数
     */
    public static void onEvent(String eventKey, String parameter, String parameterValue) {
        // Goes straight to BoxTrackerSdk with no isInit check or storing, so it depends on
        // initialize having run.
        initEvent(eventKey);
        onEventParameter(parameter, parameterValue);
    }

    /**
     * Stored calls waiting for setup, keyed "time@eventKey"; each map is created on first use and
     * set back to null after replay.
     */
    public static HashMap<String, Map<String, String>> onEventMaps;
    public static HashMap<String, Map<String, String>> pageResumeMaps;
    public static HashMap<String, Map<String, String>> pagePauseMaps;
    public static AtomicBoolean isInit = new AtomicBoolean(false);

    public static synchronized void onEvent(String eventKey, Map<String, String> attributes) {
        if(isInit.get()){
            BoxTrackerSdk.getInstance().onEvent(eventKey, attributes);
        }
        checkBoxTrackerIsInit("onEvent", eventKey, attributes);
    }

    // 未初始化时缓存事件，初始化后补发缓存的事件
    public static synchronized void checkBoxTrackerIsInit(String tag, String eventKey, Map<String, String> attributes) {
        if (!isInit.get()) {
            if ("onEvent".equals(tag)) {
                if (onEventMaps == null) {
                    onEventMaps = new HashMap<>();
                }
                // Keys join the current milliseconds and the event key, so two calls with the same
                // key in the same millisecond keep only the later attributes.
                onEventMaps.put(System.currentTimeMillis() + "@" + eventKey, attributes);
            } else if ("pageResume".equals(tag)) {
                if (pageResumeMaps == null) {
                    pageResumeMaps = new HashMap<>();
                }
                pageResumeMaps.put(System.currentTimeMillis() + "@" + eventKey, attributes);
            } else if ("pagePause".equals(tag)) {
                if (pagePauseMaps == null) {
                    pagePauseMaps = new HashMap<>();
                }
                pagePauseMaps.put(System.currentTimeMillis() + "@" + eventKey, attributes);
            }
        } else {
            if (onEventMaps != null && onEventMaps.size() > 0) {
                // Replay follows HashMap iteration order, not the order the calls came in.
                for (Map.Entry<String, Map<String, String>> entry : onEventMaps.entrySet()) {
                    String key = entry.getKey();
                    // A key such as "12345@ad_show" splits to ["12345", "ad_show"], and ss[1] is
                    // the event key replayed.
                    String[] ss = key.split("@");
                    if (ss.length > 1) {
                        BoxTrackerSdk.getInstance().onEvent(ss[1], entry.getValue());
                        if (StaticsConfig.DEBUG) {
                            new StringBuilder("tag = onEvent   ::eventKey = ").append(ss[1]).append("  :::parameters:::")
                                    .append(entry.getValue()).append("  key=").append(key).toString();
                        }
                    }
                }
                onEventMaps.clear();
                onEventMaps=null;
            }
            if (pageResumeMaps != null && pageResumeMaps.size() > 0) {
                for (Map.Entry<String, Map<String, String>> entry : pageResumeMaps.entrySet()) {
                    String key = entry.getKey();
                    String[] ss = key.split("@");
                    if (ss.length > 1) {
                        BoxTrackerSdk.getInstance().recordPageResume(ss[1], entry.getValue());
                        if (StaticsConfig.DEBUG) {
                            new StringBuilder("tag = pageResume   ::eventKey = ").append(ss[1]).append("  :::parameters:::")
                                    .append(entry.getValue()).append("  key=").append(key).toString();
                        }
                    }
                }
                pageResumeMaps.clear();
                pageResumeMaps=null;
            }
            if (pagePauseMaps != null && pagePauseMaps.size() > 0) {
                for (Map.Entry<String, Map<String, String>> entry : pagePauseMaps.entrySet()) {
                    String key = entry.getKey();
                    // Page pauses carry no page id, so only the attributes are replayed and the
                    // key is used only for the debug text.
                    BoxTrackerSdk.getInstance().recordPagePause(entry.getValue());
                    if (StaticsConfig.DEBUG) {
                        String rawMsg="tag = "+"pagePause"+"   ::eventKey = "+key +"  :::parameters:::"+ entry.getValue()+"  key="+key;
                    }
                }
                pagePauseMaps.clear();
                pagePauseMaps=null;
            }
        }
    }



    /**
     * 初始化事件
     */
    public static void initEvent(String eventKey) {
        BoxTrackerSdk.getInstance().initEvent(eventKey);
    }

    /**
     * 事件设置相关的参数
     */
    public static void onEventParameter(String parameter, String value) {
        BoxTrackerSdk.getInstance().setEventParameter(parameter, value);
    }


    /**
     * 通知引擎App切入后台并释放资源
     */
    public static void recordAppEnd() {
        // The end is recorded before release so it can still go through the SDK.
        BoxTrackerSdk.getInstance().recordAppEnd();
        BoxTrackerSdk.getInstance().release();
    }

    /**
     * 通知引擎App切入前台
     */
    public static void recordAppStart() {
        BoxTrackerSdk.getInstance().recordAppStart();
    }


    public static void clearData(final List<String> needDeletedID) {
        EventRecorder.removeEvents(needDeletedID);
    }


    public static void onGlobalEvent(Map<String, String> attributesMap) {
        // The caller's map is stored as it is and fully replaces any earlier global parameters.
        mGlobalParams = attributesMap;
    }

    public static void storeEvents() {
        BoxTrackerSdk.getInstance().store();
    }


    public static int getBatchNum() {
        return mBatchNum;
    }

    public static Map<String, String> getGlobalParams() {
        return mGlobalParams;
    }
}
