/*
 * Checks a configuration server for a newer app build, offers it in a dialog, downloads the APK
 * into the external cache directory and launches an installer for it. checkUpdate reads mode,
 * desc, fileName and url from the reply, and both dialog types call downloadApk from their right
 * button. downloadApk starts a FileDownloader task bound to the single shared downloadListener and
 * records the target directory and file name. completed() later reads those two fields to locate
 * the file, so a second download started before the first finishes changes where completed()
 * looks.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import c.l.e.GameApplication;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.game.trmoney.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static UpdateChecker instance;

    /**
     * Set by downloadApk after a download starts and read by completed(); both stay empty until
     * then.
     */
    private String downloadDir = "";
    private String downloadFileName = "";

    public static UpdateChecker getInstance() {
        if (instance == null)
            instance = new UpdateChecker();
        return instance;
    }

    /**
     * Asks for update info using the channel code and the given channel; network errors are only
     * logged and show no dialog.
     */
    public void checkUpdate(final Activity activity, String channel) {
        RetrofitHttpManager.get("http://conf.playhub.example/appversion/app_update?app_name="
                + ChannelConfig.getChannelCode() + "&channel=" + channel).execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                Logger.log("checkUpdate onError ");
            }

            @Override
            public void onSuccess(Object object) {
                String jsonStr = (String) object;
                handleResponse(jsonStr);
            }

            public void handleResponse(String response) {
                Logger.log("checkUpdate OnSucceed ", response);
                JSONObject root;
                try {
                    root = new JSONObject(response);
                    // getString throws if any of the four keys is missing, which jumps to the
                    // catch and shows no dialog.
                    final String mode = root.getString("mode");
                    final String desc = root.getString("desc");
                    final String fileName = root.getString("fileName");
                    final String url = root.getString("url");

                    // Any mode other than "force" or "suggest" shows nothing.
                    if (StringUtils.isEqual(mode, "force")) {
                        //强制升级
                        if (ActivityUtils.isActivityAlive(activity)) {
                            // 强制升级本地包
                            final Dialog dialog = PermissionDialogs.createLeftRightDialog(activity, "发现新版本", desc,
                                    "退出", "下载",
                                    R.drawable.new_version,
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    },
                                    new PermissionDialogs.LeftRightCallback() {
                                        @Override
                                        public void onRightClick() {
                                            downloadApk(url, fileName);
                                        }

                                        @Override
                                        public void onLeftClick() {
                                            // In the forced case, declining the download closes
                                            // the calling activity.
                                            activity.finish();
                                        }
                                    });
                            // Only the forced dialog turns off dismissal by touching outside it;
                            // the suggested dialog keeps its default.
                            dialog.setCanceledOnTouchOutside(false);
                        }
                    } else if (StringUtils.isEqual(mode, "suggest")) {
                        // 普通提示升级
                        if (ActivityUtils.isActivityAlive(activity)) {
                            // 下载本地包
                            final Dialog dialog = PermissionDialogs.createLeftRightDialog(activity, "发现新版本", desc,
                                    "取消", "下载",
                                    R.drawable.new_dow,
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    },
                                    new PermissionDialogs.LeftRightCallback() {
                                        @Override
                                        public void onRightClick() {
                                            downloadApk(url, fileName);
                                        }

                                        // Declining a suggested update does nothing further.
                                        @Override
                                        public void onLeftClick() {
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by every download task; only completed() acts, and the other callbacks just log.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.log("checkUpdate FileDownloadListener pending", "" + soFarBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.log("checkUpdate FileDownloadListener progress", "" + soFarBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.log("checkUpdate FileDownloadListener paused");
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Logger.log("checkUpdate FileDownloadListener progress");
            // Rebuilds the path from the fields set in downloadApk, not from the task; if no file
            // is there, nothing is launched.
            File apkFile = new File(downloadDir, downloadFileName);
            if (apkFile.exists()) {
                // 安装到本地
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // 由于没有在Activity环境下启动Activity,设置下面的标签
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 24 the installer needs a content URI from FileProvider plus a read
                // grant; older releases take a file URI with the type guessed from the extension.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                    //参数1 上下文, 参数2 在AndroidManifest中的android:authorities值, 参数3  共享的文件
                    Uri apkUri = FileProvider.getUriForFile(GameApplication.getHostContext(), StoragePaths.fileProviderAuthority, apkFile);
                    // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), getMimeType(apkFile));
                }

                // 查询所有符合 intent 跳转目标应用类型的应用，注意此方法必须放置在 setData 之后
                List<ResolveInfo> resolveLists = GameApplication.getHostContext().getPackageManager().queryIntentActivities(intent, 0);

                // 然后全部取出来进行一个遍历，如果发现有一个应用程序的包名是属于系统的，那么我们就把它的包名put到intent中，显式指定该intent去由该系统应用接收处理(注意需要反射获取隐藏未公开的字段system)
                try {
                    // Reads the hidden ResolveInfo field "system" by reflection; if that fails,
                    // the exception is swallowed, the package stays unset, and the next loop
                    // chooses a handler.
                    Field field = ResolveInfo.class.getDeclaredField("system");
                    field.setAccessible(true);
                    for (ResolveInfo info : resolveLists) {
                        boolean isSystemApp = false;

                        try {
                            isSystemApp = (boolean) field.get(info);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        // The first matching system handler wins; setting both package and
                        // component makes the intent explicit.
                        if (isSystemApp) {
                            // 显式指定启动安装界面的应用程序包名
                            intent.setPackage(info.activityInfo.packageName);
                            // 手动指定该 Activity 的 className ，保证一定是该系统进程接收并处理该 intent
                            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            break;
                        }
                    }
                } catch (Exception e) {
                }

                // Without a system handler, the first handler from a different package is chosen;
                // if none exists, the intent stays implicit and the system resolves it.
                try {
                    // 如果一次遍历过后没有找到该系统服务，就无视该系统服务，显式指定启动第一个不是本应用的应用程序来启动安装界面
                    if (intent.getPackage() == null) {
                        for (ResolveInfo info : resolveLists) {
                            if (!info.activityInfo.packageName.equals(GameApplication.getHostContext().getPackageName())) {
                                intent.setPackage(info.activityInfo.packageName);
                                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                Logger.log("checkUpdate FileDownloadListener startActivity");
                // Launched from the application context, which is why FLAG_ACTIVITY_NEW_TASK was
                // added above.
                GameApplication.getHostContext().startActivity(intent);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Logger.log("checkUpdate FileDownloadListener error");
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Logger.log("checkUpdate FileDownloadListener warn");
        }
    };

    public void downloadApk(String downUrl, String fileName) {
        // 安装包临时存放目录 外部缓存文件夹
        String tempDir = GameApplication.getHostContext().getExternalCacheDir().getPath();

        // An empty URL shows a toast and returns before any download starts or any field changes.
        if (StringUtils.isEmpty(downUrl)) {
            ToastUtils.makeText(GameApplication.getHostContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
            return;
        }

        // The server-supplied name is joined to the cache dir and must stay inside it; for
        // example, "../other/app.apk" resolves outside and is refused.
        final File file = new File(tempDir, fileName);
        if (!isInsideDir(new File(tempDir), file)) {
            ToastUtils.makeText(GameApplication.getHostContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
            return;
        }

        // With false, the path is treated as the target file and not a directory;
        // setCallbackProgressTimes(40) limits progress callbacks to about 40 per download.
        FileDownloader.getImpl().create(downUrl)
                .setPath(file.getAbsolutePath(), false)
                .setCallbackProgressTimes(40)
                .setListener(downloadListener).start();

        // Overwrites the previous values, so any earlier pending download's completion will now
        // look for this file.
        this.downloadDir = tempDir;
        this.downloadFileName = fileName;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing; an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The appended separator stops a sibling prefix from matching: with base /a/cache,
            // /a/cache2/x.apk fails and /a/cache/x.apk passes, and the directory itself also
            // fails.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 通过文件名获取文件MIME type
    public String getMimeType(File file) {
        String fileName=file.getName();
        // Takes the text after the last dot, lowercased, so "App.APK" gives "apk"; a name without
        // a dot yields the whole name, since -1 + 1 = 0.
        String prefix = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
        // MimeTypeMap returns null for an unknown extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(prefix);
    }
}
