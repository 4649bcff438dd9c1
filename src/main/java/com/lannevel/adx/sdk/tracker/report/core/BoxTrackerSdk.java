package com.lannevel.adx.sdk.tracker.report.core;

import android.content.Context;

import com.lannevel.stat.boxtracker.constants.StaticsConfig;

import java.util.Collections;
import java.util.Map;

import app.core.BoxTracker2;
import app.core.UploadCallback;

/**
 * 广告统计内核：与应用统计 BoxTracker2 共用一条链路（boxlog.db 队列、定时上报、上报回调），
 * 广告事件与页面事件一起落库、一起上报。
 */
public class BoxTrackerSdk {

    private static final BoxTrackerSdk instance = new BoxTrackerSdk();

    private Context context;
    private UploadCallback callback;
    private String eventKey;

    public static BoxTrackerSdk getInstance() {
        return instance;
    }

    public void initCoreSdk(Context context, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 应用已启动 BoxTracker2 时沿用它（及它的上报回调），否则在此启动。
     */
    public void init() {
        if (!BoxTracker2.initialized.get()) {
            BoxTracker2.init(context, callback, StaticsConfig.DEBUG);
        }
    }

    public void startSchedule() {
        BoxTracker2.setUploadPolicy(BoxTracker2.UploadPolicy.UPLOAD_POLICY_INTERVAL);
    }

    public void send() {
        BoxTracker2.flush();
    }

    public void recordPageResume(String pageId, Map<String, String> attributes) {
        BoxTracker2.onPageResume(pageId, attributes);
    }

    public void recordPagePause(Map<String, String> attributes) {
        BoxTracker2.onPagePause(attributes);
    }

    public void onEvent(String eventKey, Map<String, String> attributes) {
        BoxTracker2.onEvent(eventKey, attributes);
    }

    /**
     * 两步记录事件：先登记事件名，再由 setEventParameter 带一个参数记下。
     */
    public void initEvent(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setEventParameter(String parameter, String value) {
        onEvent(eventKey, Collections.singletonMap(parameter, value));
    }

    /**
     * 切到前台：恢复定时上报。
     */
    public void recordAppStart() {
        startSchedule();
    }

    /**
     * 切到后台：先上报已记录的事件。
     */
    public void recordAppEnd() {
        send();
    }

    /**
     * 事件在记录时即已落库，没有要另存或释放的内存数据。
     */
    public void release() {
    }

    public void store() {
    }
}
