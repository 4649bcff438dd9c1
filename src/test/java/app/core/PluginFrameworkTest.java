package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.droidplugin.DroidPluginInstallerActivity;
import com.dralerio.droidplugin.DroidPluginResolverActivity;
import com.dralerio.droidplugin.PluginServiceRegistry;
import com.game.trmoney.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import c.l.e.Wait;

/** The plugin framework from the app's start: install, query, resolve, launch, uninstall. */
@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {
    private static final String PKG = "c.l.kh";
    private static File apk;
    private Application app;

    public static final String MAIN = "<activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
            + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>";

    /** A signed plugin apk made with Debian's aapt (resources from dir/res) and the JDK's keytool and jarsigner. */
    public static File buildApk(File dir, String pkg, int version, String components) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter out = new FileWriter(manifest)) {
            // the device's own SDK level is the highest minSdkVersion it installs
            out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                    + "\" android:versionCode=\"" + version + "\" android:versionName=\"" + version + ".0\"><uses-sdk android:minSdkVersion=\""
                    + Build.VERSION.SDK_INT + "\"/><application>" + components + "</application></manifest>");
        }
        File apk = new File(dir, pkg + version + ".apk");
        String bin = System.getProperty("java.home") + "/bin/";
        File res = new File(dir, "res");
        res.mkdirs();
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-S", res.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        String ks = new File(dir, "ks.p12").getPath();
        if (!new File(ks).exists()) {
            run(bin + "keytool", "-genkeypair", "-keystore", ks, "-storepass", "secret", "-alias", "k", "-keyalg", "RSA", "-dname", "CN=test", "-validity", "2");
        }
        run(bin + "jarsigner", "-keystore", ks, "-storepass", "secret", apk.getPath(), "k");
        return apk;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(String.join(" ", command), 0, process.waitFor());
    }

    public static IPluginPackageService service() {
        return PluginServiceRegistry.get(PluginServiceRegistry.PLUGIN_SERVICE).packageService;
    }

    public static int delete(IPluginPackageService service, String packageName) throws Exception {
        final BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        service.deletePackage(packageName, new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String name, int code) {
                result.add(code);
            }
        }, 0);
        return result.poll(20, TimeUnit.SECONDS);
    }

    public static int install(String path, int flags) throws Exception {
        final BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        PluginManager.getInstance().installPackageWithCallback(path, new PluginManagerApi.InstallObserver() {
            @Override
            public void onInstalled(String packageName, int returnCode) {
                result.add(returnCode);
            }
        }, flags);
        return result.poll(20, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (apk == null) {
            apk = buildApk(Files.createTempDirectory("plugin").toFile(), PKG, 3, MAIN
                    + "<service android:name=\".Svc\"><intent-filter><action android:name=\"c.l.kh.SVC\"/></intent-filter></service>");
        }
        // the system creates the declared provider, which starts the framework, when the app starts
        app.getContentResolver().acquireContentProviderClient("com.game.trmoney.droidplugin").close();
    }

    @Test
    public void installerScreenInstallsThenQueryResolveLaunchAndUninstall() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk));
        DroidPluginInstallerActivity screen = Robolectric.buildActivity(DroidPluginInstallerActivity.class, view).setup().get();
        screen.findViewById(R.id.droidplugin_ok_button).performClick();
        TextView result = screen.findViewById(R.id.droidplugin_center_text);
        assertTrue(Wait.until(() -> result.getText().length() > 0));
        assertEquals(app.getString(R.string.droidplugin_install_done), result.getText().toString());
        // the result screen's Launch button asks the plugin package service, which knows the plugin
        screen.findViewById(R.id.droidplugin_launch_button).performClick();
        assertEquals(new ComponentName(PKG, PKG + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());

        IPluginPackageService service = service();
        assertTrue(PluginManager.getInstance().hasPackage(PKG));
        assertEquals(3, service.getPackageInfo(PKG, 0).versionCode);
        assertEquals(PluginPaths.getDataPath(app, PKG, false), service.getApplicationInfo(PKG, 0).dataDir);
        assertNotNull(service.getActivityInfo(new ComponentName(PKG, PKG + ".Main"), 0));
        ResolveInfo serviceMatch = service.resolveService(new Intent("c.l.kh.SVC"), null, 0);
        assertEquals(PKG + ".Svc", serviceMatch.serviceInfo.name);
        assertNull(service.resolveService(new Intent("c.l.kh.OTHER"), null, 0));

        // The splash's launcher starts the plugin's launcher activity, then hands back.
        final boolean[] launched = {false};
        VestLauncher.launch(PKG, app, true, new VestLauncher.Callback() {
            @Override
            public void onLaunched() {
                launched[0] = true;
            }
        });
        assertTrue(Wait.until(() -> launched[0]));
        assertEquals(new ComponentName(PKG, PKG + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());

        assertEquals(1, delete(service, PKG));
        assertFalse(service.hasPlugin(PKG));
        assertFalse(new File(PluginPaths.getPluginPath(app, PKG, false)).exists());
        assertTrue(service.queryIntentActivities(new Intent(Intent.ACTION_MAIN), null, 0, 0).list.isEmpty());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.game.trmoney.PACKAGE_REMOVED", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void upgradeReplacesTheInstalledVersionWhichThenLaunches() throws Exception {
        File dir = apk.getParentFile();
        assertEquals(1, install(buildApk(dir, "c.l.up", 4, MAIN).getPath(), 0));
        assertEquals(1, install(buildApk(dir, "c.l.up", 5, MAIN).getPath(), 2));
        assertEquals("5.0", service().getPackageInfo("c.l.up", 0).versionName);
        assertTrue(PluginManager.getInstance().launchPackage(app, "c.l.up"));
        assertEquals(new ComponentName("c.l.up", "c.l.up.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, delete(service(), "c.l.up"));
    }

    @Test
    public void chooserListsTheEquallyMatchingPluginActivitiesAndStartsThePickedOne() throws Exception {
        String play = "><intent-filter><action android:name=\"c.l.PLAY\"/></intent-filter></activity>";
        assertEquals(1, install(buildApk(apk.getParentFile(), "c.l.two", 1, "<activity android:name=\".A\" android:label=\"A\"" + play
                + "<activity android:name=\".B\" android:label=\"B\"" + play).getPath(), 0));
        Intent intent = new Intent("c.l.PLAY");
        ActivityInfo chooser = service().resolveActivity(intent, null, 0, 0).activityInfo;
        DroidPluginResolverActivity screen = Robolectric.buildActivity(DroidPluginResolverActivity.class,
                new Intent(intent).setClassName(chooser.packageName, chooser.name)).setup().get();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertNotEquals(list.getItemAtPosition(0).toString(), list.getItemAtPosition(1).toString());
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("c.l.PLAY", started.getAction());
        assertEquals(new ComponentName("c.l.two", "c.l.two." + list.getItemAtPosition(1)), started.getComponent());
        assertTrue(screen.isFinishing());
        assertEquals(1, delete(service(), "c.l.two"));
    }

    @Test
    public void pluginAccountAuthenticatorIsFoundAndCalledThroughTheProxy() throws Exception {
        File dir = Files.createTempDirectory("auth").toFile();
        new File(dir, "res/xml").mkdirs();
        Files.write(new File(dir, "res/xml/auth.xml").toPath(), ("<account-authenticator xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " android:accountType=\"c.l.account\"/>").getBytes());
        String name = "android.accounts.AccountAuthenticator";
        assertEquals(1, install(buildApk(dir, "c.l.auth", 1, "<service android:name=\".Auth\"><intent-filter><action android:name=\"" + name
                + "\"/></intent-filter><meta-data android:name=\"" + name + "\" android:resource=\"@xml/auth\"/></service>").getPath(), 0));
        MetaDataServiceLoader.LoadedService<AuthenticatorDescription> found = new AccountAuthenticatorLoader(app).getAllServiceInfos().iterator().next();
        assertEquals(new ComponentName("c.l.auth", "c.l.auth.Auth"), found.componentName);
        assertEquals("c.l.account", found.value.type);

        // the authenticator's binder as the proxy's IAccountAuthenticator: each call is one transaction
        final List<Integer> calls = new ArrayList<>();
        AccountAuthenticatorProxy proxy = new AccountAuthenticatorProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                return calls.add(code);
            }
        });
        proxy.addAccount(null, "c.l.account", null, null);
        proxy.hasFeatures(null, new Account("me", "c.l.account"), new String[0]);
        assertEquals(2, calls.size());
        assertEquals(1, delete(service(), "c.l.auth"));
    }

    @Test
    public void installedAndComponentStatesSurviveARestartAndUnfinishedInstallIsRolledBack() throws Exception {
        assertEquals(1, install(apk.getPath(), 0));
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        service().setComponentEnabledSetting(main, 2, 0);
        // a second package whose install stopped half way
        PluginStateStore store = new PluginStateStore(app);
        store.loadStates();
        store.updateState(new PluginStateStore.PluginStateInfo("c.l.half", null, PluginStateStore.PluginState.NONE, null,
                PluginStateStore.PluginOpMode.INSTALLING_NODUAL, PluginStateStore.PluginState.NODUAL, "/none", 1));
        new File(PluginPaths.getApkPath(app, "c.l.half", true), PluginPaths.getBaseApk1Name()).createNewFile();

        PluginManagerService restarted = new PluginManagerService(app);
        restarted.init();
        assertTrue(restarted.packageService.hasPlugin(PKG));
        assertEquals(PKG + ".Svc", restarted.packageService.resolveService(new Intent("c.l.kh.SVC"), null, 0).serviceInfo.name);
        assertEquals(2, restarted.packageService.getComponentEnabledSetting(main));
        assertNull(restarted.packageService.getActivityInfo(main, 0));
        PluginStateStore reloaded = new PluginStateStore(app);
        reloaded.loadStates();
        assertEquals(PluginStateStore.PluginState.NODUAL, reloaded.getState(PKG).state);
        assertEquals(Integer.valueOf(3), reloaded.getState(PKG).version);
        assertNull(reloaded.getState("c.l.half"));
        assertFalse(new File(PluginPaths.getPluginPath(app, "c.l.half", false)).exists());
        assertEquals(1, delete(restarted.packageService, PKG));
    }

    @Test
    public void clearingTheCachedIdFilesOfOneIdLeavesThoseOfOtherIds() throws Exception {
        File[] one = {new File(PluginPaths.getMacFilePath(app, "1", 0, PKG)), new File(PluginPaths.getMmcblkCidFilePath(app, "1", 0, PKG)),
                new File(PluginPaths.getBidFilePath(app, 1, PKG))};
        File[] other = {new File(PluginPaths.getMacFilePath(app, "21", 0, PKG)), new File(PluginPaths.getMmcblkCidFilePath(app, "21", 0, PKG)),
                new File(PluginPaths.getBidFilePath(app, 21, PKG))};
        for (int i = 0; i < 3; i++) {
            one[i].createNewFile();
            other[i].createNewFile();
        }
        PluginPaths.clearMacFilesById(app, 1);
        PluginPaths.clearMmcblkFilesById(app, 1);
        PluginPaths.clearBidFilesById(app, 1);
        for (int i = 0; i < 3; i++) {
            assertFalse(one[i].getPath(), one[i].exists());
            assertTrue(other[i].getPath(), other[i].exists());
        }
    }

    @Test
    public void aPluginsDataAndApkPathsAreNamedInAFreshProcess() throws Exception {
        // a fresh process: no path has been asked for yet
        for (String name : new String[]{"pluginDir", "dataDir", "apkFile"}) {
            Field field = PluginPaths.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        assertEquals(app.getApplicationInfo().dataDir.replace(app.getPackageName(), PKG), PluginPaths.replaceDataDirPackage(app, PKG));
        assertEquals(app.getApplicationInfo().sourceDir.replace(app.getPackageName(), PKG), PluginPaths.replaceApkDirPackage(app, PKG));
    }

    @Test
    public void refusesAFileThatIsNoApkAndAPackageThatIsNotInstalled() throws Exception {
        File text = new File(apk.getParentFile(), "note.apk");
        Files.write(text.toPath(), "not an apk".getBytes());
        assertEquals(-2, install(text.getPath(), 0));
        assertEquals(-1, delete(service(), "c.l.missing"));
        assertFalse(PluginManager.getInstance().hasPackage("c.l.missing"));
    }
}
