package com.baidu.mobads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;

import com.baidu.mobads.model.ParcelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import app.core.AppConfig;
import app.core.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class MobadsTest {

    /** The manifest's receiver launches the awaited app once its package is added. */
    @Test
    public void installReceiverLaunchesTheAddedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.puzzle";
        pm.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.example.puzzle.Main");
        // A launcher activity is added so the package has a launch intent to resolve.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        AppConfig config = SdkManager.getInstance().getAppConfig();
        config.packageName = info.packageName;
        config.launchAfterInstall = true;

        // The system hands the broadcast to the receiver the manifest declares for it (Robolectric's own
        // delivery drops the filter's data scheme, so the test does that step).
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName));
        // Resolution matches the manifest filter, including its package data scheme; exactly one
        // receiver must match.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void parcelDataRoundTrip() {
        // The fields are written in the order CREATOR reads them.
        Parcel in = Parcel.obtain();
        in.writeString("title");
        in.writeInt(2);
        in.writeString("desc");
        in.writeDouble(4.5);
        in.writeString("src");
        in.writeInt(7);
        // Rewinds to the start before reading.
        in.setDataPosition(0);
        ParcelData data = ParcelData.CREATOR.createFromParcel(in);
        Parcel out = Parcel.obtain();
        data.writeToParcel(out, 0);
        // Equal bytes mean writeToParcel writes the same fields in the same order as they were
        // read.
        assertArrayEquals(in.marshall(), out.marshall());
    }

    /** A parcelled ad prints, though it carries no JSON. */
    @Test
    public void parcelDataPrints() {
        // An empty parcel gives an ad whose toString is "null", and reading it does not throw.
        assertEquals("null", ParcelData.CREATOR.createFromParcel(Parcel.obtain()).toString());
    }
}
