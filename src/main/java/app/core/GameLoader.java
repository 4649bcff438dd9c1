/*
 * Keeps a downloadable copy of the web game up to date and chooses what the WebView shows.
 * checkGameVersion asks the server for the latest version and compares it with a local baseline:
 * the stored version, or the bundled version if none is stored. When the server's version is newer
 * it calls downloadGame, whose completed callback unzips the archive into a per-version folder and
 * stores both the index.html path and the version. loadGame reads that path back and otherwise
 * falls back to the online URL or the bundled asset, and deleteOldGameFiles removes folders older
 * than the stored version. The "file_user_data" preference store is the only state these methods
 * share.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏加载工具类
 * 1、主要功能：游戏解压功能、游戏更新功能、游戏加载功能、游戏目录删除功能
 */
public class GameLoader {

    //当前游戏更新的版本号的存储键
    public static String CURRENT_VERSION_KEY = "nativecurrentnewversion";
    /**
     * Game id that checkGameVersion passes to downloadGame. It becomes both the preference key for
     * the unzipped index path and a folder level in the unzip path, while loadGame looks the path
     * up by whatever id its own caller passes.
     */
    public static int gameId = 1046;

    /**
     * 游戏目录删除功能
     * @param gamePath  游戏目录路径
     *                  目录数不少于2个时，删除版本号低于当前版本的目录
     */
    public static void deleteOldGameFiles(String gamePath){

        // The version saved by downloadGame's completed callback after a successful unzip, or an
        // empty string until one has finished.
        String currentVersion = PreferenceStore.getString("file_user_data", GameLoader.CURRENT_VERSION_KEY, "");

        List<File> filelist = FileUtils.listFiles(gamePath);
        // Pruning happens only when at least two entries exist, so a lone folder is kept even if
        // it compares as older. A null list or a single entry deletes nothing.
        if (filelist != null && filelist.size() >=2) {
            for(File file : filelist){
                Log.e("game_file_delete","listname :"+file.getName());
                //判断当前游戏版本
                int result = VersionComparator.compare(file.getName(), currentVersion);
                // Folder names are compared as version strings against the stored version. The
                // names match versions when gamePath is the per-game folder downloadGame unzips
                // into (cache dir/gameId/version). Only a result of exactly -1 deletes. Example:
                // folders 1.0.1 and 1.0.2 with 1.0.2 stored removes only 1.0.1.
                if (result == -1){//目录版本早于当前版本
                    FileUtils.deleteDirectory(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 游戏加载功能
     * @param webview  webview
     * @param gameid   游戏id
     * @param isOfficial 游戏是否是线上游戏
     * @param serverUrl  线上环境url
     */
    public static void loadGame(WebView webview, int gameid, boolean isOfficial, String serverUrl){

        // The index.html path that downloadGame's completed callback saved under this game id, or
        // an empty string if no update has been unzipped.
        String path = PreferenceStore.getString("file_user_data", String.valueOf(gameid), "");

        File file = new File(path);
        Logger.debug("425541","file.exists() = "+file.exists());
        if (file.exists()){

            Logger.debug("425541","file.getParent() = "+"file://" + file.getAbsolutePath());
            String indexUrl = "file://" + file.getAbsolutePath();
            webview.loadUrl(indexUrl);


        } else {
            // Fallback order: the online server URL when isOfficial is set and serverUrl is
            // non-empty, otherwise the copy of the game packaged in the APK assets.
            if(isOfficial && StringUtils.isNotEmpty(serverUrl)) {
                Logger.debug("425541","gameurl");
                webview.loadUrl(serverUrl);
            } else {
                Logger.debug("425541","native");
                webview.loadUrl("file:///android_asset/game/index.html");
            }
        }
    }

    /**
     * 游戏更新功能
     * @param callback    回调接口
     */
    public static void checkGameVersion(Context context, final ResultCallback callback){

        // In the limited state the whole check is skipped and the callback is never invoked.
        if (AppStatus.isLimited()){
            return;
        }

        // Queried with a plain GET. handleResponse expects a JSON body with code, data.game_url
        // and data.version.
        String url = " http://framework.app-one.example//platform/get_game_version";

        RetrofitHttpManager.get(url)
                .execute(new SimpleCallBack(){

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String)t);
                    }

                    // Request failures are ignored: nothing is logged, retried or reported to the
                    // callback.
                    @Override
                    public void onError(ApiException e) {

                    }

                    // Downloads only when code is 1 and the server version is newer than the local
                    // baseline. The callback fires with true right after the download is started,
                    // not when it finishes, and is never called with false.
                    public void handleResponse(String result) {
                        Logger.debug("checkFDVersion result = ",result);
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            int code = jsonObj.optInt("code");
                            Logger.debug("checkFDVersion code = " , "" + code);
                            // Any other code ends the check without a download or callback.
                            if (code == 1) {
                                JSONObject data = jsonObj.optJSONObject("data");

                                String gameurl = data.optString("game_url");
                                String versionName = data.optString("version");

                                //判断是否需要下载新的指定游戏
                                //当前游戏更新的版本号
                                String version = PreferenceStore.getString("file_user_data", CURRENT_VERSION_KEY, "");
                                // With no saved update, the baseline is the version
                                // GameConfigReader reads for the bundled game. If no bundled
                                // version can be read, the check stops without downloading.
                                if (StringUtils.isEmpty(version)){
                                    //本地没有游戏包
                                    //获取原始版本
                                    String currentversion = GameConfigReader.getGameVersion(context);
                                    if (StringUtils.isEmpty(currentversion)){
                                        return;
                                    } else {
                                        int comparison = VersionComparator.compare(currentversion, versionName);
                                        // Example: bundled 1.0.0 and server 1.0.3 compare as -1,
                                        // so the newer package is fetched. An equal or newer local
                                        // version does nothing.
                                        if (comparison == -1){//当前版本早于服务器游戏版本
                                            Logger.print("需要更新");
                                            // The download is asynchronous, and the stored version
                                            // changes only after a successful unzip. A repeated
                                            // check before then therefore starts the download
                                            // again.
                                            downloadGame(gameurl, context, gameId, versionName);

                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                        }
                                    }
                                } else {
                                    //已更新版本与服务器版本相比较
                                    int comparison = VersionComparator.compare(version, versionName);
                                    // An update was installed earlier, so its saved version
                                    // replaces the bundled one as the baseline.
                                    if (comparison == -1){//当前版本早于服务器游戏版本
                                        Logger.print("需要更新");
                                        downloadGame(gameurl, context, gameId, versionName);

                                        if (callback != null) {
                                            callback.onResult(true);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Logger.debug("checkFDVersion JSONException = ",""+e);
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 游戏更新功能
     * @param gameurl   游戏地址
     * @param context   上下文
     * @param gameId    游戏id
     * @param version   游戏更新版本号
     */
    public static void downloadGame(String gameurl, Context context, int gameId, String version){

        // Without a context neither the downloader setup nor the unzip path can be built, so
        // nothing happens.
        if (context == null) {
            return;
        }

        try {
            // The archive goes into the external cache dir under one fixed name, so each download
            // replaces the previous archive. If the cache dir is unavailable, the resulting
            // exception lands in the catch below and nothing is downloaded.
            String dir = AppContext.get().getExternalCacheDir().getPath();

            final File saveFile = new File(dir, "fd.zip");

            // setup binds the downloader to the context before the task is created through
            // getImpl.
            FileDownloader.setup(context);
            // Passing false to setPath treats the path as a file rather than a directory.
            // setForceReDownload fetches again even if fd.zip is left over from an earlier run.
            FileDownloader.getImpl().create(gameurl)
                    .setPath(saveFile.getAbsolutePath(), false)
                    .setForceReDownload(true)
                    .setListener(new FileDownloadListener() {
                        // The pending, progress, paused, error and warn callbacks only log, so no
                        // failure reaches checkGameVersion's callback.
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Logger.debug("425541","pending     soFarBytes = " + soFarBytes + ";totalBytes = " + totalBytes);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Logger.debug("425541","progress     soFarBytes = " + soFarBytes + ";totalBytes = " + totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            Logger.debug("425541","completed");

                            // Each version unzips into its own folder, external
                            // cache/<gameId>/<version>. This is the layout deleteOldGameFiles
                            // prunes by folder name; for example, gameId 1046 and version 2.1.0
                            // give .../1046/2.1.0.
                            String outpath = context.getExternalCacheDir() + File.separator + gameId + File.separator + version;
                            String out = unzip(task.getTargetFilePath(), outpath, "test_fd_unZip");
                            Logger.debug("425541","unzip = " + out+ ",gameId = 1046");
                            // unzip also returns an empty string when the archive holds no
                            // index.html entry, so such a package is not recorded either.
                            if (StringUtils.isEmpty(out)) {//解压失败，不记录新版本，下次检查时重新下载
                                return;
                            }
                            //保存到共享区域中，用于游戏的加载
                            PreferenceStore.putString("file_user_data", String.valueOf(gameId), out);
                            PreferenceStore.putString("file_user_data", CURRENT_VERSION_KEY, version);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Logger.debug("425541","paused     soFarBytes = " + soFarBytes + ";totalBytes = " + totalBytes);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            Logger.debug("425541","error   Throwable = " + e.getMessage());
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            Logger.debug("425541","warn");
                        }
                    }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 游戏解压功能
     * @param zipFile  需要解压的文件路径
     * @param unZipDir 解压后的目标文件夹
     * @param TAG      日志前缀
     * @return 解压出的index.html的路径，未找到或失败时为空字符串
     * @throws RuntimeException 文件不存在时
     */
    public static String unzip(String zipFile, String unZipDir, String TAG) throws RuntimeException {
        long startTime = System.currentTimeMillis();
        File zip = new File(zipFile);
        // A missing archive is the only case that throws. Every later error is caught below, and
        // the method returns whatever indexPath was found up to that point, which is empty if
        // none.
        if (!zip.exists()) {
            throw new RuntimeException(zip.getPath() + "所指文件不存在");
        }
        ZipFile archive = null;
        String indexPath = "";
        try {
            // The charset for entry names is detected from the archive so non-UTF-8 names decode.
            // The ZipFile constructor that takes a Charset exists only from API 24; older devices
            // use the default UTF-8 decoding.
            String charsetName = CharsetDetector.detect(zipFile, true);
            if (Build.VERSION.SDK_INT >= 24) {
                archive = new ZipFile(zip, Charset.forName(charsetName));
            } else {
                archive = new ZipFile(zip);
            }
            Enumeration<?> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                System.out.println(TAG + "解压" + entry.getName());
                if (entry.isDirectory()) {
                    String dirPath = unZipDir + "/" + entry.getName();
                    File dir = new File(dirPath);
                    // Entries whose canonical path would fall outside unZipDir, such as names
                    // containing ../, are skipped instead of created.
                    if (!isWithinDir(new File(unZipDir + "/"), dir)) {
                        continue;
                    }
                    dir.mkdirs();
                } else {
                    File targetFile = new File(unZipDir + "/" + entry.getName());
                    if (!isWithinDir(new File(unZipDir + "/"), targetFile)) {
                        continue;
                    }
                    // Parents are created because a file entry can appear before its directory
                    // entry, or without one.
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    // Any extracted file whose absolute path contains index.html is recorded, and
                    // a later match overwrites an earlier one. With several such files, the last
                    // one in entry order is returned.
                    if(targetFile.getAbsolutePath().contains("index.html")) {
                        indexPath = targetFile.getAbsolutePath();
                    }
                    targetFile.createNewFile();
                    InputStream is = archive.getInputStream(entry);
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    int len;
                    // Copies in 4096-byte chunks until read returns -1 at the end of the entry.
                    byte[] buf = new byte[4096];
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    is.close();
                }
            }
            long endTime = System.currentTimeMillis();
            System.out.println(TAG + "解压完成，耗时：" + (endTime - startTime) + " ms");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // archive is still null when opening failed, so close is attempted only on an opened
            // archive. A close error is logged and does not change the returned path.
            if(archive != null) {
                try {
                    archive.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return indexPath;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, so the target counts
     * as inside only if it equals baseDir or starts with baseDir plus a separator. The added
     * separator keeps a sibling such as /data/out2 from matching the base /data/out.
     */
    private static boolean isWithinDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }


    /**
     * checkGameVersion calls this with true when a download is started.
     */
    public interface ResultCallback {
        public void onResult(boolean isSuccess);
    }

}
