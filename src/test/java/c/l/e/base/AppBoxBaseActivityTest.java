package c.l.e.base;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.ActivityTracker;
import app.core.PermissionRequest;
import backend.BackendServer;
import backend.StatisticsEndpoints;
import c.l.e.Wait;
import c.l.e.x5Webview.X5WebViewSimpleActivity;

/** A screen on the app's base (the policy page): page enter/leave analytics and the phone-state permission results. */
@RunWith(RobolectricTestRunner.class)
public class AppBoxBaseActivityTest {

    /** The policy page, a screen on the app's base. */
    private static ActivityController<X5WebViewSimpleActivity> policyPage() {
        Intent intent = new Intent().putExtra("baseUrl", "http://page.example/policy.html").putExtra("title", "policy");
        return Robolectric.buildActivity(X5WebViewSimpleActivity.class, intent).setup();
    }

    /**
     * Narrows sent(name) to the events reported from one page.
     */
    private static List<JSONObject> sentFrom(String name, String page) {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject e : sent(name)) {
            if (page.equals(e.getString("act_page"))) {
                events.add(e);
            }
        }
        return events;
    }

    /**
     * One server for the whole class, so uploads from every test collect in the same record.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /** Events of this name that reached the statistics upload. */
    private static List<JSONObject> sent(String name) {
        List<JSONObject> events = new ArrayList<>();
        // The received batches keep everything uploaded so far, so tests compare against a count
        // taken before they act.
        for (JSONObject batch : StatisticsEndpoints.received) {
            for (JSONObject e : batch.getJSONArray("events").toJavaList(JSONObject.class)) {
                if (name.equals(e.getString("event_name"))) {
                    events.add(e);
                }
            }
        }
        return events;
    }

    @Test
    public void pageEnterAndLeaveAreSentWhenTheScreenPauses() {
        int before = sentFrom("b_leave_page", "p_webview").size();
        policyPage().pause();
        assertTrue(Wait.until(() -> sentFrom("b_leave_page", "p_webview").size() > before));
        assertFalse(sentFrom("b_entry_page", "p_webview").isEmpty());
        List<JSONObject> leaves = sentFrom("b_leave_page", "p_webview");
        // The newest leave event must carry the time spent on the page.
        assertTrue(leaves.get(leaves.size() - 1).getString("parameter").contains("duration"));
    }

    @Test
    public void phoneStateResultsGoToTheBaseHandlers() {
        ActivityController<X5WebViewSimpleActivity> controller = policyPage();
        X5WebViewSimpleActivity screen = controller.get();
        String[] permissions = {READ_PHONE_STATE};
        int code = AppBoxBaseActivity.PHONESTATUS_PERMISSION_REQUEST_CODE;
        PermissionRequest.from(screen).setRequestCode(code).setPermissions(permissions).request();
        assertEquals(code, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Preset to true so the granted result's clearing to false is visible.
        ActivityTracker.getInstance().stateA = true;
        screen.onRequestPermissionsResult(code, permissions, new int[]{PERMISSION_GRANTED});
        assertFalse(ActivityTracker.getInstance().stateA);
        // Rationale shown means the user can still be asked: the denial is reported as not
        // never-ask, and no dialog opens.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        screen.onRequestPermissionsResult(code, permissions, new int[]{PERMISSION_DENIED});
        assertTrue(ActivityTracker.getInstance().stateA);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // No rationale after a denial is the never-ask case, where the base shows its dialog.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        screen.onRequestPermissionsResult(code, permissions, new int[]{PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The pause sends the collected reports.
        controller.pause();
        // only this screen's reports: other screens of the run (the splash) report their own permissions
        List<String> neverAsk = new ArrayList<>();
        assertTrue(Wait.until(() -> {
            neverAsk.clear();
            for (JSONObject e : sent("permission_denied")) {
                HashMap<String, String> p = new HashMap<>();
                // The parameter is a list of key/value objects, gathered into a map.
                for (JSONObject kv : e.getJSONArray("parameter").toJavaList(JSONObject.class)) {
                    p.put(kv.getString("key"), kv.getString("value"));
                }
                if (READ_PHONE_STATE.equals(p.get("permissions"))) {
                    neverAsk.add(p.get("never_ask"));
                }
            }
            return neverAsk.size() >= 2;
        }));
        // The order follows the two denials: the first with rationale (false), then without
        // (true).
        assertEquals(List.of("false", "true"), neverAsk);
    }
}
