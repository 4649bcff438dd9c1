package app.core;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    public static class Screen extends Activity {
        final List<String> calls = new ArrayList<>();

        @PermissionGranted(requestCode = 7)
        public void granted() {
            calls.add("granted");
        }

        @PermissionRationale(requestCode = 7)
        public void denied() {
            calls.add("rationale");
        }

        @PermissionNeverAsk(requestCode = 7)
        public void neverAsk() {
            calls.add("neverAsk");
        }

        @PermissionGranted(requestCode = 8)
        public void otherRequest() {
            calls.add("other");
        }
    }

    @Test
    public void resultsGoToTheHandlersOfTheirRequestCode() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        String[] permissions = {ACCESS_FINE_LOCATION, READ_PHONE_STATE};
        PermissionRequest.from(screen).setRequestCode(7).setPermissions(permissions).request();
        assertEquals(7, shadowOf(screen).getLastRequestedPermission().requestCode);

        PermissionRequest.onRequestPermissionsResult(screen, 7, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        PermissionRequest.onRequestPermissionsResult(screen, 7, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        PermissionRequest.onRequestPermissionsResult(screen, 7, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // 已全部授予时不再弹框，直接走 granted
        shadowOf(screen.getApplication()).grantPermissions(permissions);
        PermissionRequest.from(screen).setRequestCode(7).setPermissions(permissions).request();

        assertEquals(Arrays.asList("granted", "rationale", "neverAsk", "granted"), screen.calls);
    }
}
