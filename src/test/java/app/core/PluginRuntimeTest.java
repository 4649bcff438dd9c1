package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;

import backend.BackendServer;

import com.dralerio.droidplugin.DroidPluginContentProviderProxy;
import com.dralerio.droidplugin.DroidPluginErrorActivity;
import com.dralerio.droidplugin.PluginServiceRegistry;

import dalvik.system.PathClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeTest {
    private static final int OP_NFC = 54;
    private final Context context = RuntimeEnvironment.getApplication();

    /** A plugin process as it reports itself to the host. */
    static final class Client extends Binder implements PluginProcessClient {
        public String getProcessName() { return null; }
        public Collection<String> getRunningPackages() { return new ArrayList<>(); }
        public int getPid() { return 0; }
        public int getUid() { return 0; }
        public long getStartTime() { return 0; }
        public IBinder asBinder() { return this; }
    }

    @Test
    public void opModesAreSavedReadBackAndDeniedOpIsRefused() throws Throwable {
        PluginManagerService host = new PluginManagerService(context);
        OpTable table = new OpTable(context, host);
        table.load();
        OpTable.opsByPackage.put("com.plugin.a", new OpTable.OpsState());
        assertTrue(table.setOp("com.plugin.a", OP_NFC, 1));
        assertFalse("an op the package does not hold stays unset", table.setOp("com.plugin.a", 99, 1));

        OpTable.opsByPackage.clear();
        new OpTable(context, host).load();
        assertEquals(1, table.getOp("com.plugin.a", OP_NFC));
        assertEquals(OpTable.getDefaultMode(0), table.getOp("com.plugin.a", 0));

        PluginOpsManager.init(context, name -> "PluginOpsService".equals(name) ? table : null);
        PluginOpsManager.refreshModes("com.plugin.a");
        assertFalse(PluginOpsManager.isModeAllowed(OP_NFC));
        NfcHookManager nfc = new NfcHookManager(context, null);
        nfc.registerHooks();
        try {
            nfc.hooks.get("verifyNfcPermission").invoke(null, Object.class.getMethod("toString"), null);
            fail("NFC call passed with its op denied");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void processIsFoundForComponentAndRetired() throws Exception {
        PluginActivityManager manager = new PluginActivityManager(context);
        ProcessTable table = manager.processTable;
        Client client = new Client();
        table.createProcess(4001, 10050, context.getPackageName(), "com.plugin.a", "com.plugin.a", client, client, null);

        ServiceInfo info = new ServiceInfo();
        info.packageName = "com.plugin.a";
        info.name = "com.plugin.a.Svc";
        ProcessRecord found = table.findProcessForComponent(info, manager, new PackageRegistry());
        assertEquals(4001, found.pid);
        assertEquals(10050, found.uid);
        assertEquals("com.plugin.a", info.processName);
        info.packageName = "com.plugin.b";
        assertNull("another package gets no process that holds none of its", table.findProcessForComponent(info, manager, new PackageRegistry()));

        table.retireProcess(4001);
        assertNull(table.getProcess(4001));
        assertSame(found, table.removeProcess(4001));
    }

    @Test
    public void serviceIsBoundAndUnboundInItsRecord() throws Exception {
        ProcessTable table = new PluginActivityManager(context).processTable;
        Client client = new Client();
        ProcessRecord process = table.createProcess(4002, 10051, context.getPackageName(), "com.plugin.a", null, client, client, null);
        ServiceInfo info = new ServiceInfo();
        info.packageName = "com.plugin.a";
        info.name = "com.plugin.a.Svc";
        ServiceRecord service = new ServiceRecord(info, process);
        table.attachService(service);
        ServiceCallback callback = new ServiceCallback.ServiceConnectionStub() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }
        };
        Intent intent = new Intent().setComponent(service.componentName);

        service.bindIntent(intent, callback);
        assertSame(service, table.findService(info));
        assertSame(service, table.findServiceByToken(service));
        assertSame(service, table.findServiceByConnection(callback));
        assertTrue(service.hasConnections());
        assertEquals(1, table.getRunningServices().get(0).clientCount);

        assertSame(intent, service.removeClient(callback));
        assertFalse(service.hasConnections());
        assertNull(table.findServiceByConnection(callback));
    }

    @Test
    public void activityWithoutItsOwnAffinityTakesItsApplicationsTaskKey() {
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.plugin.a";
        info.name = "com.plugin.a.Main";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.taskAffinity = "com.plugin.a.games";
        assertEquals("com.plugin.a.games", ComponentUtils.getTaskKey(info));
    }

    @Test
    public void equalIntentsWithExtrasAreEquivalent() {
        Intent intent = new Intent("com.plugin.a.PLAY").putExtra("level", 1);
        assertTrue(ComponentUtils.isIntentEquivalent(intent, new Intent(intent)));
    }

    @Test
    public void mediaDataPathLongerThanTheBufferIsCopiedWhole() {
        String path = "/storage/emulated/0/DCIM/Camera/IMG_20240101_120000.jpg";
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        rows.addRow(new Object[]{path});
        Cursor cursor = new MediaProviderHook.DataPathCrossProcessCursor(rows);
        cursor.moveToFirst();
        CharArrayBuffer buffer = new CharArrayBuffer(16);
        cursor.copyStringToBuffer(0, buffer);
        assertEquals(path, new String(buffer.data, 0, buffer.sizeCopied));
    }

    @Test
    public void nativeLibraryPathElementsAreWrittenBack() throws Exception {
        Object pathList = NativeLibPaths.getPathList(new PathClassLoader("", null));
        List<Object> elements = NativeLibPaths.getNativeLibraryPathElements(pathList);
        elements.add(NativeLibPaths.makeElement(new File("/data/app/com.plugin.a/lib")));
        NativeLibPaths.setNativeLibraryPathElements(pathList, elements);
        assertEquals(elements, NativeLibPaths.getNativeLibraryPathElements(pathList));
    }

    /** The host's settings service as its binder in this process; not alive once its process died. */
    static final class Settings extends Binder implements ISettingsService {
        boolean alive = true;
        Settings() { attachInterface(this, DESCRIPTOR); }
        @Override public boolean isBinderAlive() { return alive; }
        public String putString(String pkg, int pid, String namespace, String key, String value) { return value; }
        public String getString(String pkg, int pid, String namespace, String key) { return key; }
        public IBinder asBinder() { return this; }
    }

    @Test
    public void settingsCallAfterTheServiceDiedReachesItsRestartedService() throws Exception {
        final Settings[] running = {new Settings()};
        SettingsService settings = new SettingsService(new PluginHost(name -> "Settings_Service".equals(name) ? running[0] : null));
        running[0].alive = false;
        running[0] = new Settings();
        assertEquals("volume", settings.getString("system", "volume"));
    }

    /** A plugin's provider that answers every query with one row naming the uri it got. */
    public static final class PluginProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"uri"});
            cursor.addRow(new Object[]{uri.toString()});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void proxyProviderForwardsQueryToOriginalUri() {
        if (PluginServiceRegistry.get(PluginServiceRegistry.PLUGIN_SERVICE) == null) {
            PluginManagerService plugins = new PluginManagerService(context);
            PluginServiceRegistry.register(context.getPackageName(), PluginServiceRegistry.PLUGIN_SERVICE, plugins);
            new PluginManagerService.PluginInitThread(plugins, "init").start();
        }
        Robolectric.buildContentProvider(PluginProvider.class).create("com.plugin.a.data");
        Uri original = Uri.parse("content://com.plugin.a.data/items/7?x=1");
        try (Cursor cursor = context.getContentResolver().query(DroidPluginContentProviderProxy.buildProxyUri(original), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(original.toString(), cursor.getString(0));
        }
    }

    @Test
    public void crashIsLoggedWithItsSectionsAndShownWithTheCrashedAppsInfo() throws Exception {
        PluginCrashHandler.install(context);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        File[] logs = PluginPaths.createCrashLogFile("v", 0).getParentFile().listFiles();
        assertEquals(1, logs.length);
        String report = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        for (String section : new String[]{"APP Information", "HostAppPkgName:" + context.getPackageName(), "System Information",
                "ro.build.version.sdk:", "Exception message:boom", "IllegalStateException: boom",
                "at app.core.PluginRuntimeTest.crashIsLoggedWithItsSectionsAndShownWithTheCrashedAppsInfo"}) {
            assertTrue(section, report.contains(section));
        }
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ApplicationInfo crashed = shown.getParcelableExtra("com.game.trmoney.OldInfo");
        assertEquals(context.getPackageName(), crashed.packageName);
        Robolectric.buildActivity(DroidPluginErrorActivity.class, shown).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(crashed.loadLabel(context.getPackageManager())));
    }

    @Test
    public void resourceServiceAnswersFromPackageApk() throws Exception {
        File apk = new File(context.getCacheDir(), "res.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/level1.json"));
            zip.write("{\"level\":1}".getBytes(StandardCharsets.UTF_8));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.plugin.res";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.plugin.res";
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);

        ResourceService service = ResourceService.getInstance();
        service.packageManager = context.getPackageManager();
        Method handle = ResourceService.class.getDeclaredMethod("handleRequest", String.class);
        handle.setAccessible(true);
        File prefix = new File(context.getCacheDir(), "res");
        File target = new File(prefix, "com.plugin.res/assets/level1.json");
        assertEquals("OKAY", handle.invoke(service, "{\"file\":\"" + target + "\",\"prefix\":\"" + prefix + "\"}"));
        assertArrayEquals("{\"level\":1}".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
        assertEquals("FAIL", handle.invoke(service, "{\"file\":\"" + prefix + "/com.plugin.none/a\",\"prefix\":\"" + prefix + "\"}"));

        // a plugin installed in the framework, which the system does not know: from its APK
        File plugin = PluginFrameworkTest.buildApk(Files.createTempDirectory("plugin").toFile(), "c.l.res", 1, "");
        assertEquals(1, PluginFrameworkTest.install(plugin.getPath(), 0));
        File manifest = new File(prefix, "c.l.res/AndroidManifest.xml");
        assertEquals("OKAY", handle.invoke(service, "{\"file\":\"" + manifest + "\",\"prefix\":\"" + prefix + "\"}"));
        assertTrue(manifest.length() > 0);
        assertEquals(1, PluginFrameworkTest.delete(PluginFrameworkTest.service(), "c.l.res"));

        BackendServer.start();
        File fetched = new File(prefix, "com.plugin.res/assets/level2.json");
        assertEquals("a resource missing from the APK comes from the resource server", "OKAY",
                handle.invoke(service, "{\"file\":\"" + fetched + "\",\"prefix\":\"" + prefix + "\"}"));
        assertEquals(BackendServer.data("resources/com.plugin.res/assets/level2.json"), new String(Files.readAllBytes(fetched.toPath()), StandardCharsets.UTF_8));
    }
}
