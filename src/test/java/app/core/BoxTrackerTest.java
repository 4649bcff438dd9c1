package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannevel.adx.sdk.tracker.MultiProcessBoxTracker;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.StatisticsEndpoints;

/** The app's trackers as GameApplication starts them: SQLite queue, batch upload, ad sampling. */
@RunWith(RobolectricTestRunner.class)
public class BoxTrackerTest {

    private final String run = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    private Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        map.put("run", run);
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Event names of this test's events: in the queue, or in the batches the backend received. */
    private List<String> names(List<JSONObject> events) {
        List<String> names = new ArrayList<>();
        for (JSONObject e : events) {
            if (e.toJSONString().contains(run)) {
                names.add(e.getString("event_name"));
            }
        }
        return names;
    }

    private List<JSONObject> queued() {
        List<JSONObject> events = new ArrayList<>();
        for (BoxNote note : NoteStore.getInstance().readNotes()) {
            events.add(JSON.parseObject(note.getEventInfo()));
        }
        return events;
    }

    private List<JSONObject> sent() {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject batch : StatisticsEndpoints.received) {
            events.addAll(batch.getJSONArray("events").toJavaList(JSONObject.class));
        }
        return events;
    }

    private void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    @Test
    public void pageAndEventAreSentAndRemovedWhenTheBatchIsHandedOn() throws Exception {
        Analytics.trackPageEnter("p_test", params());
        Analytics.trackEvent("click_x", params("k", "v"));
        Analytics.trackPageLeave("p_test", params("duration", "5"));
        List<String> recorded = List.of("b_entry_page", "click_x", "b_leave_page");
        assertEquals(recorded, names(queued()));

        StatTracker.flush();
        await(() -> names(queued()).isEmpty());
        await(() -> names(sent()).containsAll(recorded));
        assertEquals(recorded, names(sent()));
        for (JSONObject batch : StatisticsEndpoints.received) {
            if (batch.toJSONString().contains(run)) {
                assertEquals(RuntimeEnvironment.getApplication().getPackageName(), batch.getString("app_id"));
                assertTrue(batch.toJSONString().contains("\"p_test\""));
            }
        }
    }

    @Test
    public void eventRecordedBeforeInitIsSentAfter() throws Exception {
        StatTracker.initialized.set(false);
        Analytics.trackEvent("early_x", params());
        assertTrue(names(queued()).isEmpty());
        StatTracker.init(RuntimeEnvironment.getApplication(), new BoxLogUploader(), false);
        Analytics.trackEvent("after_x", params());
        StatTracker.flush();
        await(() -> names(sent()).containsAll(List.of("early_x", "after_x")));
    }

    @Test
    public void eventWithNoParametersBeforeInitIsKept() {
        StatTracker.initialized.set(false);
        Analytics.trackEvent("early_" + run, null);
        StatTracker.init(RuntimeEnvironment.getApplication(), new BoxLogUploader(), false);
        Analytics.trackEvent("after_x", params());
        assertTrue(names(queued()).contains("early_" + run));
    }

    @Test
    public void adEventWithNoParametersBeforeInitIsKept() {
        BoxTracker.isInit.set(false);
        BoxTracker.onEvent("ad_early_" + run, null);
        BoxTracker.initialize(RuntimeEnvironment.getApplication(), new BoxLogUploader(), false);
        BoxTracker.onEvent("ad_after", params());
        assertTrue(names(queued()).contains("ad_early_" + run));
    }

    @Test
    public void batchUploadsAfterAFlushOfAnEmptyQueue() throws Exception {
        // flushed until empty: the app may still record events of its own after a flush
        await(() -> {
            StatTracker.flush();
            return NoteStore.getInstance().countNotes() == 0;
        });
        StatTracker.flush();
        StatTracker.setUploadPolicy(StatTracker.UploadPolicy.UPLOAD_POLICY_BATCH);
        try {
            // the batch is checked before each event is recorded: the last of these finds a full batch
            for (int i = 0; i <= StatTracker.getBatchSize(); i++) {
                Analytics.trackEvent("batch_x", params());
            }
            await(() -> names(sent()).contains("batch_x"));
        } finally {
            StatTracker.setUploadPolicy(StatTracker.UploadPolicy.UPLOAD_POLICY_INTERVAL);
        }
    }

    @Test
    public void adEventsFollowTheSamplingRule() throws Exception {
        MultiProcessBoxTracker.onEvent("ad_show", params());
        for (int i = 0; i < 200; i++) {
            MultiProcessBoxTracker.onEvent("ad_fill", params());
        }
        List<JSONObject> queued = queued();
        List<String> names = names(queued);
        int fills = Collections.frequency(names, "ad_fill");
        assertEquals(1, Collections.frequency(names, "ad_show"));
        assertTrue("sampled " + fills, fills > 0 && fills < 60);
        for (JSONObject e : queued) {
            String weight = "ad_fill".equals(e.getString("event_name")) ? "10.00" : "1.00";
            if (e.toJSONString().contains(run)) {
                assertTrue(e.getJSONArray("parameter").toJSONString().contains(weight));
            }
        }
    }
}
