package c.l.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.trmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetDemoActivityTest {

    /** The GET button asks the game server (https, relative to ServerConfig.serverUrl) and toasts only a good answer. */
    @Test
    public void getRequestToastsOnlyOnSuccess() throws Exception {
        // The status is mutable so the same route can answer 503 first and 200 later.
        AtomicInteger status = new AtomicInteger(503);
        BackendServer.start().route("game.app-one.example", "/wx/home/index", r -> new BackendServer.Reply(status.get(),
                "application/json", "{\"code\":1}".getBytes(StandardCharsets.UTF_8)));
        NetDemoActivity activity = Robolectric.buildActivity(NetDemoActivity.class).setup().get();
        activity.findViewById(R.id.tv_get_request).performClick();
        // For 3 s after a 503 answer, no toast may appear.
        assertFalse(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null, 3000));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The same button, pressed again with the server now answering 200, must toast.
        status.set(200);
        activity.findViewById(R.id.tv_get_request).performClick();
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
    }
}
