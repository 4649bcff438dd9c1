package com.lannevel.adx.sdk.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerCacheTest {

    private static PackageInfo pkg(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void listsOnlyUserInstalledPackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One user package and one system package; the app's own package is also installed, so the
        // list is not assumed to hold one entry.
        shadowOf(app.getPackageManager()).installPackage(pkg("com.example.user", 0));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.example.system", ApplicationInfo.FLAG_SYSTEM));

        // The cache answers with JSON text, one object per listed package.
        JSONArray list = new JSONArray(PackageManagerCache.instance().getInstalledPackages(app));

        boolean user = false;
        for (int i = 0; i < list.length(); i++) {
            String name = list.getJSONObject(i).getString("packageName");
            // Every listed package must carry type 1.
            assertEquals(1, list.getJSONObject(i).getInt("type"));
            // A package with FLAG_SYSTEM must never be listed.
            if (name.equals("com.example.system")) throw new AssertionError("system package listed");
            user |= name.equals("com.example.user");
        }
        assertEquals(true, user);
    }
}
