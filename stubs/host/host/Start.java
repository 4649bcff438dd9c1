package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.trmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start: Robolectric stands in for the phone. Starts the backend stand-in, lets Robolectric
 * create the manifest's Application, launches the manifest's launcher activity and then follows each
 * activity that the app itself starts. For each screen it prints the activity and its visible texts
 * and saves a PNG under target/screens. Like a user, it grants the permissions the app asks for and
 * taps the first-run agreement's agree button; it does nothing else. Surefire runs it only when named:
 * mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final int MAX_SCREENS = 6;

    @Test
    public void run() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = settle(app, activity, dir);
            show(screen, activity, dir);
        }
    }

    /** Idles the main looper while the app works, answering as a user would; returns the next screen's intent. */
    private static Intent settle(Application app, Activity activity, File dir) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && activity.checkSelfPermission(asked.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View agree = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.agree) : null;
            if (agree != null) {
                show(0, dialog.getWindow().getDecorView(), "agreement", dir);
                agree.performClick();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                boolean permissions = "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction());
                System.out.println("[start] the system's screen" + (permissions ? ", answered above: " : ": ") + next.getAction());
            } else if (next != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(int screen, Activity activity, File dir) throws Exception {
        show(screen, activity.getWindow().getDecorView(), activity.getClass().getName(), dir);
    }

    private static void show(int screen, View root, String name, File dir) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[start] screen " + screen + ": " + name);
        System.out.println("[start]   texts: " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, screen + "-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start]   picture: " + file);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
