package c.l.e.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;

import com.game.trmoney.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import c.l.e.Wait;
import c.l.e.home.HomeActivity;
import c.l.e.home.HomeActivityTest;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
    private GameService service;
    private Messenger messenger;
    private final List<Message> replies = new ArrayList<>();
    /**
     * Replies are copied, because a Message is recycled once its handler returns.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    });

    @Before
    public void bind() throws Exception {
        Wait.backendAndNavigation();
        service = Robolectric.buildService(GameService.class).create().get();
        // Binds by calling onBind directly; the messenger talks to the service's own handler.
        messenger = new Messenger(service.onBind(new Intent()));
    }

    /**
     * replyTo lets the service answer the client. Idling runs the handling and any reply posted to
     * the main looper.
     */
    private void send(int what, Bundle data, int arg1) throws Exception {
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.setData(data);
        msg.replyTo = client;
        messenger.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showRewardAnswersTheClient() throws Exception {
        send(64, new Bundle(), 5);
        // With no activity set up, message 64 gets no reply within a second.
        assertFalse(Wait.until(() -> !replies.isEmpty(), 1000));
        Bundle payload = new Bundle();
        payload.putLong("payload", 42L);
        Robolectric.setupActivity(Activity.class);
        send(64, payload, 5);
        assertTrue(Wait.until(() -> !replies.isEmpty()));
        // The reply echoes the request's arg1 (5) and answers with what 1.
        assertEquals(5, replies.get(0).arg1);
        assertEquals(1, replies.get(0).what);
    }

    @Test
    public void barsOverTheClientWindowAndTabsOpenHome() throws Exception {
        send(1, new Bundle(), 0);
        // Without a binder under "token", message 1 adds no window.
        assertTrue(HomeActivityTest.windows(service).isEmpty());
        Bundle token = new Bundle();
        token.putBinder("token", new Binder());
        send(1, token, 0);
        assertTrue(HomeActivityTest.windows(service).contains(service.bottomNavigation));
        ((ViewGroup) service.bottomNavigation).getChildAt(service.bottomNavigation.indexOfKey("key_task_page")).performClick();
        Intent home = shadowOf(service).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Index 2 is the position Home opens for the task tab.
        assertEquals(2, home.getIntExtra("currIndex", -1));
        send(66, new Bundle(), 0);
        // Finds the guide window by its layout; get() fails the test if none was added.
        View guide = HomeActivityTest.windows(service).stream().filter(v -> v.findViewById(R.id.layout_game_guide) != null).findFirst().get();
        guide.performClick();
        assertFalse(HomeActivityTest.windows(service).contains(guide));
        send(2, new Bundle(), 0);
        assertFalse(HomeActivityTest.windows(service).contains(service.bottomNavigation));
    }

    /** Message 2 takes a showing guide off the client window together with the bars. */
    @Test
    public void guideGoesWithTheBars() throws Exception {
        Bundle token = new Bundle();
        token.putBinder("token", new Binder());
        send(1, token, 0);
        send(67, new Bundle(), 0);
        assertTrue(HomeActivityTest.windows(service).stream().anyMatch(v -> v.findViewById(R.id.layout_game_guide) != null));
        send(2, new Bundle(), 0);
        assertFalse(HomeActivityTest.windows(service).stream().anyMatch(v -> v.findViewById(R.id.layout_game_guide) != null));
    }
}
