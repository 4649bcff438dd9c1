package c.l.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.trmoney.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdDialogActivityTest {
    /**
     * The message carries <coin> markup that the title must show stripped.
     */
    private static final String JSON = "{\"dialogType\":2,\"strTitleInfo\":\"签到成功\",\"strMessageInfo\":\"恭喜获得<coin>30</coin>金币\","
            + "\"pBtnsInfo\":[{\"strBtnText\":\"翻倍领取\",\"strBtnParams\":\"double\"},{\"strBtnText\":\"直接领取\",\"strBtnParams\":\"take\"}]}";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    private static AdDialogActivity open(String json, AdDialogActivity.DialogCallBack callBack) {
        Activity host = Robolectric.setupActivity(Activity.class);
        AdDialogActivity.startAdDialogActivity(host, json, null, callBack, false, "webactivity");
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(AdDialogActivity.class, started).setup().get();
    }

    @Test
    public void jsonDialogOverFeedAd() {
        String[] result = new String[1];
        AdDialogActivity dialog = open(JSON, r -> result[0] = r);
        assertEquals("恭喜获得30金币", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Back is consumed and must not close the dialog.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isFinishing());
        ViewGroup btns = (ViewGroup) dialog.findViewById(R.id.btns);
        assertEquals("直接领取", ((TextView) btns.getChildAt(1)).getText().toString());
        // Tapping the second button returns its strBtnParams through the callback.
        btns.getChildAt(1).performClick();
        assertEquals("take", result[0]);
        assertTrue(dialog.isFinishing());

        // the first dialog asked for a feed ad to be preloaded; a later one shows it in place of the layout's content
        View[] ad = new View[1];
        AdDialogActivity[] later = new AdDialogActivity[1];
        // Opens a fresh dialog on each try, for up to 15 s. While the first child of ad_view is
        // still the layout's go_detail view, no ad has arrived. The inner wait pauses 500 ms and
        // is always false, so the try ends true only once an ad is present.
        assertTrue(Wait.until(() -> {
            View first = ((ViewGroup) (later[0] = open(JSON, null)).findViewById(R.id.ad_view)).getChildAt(0);
            ad[0] = first.getId() == R.id.go_detail ? null : first;
            return ad[0] != null || !Wait.until(() -> false, 500);
        }, 15000) && ad[0] != null);
        // both buttons show, and the ad keeps its own place under the card
        shadowOf(Looper.getMainLooper()).idle();
        View card = later[0].findViewById(R.id.dialog_card);
        // A height above 0 means the second button was laid out and not squeezed out by the ad.
        assertTrue(((ViewGroup) later[0].findViewById(R.id.btns)).getChildAt(1).getHeight() > 0);
        int[] cardAt = new int[2];
        int[] adAt = new int[2];
        card.getLocationInWindow(cardAt);
        ad[0].getLocationInWindow(adAt);
        // The ad's top must be at or below the card's bottom, so the two never overlap.
        assertTrue(adAt[1] >= cardAt[1] + card.getHeight());

        // Unparsable JSON must give no buttons rather than a crash.
        assertEquals(0, ((ViewGroup) open("{broken", null).findViewById(R.id.btns)).getChildCount());
    }
}
