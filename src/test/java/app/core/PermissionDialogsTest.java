package app.core;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.game.trmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    @Test
    public void agreeingClearsTheFirstEnterFlag() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Dialog dialog = PermissionDialogs.createProtectedInfoDialog(activity, null);
        dialog.show();
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceStore.getBoolean("file_user_data", "is_first_enter", true));
    }
}
