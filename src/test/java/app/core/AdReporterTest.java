package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.GameActivityEndpoints;
import c.l.e.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {

    /** Both reports go over https to the game server stand-in, which checks their sign. */
    @Test
    public void reportsReachTheGameServerSigned() throws Exception {
        // Starts the local BackendServer that receives both reports and checks their sign.
        BackendServer.start();
        AtomicReference<String> video = new AtomicReference<>();
        AdReporter.getInstance().reportVideo("dev-1", 3, "done", "reward", video::set);
        // The answer arrives later on another thread, so the test waits for the callback to store
        // it.
        assertTrue(Wait.until(() -> video.get() != null));
        JSONObject saved = JSON.parseObject(video.get());
        assertEquals(1, saved.getIntValue("code"));
        // The last recorded reward is this one. Its fields show the arguments map onto device_id,
        // deleve and video_type.
        JSONObject reward = GameActivityEndpoints.rewards.get(GameActivityEndpoints.rewards.size() - 1);
        assertEquals("dev-1", reward.getString("device_id"));
        assertEquals(3, reward.getIntValue("deleve"));
        assertEquals("reward", reward.getString("video_type"));

        AtomicReference<String> stat = new AtomicReference<>();
        AdReporter.getInstance().reportAd("dev-1", 2, "7", 4, "show", stat::set);
        assertTrue(Wait.until(() -> stat.get() != null));
        // The fourth argument, 4, comes back as data.times.
        assertEquals(4, JSON.parseObject(stat.get()).getJSONObject("data").getIntValue("times"));
    }
}
