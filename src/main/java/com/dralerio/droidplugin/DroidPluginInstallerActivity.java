/*
 * Asks the user to confirm installing an APK as a plugin, runs the install through the plugin
 * manager and reports the outcome. A file URI is parsed directly into an ApkInfo for the
 * confirmation screen. A content URI is first copied into the cache directory by CopyApkTask and
 * then handled as a file URI. Pressing OK swaps in the progress layout and starts the install; the
 * observer relays the return code to the handler, which shows a message and sets the activity
 * result.
 */
package com.dralerio.droidplugin;

import app.core.ClassUtils;
import app.core.PluginManager;
import app.core.PluginManagerApi.InstallObserver;
import com.game.trmoney.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DroidPluginInstallerActivity extends Activity implements View.OnClickListener {
    /**
     * Set when OK is pressed and cleared when the handler receives the install result; while it is
     * true, back presses are ignored.
     */
    private boolean installing;

    /**
     * Details read from an APK archive to fill the confirmation and progress screens; upgrade is
     * true when the plugin manager already has the package.
     */
    static final class ApkInfo {
        String path;
        PackageInfo packageInfo;

        String packageName;

        CharSequence label;
        Drawable icon;
        String versionName;
        int versionCode;
        boolean upgrade;

        private ApkInfo() {

        }

        /**
         * Returns null when the path is null, the archive cannot be parsed, or the has-package
         * check fails remotely. Icon and label are read from resources built over the archive file
         * itself. If that fails, including when the resources could not be created, the default
         * activity icon and the package name are used instead.
         */
        static ApkInfo parseArchive(Context context, String packageArchivePath) {
            if (packageArchivePath == null) return null;
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.path = packageArchivePath;
            PackageManager pm = context.getPackageManager();
            apkInfo.packageInfo = pm.getPackageArchiveInfo(apkInfo.path, 0);
            if (apkInfo.packageInfo == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("getPackageArchiveInfo()==null,path:");
                sb.append(apkInfo.path);
                return null;
            }
            apkInfo.packageName = apkInfo.packageInfo.packageName;
            try {
                // This decides install versus upgrade: both the confirmation text and the install
                // flag (2 versus 0) follow it.
                apkInfo.upgrade = PluginManager.getInstance().hasPackage(apkInfo.packageName);
            } catch (RemoteException e) {
                return null;
            }
            Resources resources = null;
            try {
                resources = createPluginResources(context, apkInfo.path);
            } catch (Exception e) {
                
            }
            try {
                apkInfo.icon = resources.getDrawable(apkInfo.packageInfo.applicationInfo.icon);
            } catch (Exception ex) {
                apkInfo.icon = pm.getDefaultActivityIcon();
            }
            try {
                apkInfo.label = resources.getString(apkInfo.packageInfo.applicationInfo.labelRes);
            } catch (Exception ex) {
                apkInfo.label = apkInfo.packageInfo.packageName;
            }
            apkInfo.versionName = apkInfo.packageInfo.versionName;
            apkInfo.versionCode = apkInfo.packageInfo.versionCode;
            return apkInfo;
        }
    }

    /**
     * Relays each install result to the handler as message 1 with the return code in arg1, so the
     * UI updates run on the main thread where the handler was created.
     */
    final class InstallStatusCallback implements InstallObserver {
        @Override
        public final void onInstalled(String packageName, int returnCode) {
            final Message msg = handler.obtainMessage(1);
            msg.arg1 = returnCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * The message what value the handler acts on; both the observer and the RemoteException path
     * send what = 1.
     */
    private final int successCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droidplugin_activity_installer);

        // initial views
        prepareView = findViewById(R.id.droidplugin_prepareInstall);
        appIcon = (ImageView) findViewById(R.id.droidplugin_app_icon);
        appName = (TextView) findViewById(R.id.droidplugin_app_name);
        findViewById(R.id.droidplugin_cancel_button).setOnClickListener(this);
        findViewById(R.id.droidplugin_ok_button).setOnClickListener(this);
        confirmQuestion = (TextView) findViewById(R.id.droidplugin_install_confirm_question);

        // initial data
        try {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            // Only VIEW and INSTALL_PACKAGE intents are accepted; any other action fails with
            // result -115 and finishes.
            if (!TextUtils.equals(action, Intent.ACTION_VIEW) && !TextUtils.equals(action, Intent.ACTION_INSTALL_PACKAGE)) {
                showFailure();
                return;
            }
            Uri packageUri = intent.getData();
            // This scheme carries the real URI in the RawUri extra instead of the data field.
            if ("for_fileProvider_install".equals(packageUri.getScheme())) {
                packageUri = intent.getParcelableExtra("RawUri");
            }
            handleUri(packageUri);
        } catch (Exception e) {
            // Any exception, for example from a null data URI whose getScheme is called, also ends
            // in showFailure.
            showFailure();
        }
    }

    /**
     * Parse URI and update display accordingly
     * @throws RemoteException
     */
    private void handleUri(final Uri uri) throws RemoteException {
        // A null URI, including a missing RawUri extra, fails at once.
        if (uri == null) {
            showFailure();
            return;
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            // A file URI is parsed in place, and OK is enabled only after parsing succeeds.
            apkInfo = ApkInfo.parseArchive(this, uri.getPath());
            if (apkInfo == null) {
                showFailure();
                return;
            }

            appIcon.setImageDrawable(apkInfo.icon);
            appName.setText(apkInfo.label);
            // The upgrade or install template receives the label and then versionName as its two
            // arguments.
            confirmQuestion.setText(String.format(
                    getResources().getString(apkInfo.upgrade ? R.string.droidplugin_upgrade_confirm_msg
                            : R.string.droidplugin_install_confirm_msg),
                            apkInfo.label,
                            apkInfo.versionName)
                    );
            findViewById(R.id.droidplugin_ok_button).setEnabled(true);
        } else if ("content".equals(scheme)) {
            // A content URI cannot be read as a path, so it is copied first; the task then calls
            // handleUri again with a file URI.
            copyTask = new CopyApkTask();
            copyTask.execute(uri);
        } else {
            showFailure();
            showResult(-3);
            finish();
        }
    }

    private TextView confirmQuestion;
    private View prepareView;
    private ImageView appIcon;
    private TextView appName;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.droidplugin_ok_button) {
            // init ui to performInstall
            ((ViewGroup) prepareView.getParent()).removeView(prepareView);
            final ViewStub stub = (ViewStub) findViewById(R.id.droidplugin_performInstall);
            stub.inflate();
            buttonsPanel = findViewById(R.id.droidplugin_buttons_panel);
            centerText = (TextView) findViewById(R.id.droidplugin_center_text);
            progressBar = (ProgressBar) findViewById(R.id.droidplugin_progress_bar);
            progressBar.setIndeterminate(true);

            appIcon = (ImageView) findViewById(R.id.droidplugin_app_icon);
            appIcon.setImageDrawable(apkInfo.icon);
            appName = (TextView) findViewById(R.id.droidplugin_app_name);
            appName.setText(apkInfo.label);

            findViewById(R.id.droidplugin_done_button).setOnClickListener(this);
            findViewById(R.id.droidplugin_launch_button).setOnClickListener(this);

            // This is set before the install call, so back is blocked even if the result arrives
            // immediately.
            installing = true;

            // start to install package
            final InstallStatusCallback callback = new InstallStatusCallback();
            try {
                // Flag 2 is passed for an upgrade and 0 for a fresh install, using the path of the
                // file or temp copy parsed earlier.
                PluginManager.getInstance().installPackageWithCallback(apkInfo.path, callback, apkInfo.upgrade ? 2 : 0);
            } catch (RemoteException e) {
                // A remote failure is reported as message 1 with code 0, which falls to the
                // generic failure text.
                handler.sendMessage(handler.obtainMessage(1, 0, 0));
            }
        } else if (id == R.id.droidplugin_cancel_button) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.droidplugin_launch_button) {
            // The launch button stays enabled only after code 1. If the package has no launch
            // intent, a toast explains it, and the activity finishes either way.
            if (!PluginManager.getInstance().launchPackage(this, apkInfo.packageName)) {
                Toast.makeText(this, R.string.droidplugin_launchapp_no_launchintent_msg, Toast.LENGTH_SHORT).show();
            }
            finish();
        } else if (id == R.id.droidplugin_done_button) {
            finish();
        }
    }


    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Each listed return code gets its own message text, and any other code gets the
            // generic failure text. For example, -104 shows the inconsistent-certificates text and
            // disables launch. For any code, the buttons appear, the result is recorded and
            // installing is cleared.
            if (msg.what == successCode) {
                progressBar.setVisibility(View.INVISIBLE);
                int returnCode = msg.arg1;
                switch(returnCode) {
                    case 1:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_done));
                        break;
                    case -100001:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_no_requested_permission));
                        break;
                    case -104:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_inconsistent_certificates));
                        break;
                    case -16:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_cpu_abi_incompatible));
                        break;
                    case -12:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_older_sdk));
                        break;
                    case -2:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_invalid_apk));
                        break;
                    default:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed));
                        break;
                }

                buttonsPanel.setVisibility(View.VISIBLE);
                if (returnCode != 1) {
                    findViewById(R.id.droidplugin_launch_button).setEnabled(false);
                }
                showResult(returnCode);
                installing = false;
            }
        }
    };

    /**
     * Temporary copy of an APK from a content URI; onDestroy deletes it.
     */
    private File tempApk;
    private TextView centerText;
    private View buttonsPanel;
    private ProgressBar progressBar;

    final class CopyApkTask extends AsyncTask<Uri, Void, File> {

        /**
         * Placeholder staging UI, posted with a 300 ms delay so a fast copy never shows it, and
         * removed when the copy ends or is cancelled.
         */
        private final Runnable stagingRunnable = new Runnable() {
            @Override
            public final void run() {
                appName.setText(R.string.droidplugin_app_name_unknown);
                confirmQuestion.setText(R.string.droidplugin_message_staging);
                findViewById(R.id.droidplugin_ok_button).setEnabled(false);
                appIcon.setImageDrawable(getPackageManager().getDefaultActivityIcon());
            }
        };


        @Override
        protected final void onPreExecute() {
            getWindow().getDecorView().postDelayed(stagingRunnable, 300);
        }

        @Override
        protected final File doInBackground(Uri... pkgs) {
            return copyToTempFile(pkgs);
        }

        @Override
        protected final void onPostExecute(File tmpfile) {
            getWindow().getDecorView().removeCallbacks(stagingRunnable);
            // ease out of this if the activity is finishing or destroyed
            if (isFinishing()) {
                if (tmpfile != null) {
                    tmpfile.delete();
                }
                return;
            }
            // isDestroyed exists only from API 17, so older versions skip this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            if (tmpfile == null) {
                Toast.makeText(DroidPluginInstallerActivity.this,
                        String.format(getResources().getString(R.string.droidplugin_install_fail), ""), 0).show();
                // A failed copy records -2 and finishes, without reaching handleUri.
                showResult(-2);
                finish();
                return;
            }
            // Stored so that onDestroy deletes the copy after the install.
            tempApk = tmpfile;
            final Uri tempUri = Uri.fromFile(tempApk);
            try {
                handleUri(tempUri);
            } catch (Exception e) {
                showFailure();
            }
        }

        @Override
        protected final void onCancelled(File tmpfile) {
            getWindow().getDecorView().removeCallbacks(stagingRunnable);
            if (tmpfile != null) {
                tmpfile.delete();
            }
        }

        /**
         * Copies the first URI into a new temp file in the cache directory, in chunks of 4096
         * bytes. Returns null when there is no URI, when no stream opens, when the task is
         * cancelled mid-copy or on an IOException. In the last two cases the partial file is
         * deleted. Both streams are closed in finally.
         */
        private File copyToTempFile(Uri... pkgs) {
            if (pkgs == null || pkgs.length <= 0) {
                return null;
            }
            final Uri pkgUri = pkgs[0];
            InputStream is = null;
            OutputStream os = null;
            File tmpFile = null;
            try {
                tmpFile = File.createTempFile("package", ".apk", getCacheDir());
                is = getContentResolver().openInputStream(pkgUri);
                if (is != null) {
                    os = new FileOutputStream(tmpFile);
                }
                if (is == null) {
                    return null;
                }
                final byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream; a read of zero bytes just loops again.
                while ((n = is.read(buffer)) >= 0) {
                    // The cancellation check runs once per chunk, so a cancel stops the copy
                    // within one buffer.
                    if (isCancelled()) {
                        tmpFile.delete();
                        tmpFile = null;
                        break;
                    }
                    os.write(buffer, 0, n);
                }
                return tmpFile;
            } catch (IOException e) {
                if (tmpFile != null) {
                    tmpFile.delete();
                    tmpFile = null;
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {

                    }
                }
            }
            return null;
        }
    }

    private CopyApkTask copyTask;

    private ApkInfo apkInfo;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (copyTask != null) {
            // Cancelling stops the copy loop at its next isCancelled check, and onCancelled
            // deletes any file the task returns.
            copyTask.cancel(true);
            copyTask = null;
        }
        if (tempApk != null) {
            tempApk.delete();
            tempApk = null;
        }
    }

    @Override
    public void onBackPressed() {
        // not allowed to back if user confirmed install
        if (!installing) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Puts the code in the INSTALL_RESULT extra; code 1 becomes RESULT_OK and any other code
     * becomes RESULT_FIRST_USER.
     */
    final void showResult(int code) {
        final Intent intent = new Intent();
        intent.putExtra("android.intent.extra.INSTALL_RESULT", code);
        setResult(code == 1 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, intent);
    }

    final void showFailure() {
        // The failure message is formatted with an empty argument; the result is -115 and the
        // activity finishes.
        Toast.makeText(this, String.format(getResources().getString(R.string.droidplugin_install_fail), ""), 0).show();
        showResult(-115);
        finish();
    }

    /**
     * Builds Resources for an APK that is not installed. A new AssetManager is made with its
     * no-argument constructor, and the archive path is added through addAssetPath, found by
     * reflection. The Resources constructor is then called with that asset manager and the host's
     * display metrics and configuration. Any reflection failure propagates to the caller.
     */
    public static Resources createPluginResources(Context context, String path) throws Exception {
        Object assetManager = ClassUtils.findConstructor(AssetManager.class, (Class<?>[])null).newInstance();
        Method addAssetPath = ClassUtils.findMethod(AssetManager.class, "addAssetPath", String.class);
        addAssetPath.invoke(assetManager, path);

        // build the plugin's Resources from the new AssetManager with the host's display metrics and configuration
        final Resources res = context.getResources();
        Constructor<?> constructor = ClassUtils.findConstructor(Resources.class, assetManager.getClass(),
                res.getDisplayMetrics().getClass(), res.getConfiguration().getClass());
        return (Resources) constructor.newInstance(assetManager, res.getDisplayMetrics(), res.getConfiguration());
        }


}
