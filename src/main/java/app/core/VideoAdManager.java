/*
 * Runs the video ad cycle as a process-wide singleton. It fetches a creative list, downloads one
 * creative's video at a time into the cache, reports readiness and playback to an AdListener, and
 * fires tracking URLs at each stage. Its state lives in SdkConfig: adList holds the creatives,
 * downloadIndex is the next one to download, showIndex is the next one to show, cachedPaths lists
 * the downloaded files in order, and fileSlot alternates between the cache file names. init stores
 * the listener and creates the AdLoader and AssetDownloader, whose callbacks (responseListener and
 * downloadListener) drive handleResponse and loadNextCreative. Failed list requests and failed
 * downloads are both retried on the main looper with growing delays.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yomob.tgsdklib.TGVideoActivity;
import com.yomob.tgsdklib.TGWebActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAdManager {


    /**
     * Main-looper handler created lazily by whichever retry path runs first; both retry paths then
     * share it.
     */
    private Handler handler;

    private static VideoAdManager instance;
    private AdLoader creativeLoader;
    private AssetDownloader videoDownloader; //下载视频文件
    private AdListener adListener;

    /**
     * isPreloading and isPreloaded gate preload(). isReady becomes true after a download succeeds
     * and is cleared when a download starts or a creative is prepared. isLoading stays true from
     * download start to success, which keeps isAdReady from starting a second download.
     */
    private boolean isPreloading = false;
    private boolean isPreloaded = false;
    private boolean isReady = false;
    private boolean isLoading = false;
    /**
     * Makes init idempotent: later calls return the existing instance and keep the first listener.
     */
    private boolean isInitialized = false;

    public static VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    /*媒体文件下载监听*/
    private ValueSink downloadListener = new ValueSink() {
        // This listener treats reset as download start, setStringValue as success with the saved
        // path, and setIntValue as failure with an error code. errCount counts failures for the
        // backoff below.
        int errCount = 0;
        SdkConfig config = SdkConfig.getInstance();

        @Override
        public void setDoubleValue(double value) {

        }

        @Override
        public void setIntValue(int value) {
            // Codes 1 to 3 append a reason; any other code leaves only the prefix.
            String msg = "Download failed\uff1a";
            switch (value) {
                case 1:
                    msg += "device error";
                    break;
                case 2:
                    msg += "http error";
                    break;
                case 3:
                    msg += "data error";
                    break;
            }

            // Delays by the number of earlier failures: 0 retries at once, 1 waits 1 min, 2 waits
            // 2, 3 waits 5, and 4 and 5 use this 10 min default. The seventh failure sees errCount
            // 6, reports LOADFAIL and dataError, and schedules nothing. Every later failure does
            // the same until a success changes errCount.
            long errorTime = 60 * 1000 * 10; //超过3次后，10分钟后再尝试
            switch (errCount) {
                case 0:
                    errorTime = 0;
                    break;
                case 1:
                    errorTime = 60 * 1000 * 1;
                    break;
                case 2:
                    errorTime = 60 * 1000 * 2;
                    break;
                case 3:
                    errorTime = 60 * 1000 * 5;
                    break;
            }
            if (errCount > 5) {
                trackEvent(AdEvent.LOADFAIL);
                if (instance.adListener != null)
                    instance.adListener.dataError(msg);
                return;
            }
            errCount++;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // The retry goes through loadNextCreative, so it either downloads
            // adList[downloadIndex] again or fetches the list again if showIndex has reached the
            // end.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNextCreative();
                }
            }, errorTime);
        }

        @Override
        public void setStringValue(String path) {
            try {
                // Because success sets errCount to 1 rather than 0, the first failure after a
                // success waits one minute instead of retrying at once.
                errCount = 1; //下载成功后错误次数重置为1
                instance.isLoading = false;
                instance.isReady = true;
                if (instance.adListener != null)
                    instance.adListener.adDidLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //记录下载过的缓存文件和下载的文件个数
            config.fileSlot = 3 - config.fileSlot;
            // The creative just downloaded becomes the one to show. For example, finishing index 2
            // sets showIndex 2, and the increment below moves downloadIndex to 3.
            config.showIndex = config.downloadIndex;
            // cachedPaths holds a comma-separated list of downloaded paths in download order. isAdReady
            // indexes it with showIndex, so the order must match the adList positions.
            config.cachedPaths = !TextUtils.isEmpty(config.cachedPaths) ? config.cachedPaths + "," + path : path;
            // downloadIndex is the index of the next creative to download. LOADSUCCESS reads
            // downloadIndex - 1 because this increment happens first.
            config.downloadIndex++;
            //缓存成功
            trackEvent(AdEvent.LOADSUCCESS);
        }

        @Override
        public void reset() {
            // Clearing isReady makes isAdReady report not ready for as long as the download runs.
            instance.isReady = false;
            instance.isLoading = true;
            //开始加载
            if (instance.adListener != null)
                instance.adListener.adWillLoad();
            //媒体文件开始下载

            if (0 == config.downloadIndex) { //只有从第一个媒体文件开始下载才清除媒体文件的集合引用
                // A download from index 0 belongs to a fresh list, and older paths would otherwise
                // sit at the wrong positions for the new adList.
                config.cachedPaths = "";
            }
            //缓存开始加载
            trackEvent(AdEvent.LOADBEGIN);
        }
    };

    /**
     * 进行初始化
     */
    public static VideoAdManager init(AdListener listener) {
        // Both helpers are built with the Activity currently held by SdkContext.activityRef. The
        // null checks keep an earlier instance's helpers if they exist.
        if (instance != null && instance.isInitialized) {
            return instance;
        }
        instance = getInstance();
        instance.isInitialized = true;
        instance.adListener = listener;

        if (instance.creativeLoader == null) {
            instance.creativeLoader = new AdLoader(SdkContext.getInstance().activityRef.get(), instance.responseListener);
        }
        if (instance.videoDownloader == null) {
            instance.videoDownloader = new AssetDownloader(SdkContext.getInstance().activityRef.get(), instance.downloadListener);
        }
        return instance;
    }

    /*获取到数据后的处理*/
    private void handleResponse(JSONObject responseJson) {
        // A null response is dropped silently. When "error" is absent, opt returns null and
        // toString throws into the catch, leaving errMsg null. So a response without "error", or
        // with an empty one, takes the success branch.
        if (responseJson == null) {
            return;
        }

        String errMsg = null;
        //获取到的数据进行处理
        try {
            errMsg = responseJson.opt("error").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(errMsg)) {
            // preloadSuccess fires only while isPreloaded is false, and the flags change only when
            // a listener is set.
            if (!isPreloaded) {
                if (instance.adListener != null) {
                    instance.isPreloaded = true;
                    instance.isPreloading = false;
                    instance.adListener.preloadSuccess();
                }
            }
            //下载视频数据进行缓存
            JSONArray itemList = responseJson.optJSONArray("creatives");
            // A missing or empty creatives array downloads nothing and reports no error.
            if (itemList != null && itemList.length() > 0) {
                SdkConfig config = SdkConfig.getInstance();
                config.adList = itemList;
                // A new list restarts both indices at 0, so downloading begins with the first
                // creative.
                config.showIndex = 0;
                config.downloadIndex = 0; //这里只下载第一个

                //获取广告源数据
                JSONObject adJo = SdkConfig.getInstance().adList.optJSONObject(0); //获取对象
                //有效期
                config.expirationTime = adJo.optString("expirationTime");
                //linear信息
                JSONObject linearJson = adJo.optJSONObject("linear");
                // mediaFile is URL-decoded before the download, and the target name comes from the
                // current fileSlot.
                String videoUrl = linearJson.optString("mediaFile");

                try {
                    videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
                    if (instance.videoDownloader == null) {
                        instance.videoDownloader = new AssetDownloader(SdkContext.getInstance().activityRef.get(), instance.downloadListener);
                        instance.videoDownloader.download(videoUrl, buildCachedFileName());
                    } else instance.videoDownloader.download(videoUrl, buildCachedFileName());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A non-empty error goes to responseListener.onError, which resets the shared state
            // and schedules a retry.
            if (instance.responseListener != null) {
                instance.responseListener.onError(errMsg);
            }
        }
    }

    /**
     * 异步获取
     */
    private void fetchConfigAsync(Activity c) {
        // The advertising id lookup runs in doInBackground, returning "" on failure. onPostExecute
        // then runs on the main thread, stores a non-empty id in SdkContext and only then starts
        // the list request. The request therefore always follows the id attempt.
        try {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    String advertId = null;
                    try {
                        advertId = AdvertisingIdProvider.getInstance(c.getApplicationContext()).getAdvertisingId();
                    } catch (Exception e) {
                        SdkUtils.logWarning(e.getLocalizedMessage());
                    }

                    return advertId == null ? "" : advertId;
                }

                @Override
                protected void onPostExecute(Object o) {
                    String advertId = o == null ? null : o.toString();
                    if (!TextUtils.isEmpty(advertId))
                        SdkContext.getInstance().advertisingId = advertId;

                    if (instance.creativeLoader == null) {
                        instance.creativeLoader = new AdLoader(c, instance.responseListener);
                    }
                    instance.creativeLoader.load("0"); //加载数据
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备要展示的广告数据
     */
    private void prepareCurrentCreative() {
        // Called by show once isAdReady has passed. Missing data reports dataError and leaves
        // showIndex unchanged.
        instance.isReady = false; //准备展示的时候，广告已经不可用了
        if (SdkConfig.getInstance().adList == null) { //没有数据

            if (instance.adListener != null)
                instance.adListener.dataError("data parse error");

            return;
        }

        // showIndex selects which creative in adList is about to be played.
        JSONObject adJo = SdkConfig.getInstance().adList.optJSONObject(SdkConfig.getInstance().showIndex);
        if (adJo == null) { //没有数据

            if (instance.adListener != null)
                instance.adListener.dataError("data parse error");

            return;
        }
        //设置广告素材
        SdkConfig.getInstance().linearJson = adJo.optJSONObject("linear");
        SdkConfig.getInstance().companionJson = adJo.optJSONObject("companion");

        // The playing creative's state is snapshotted into playingPaths and playingIndex before
        // showIndex moves on to downloadIndex, the next download slot.
        SdkConfig.getInstance().playingPaths = SdkConfig.getInstance().cachedPaths; //已下载的广告素材列表
        SdkConfig.getInstance().playingIndex = SdkConfig.getInstance().showIndex;
        // Example: after creative 1 downloads, showIndex is 1 and downloadIndex is 2. Preparing
        // sets playingIndex 1 and showIndex 2, so the next isAdReady looks up cachedPaths[2],
        // which exists only once creative 2 has downloaded.
        SdkConfig.getInstance().showIndex = SdkConfig.getInstance().downloadIndex; //记录下载的文件个数

        //开始播放视频
        trackEvent(AdEvent.START);

        JSONObject linearJson = SdkConfig.getInstance().linearJson; //linear对象
        JSONObject companionJson = SdkConfig.getInstance().companionJson; //companion对象
        // The companion's package name takes precedence over the linear one. "appInstalled" records
        // whether that app is already installed.
        if ((linearJson != null && !TextUtils.isEmpty(linearJson.optString("appStorePackageName"))) || (companionJson != null && !TextUtils.isEmpty(companionJson.optString("appStorePackageName")))) {
            //渠道应用
            String pkgName = linearJson != null && !TextUtils.isEmpty(linearJson.optString("appStorePackageName"))
                    ? linearJson.optString("appStorePackageName") : ""; //视频广告中的包名
            pkgName = companionJson != null && !TextUtils.isEmpty(companionJson.optString("appStorePackageName"))
                    ? companionJson.optString("appStorePackageName") : pkgName; //web中的包名
            // appInstalled changes only when some package name is present; otherwise it keeps its
            // previous value.
            boolean isInstalled = SdkUtils.isPackageInstalled((Context) SdkContext.getInstance().activityRef.get(), pkgName);
            SdkConfig.getInstance().appInstalled = isInstalled;
        }
    }

    /**
     * 加载广告数据
     */
    private void loadNextCreative() {
        // Trace with three creatives: handleResponse downloads 0. Showing it moves showIndex to 1,
        // and this method downloads 1. Showing 1 moves showIndex to 2, which equals length - 1, so
        // the list is fetched again and creative 2 is not downloaded.
        SdkConfig config = SdkConfig.getInstance();
        // When the list is missing or showIndex has reached the last index, the whole list is
        // fetched again instead of downloading more. A list of one creative therefore always
        // triggers a new request.
        if (config.adList == null || config.showIndex >= config.adList.length() - 1) { //最后一个不予下载
            //当前广告源数据已经下载，重新请求数据，刷新广告数据
            config.downloadIndex = 0;
            config.showIndex = 0;
            instance.creativeLoader.load("0"); //加载数据
            return;
        }

        //广告源
        JSONObject adJo = SdkConfig.getInstance().adList.optJSONObject(config.downloadIndex);
        //有效期
        config.expirationTime = adJo.optString("expirationTime");
        //获取信息
        JSONObject linearJson = adJo.optJSONObject("linear");
        String videoUrl = linearJson.optString("mediaFile");

        try {
            videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
            if (instance.videoDownloader == null) {
                instance.videoDownloader = new AssetDownloader(SdkContext.getInstance().activityRef.get(), instance.downloadListener);
                instance.videoDownloader.download(videoUrl, buildCachedFileName());
            } else instance.videoDownloader.download(videoUrl, buildCachedFileName());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This overwrites the value set from downloadIndex, so when the lookup succeeds
        // expirationTime ends up as the showIndex creative's.
        try {
            //从广告源中的下载位置计算过期时长
            config.expirationTime = config.adList.optJSONObject(config.showIndex).optString("expirationTime");
        } catch (Exception e) {
        }
    }

    /**
     * 获取缓存的文件名称
     */
    private String buildCachedFileName() {
        // With fileSlot alternating, this yields two alternating names. The downloader resolves
        // them into the stored paths.
        return "TGVideoAD_" + SdkConfig.getInstance().fileSlot + ".mp4";
    }

    private void resetState() {
        // Clears the list, the cached paths and both indices, so isAdReady returns false until a
        // new list has downloaded a file.
        SdkConfig.getInstance().sitePath = "";
        SdkConfig.getInstance().adList = null;
        SdkConfig.getInstance().cachedPaths = null;
        SdkConfig.getInstance().showIndex = 0;
        SdkConfig.getInstance().downloadIndex = 0;
    }

    private JsonCallback responseListener = new JsonCallback() {
        // Counts failed list requests; a successful response resets it to 0.
        int errCount = 0;

        @Override
        public void onSuccess(JSONObject jo) {
            errCount = 0; //数据成功，则错误次数清零
            handleResponse(jo);
        }

        @Override
        public void onError(String err) {
            try {
                resetState(); //设置数据重置

                // isPreloading true with isPreloaded false makes preload() only log a warning
                // while retries run. The next successful response fires preloadSuccess again.
                instance.isPreloaded = false; //数据加载错误状态下预加载已经关闭，必须要重新加载
                instance.isPreloading = true;

                long errorTime = 0;
                // Delays: 0 waits 1 min, 1 waits 2, 2 waits 5, 3 waits 10. Counts 4 and 5 leave
                // errorTime at its initial 0, so those retries run at once. The seventh failure
                // (errCount 6) reports dataError and stops.
                switch (errCount) {
                    case 0:
                        errorTime = 60 * 1000 * 1;
                        break;
                    case 1:
                        errorTime = 60 * 1000 * 2;
                        break;
                    case 2:
                        errorTime = 60 * 1000 * 5;
                        break;
                    case 3:
                        errorTime = 60 * 1000 * 10;
                        break;
                }

                if (errCount > 5) {
                    if (instance.adListener != null)
                        instance.adListener.dataError(err);
                    return;
                }
                errCount++;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // resetState has nulled adList, so loadNextCreative takes its refetch
                        // branch and requests the list again.
                        loadNextCreative();
                    }
                }, errorTime);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * ========================================事件上报Start==========================================
     */
    public void trackEvent(AdEvent eventType) {

        // Video events read the tracking URLs from the creative being shown (linearJson). Load events
        // read them from the creative being downloaded in adList.
        SdkConfig config = SdkConfig.getInstance();

        //linear
        JSONObject linearJo = config.linearJson;
        //companion
        JSONObject resJo = config.companionJson;
        // A missing JSON node, such as linearJson being null before any creative was prepared,
        // throws inside the try and is swallowed, so nothing is sent. A tracking array that is
        // found is handed to AdLoader.preloadAll.
        JSONArray trackies = null;
        try {
            JSONObject trackingJe = null;
            switch (eventType) { //获取上报的地址
                case START:
                    trackingJe = linearJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("start");
                    }
                    break;
                case FAIL:
                    trackingJe = linearJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("fail");
                    }
                    break;
                case COMPLETE:
                    trackingJe = linearJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("complete");
                    }
                    break;
                case CANCEL:
                    trackingJe = linearJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("cancel");
                    }
                    break;
                case MIDPOINT:
                    trackingJe = linearJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("midpoint");
                    }
                    break;
                case LOADBEGIN:
                    // Load events read the creative at downloadIndex in adList, and fall back to
                    // linearJson when adList is null or empty.
                    trackingJe = (config.adList != null && config.adList.length() > 0
                            ? config.adList.optJSONObject(config.downloadIndex).optJSONObject("linear") : linearJo).optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("loadBegin");
                    }
                    break;
                case LOADFAIL:
                    trackingJe = (config.adList != null && config.adList.length() > 0
                            ? config.adList.optJSONObject(config.downloadIndex).optJSONObject("linear") : linearJo).optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("loadFail");
                    }
                    break;
                case LOADSUCCESS:
                    //下载成功后downloadIndex已加1，这里取刚下载完成的那一个
                    trackingJe = (config.adList != null && config.adList.length() > 0
                            ? config.adList.optJSONObject(config.downloadIndex - 1).optJSONObject("linear") : linearJo).optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("loadSuccess");
                    }
                    break;
                case WEBCLICK:
                    // clickTracking sits directly on the companion, or on linear when there is no
                    // companion, not under trackingEvents.
                    trackies = resJo != null ? resJo.optJSONArray("clickTracking") : linearJo.optJSONArray("clickTracking");
                    break;
                case WEBSTART:
                    // Web events need companionJson; a null companion throws into the catch and
                    // nothing fires.
                    trackingJe = resJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("start");
                    }
                    break;
                case WEBCLOSE:
                    trackingJe = resJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("close");
                    }
                    break;
                case WEBLOADBEGIN:
                    trackingJe = resJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("loadBegin");
                    }
                    break;
                case WEBLOADFAIL:
                    trackingJe = resJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("loadFail");
                    }
                    break;
                case WEBLOADSUCCESS:
                    trackingJe = resJo.optJSONObject("trackingEvents");
                    if (trackingJe != null) {
                        trackies = trackingJe.optJSONArray("loadSuccess");
                    }
                    break;
            }
        } catch (Exception e) {
        }
        if (trackies != null) {
            AdLoader.preloadAll(trackies);
        }
    }
    /**
     * ========================================事件上报End==========================================
     */


    /**
     * ========================================对外提供的接口Start==========================================
     */
    public boolean isAdReady(Activity context) {

        // Not ready until at least one file has been downloaded into cachedPaths and a list
        // exists.
        if (TextUtils.isEmpty(SdkConfig.getInstance().cachedPaths) || SdkConfig.getInstance().adList == null) {
            instance.isReady = false;
            return false;
        }
        //判断时间是否过期达到过期的情况下，尝试去请求加载新数据
        String expirationTime = SdkConfig.getInstance().expirationTime;
        if (!TextUtils.isEmpty(expirationTime)) {
            try {
                // expirationTime is read as epoch seconds and compared with the current time
                // divided by 1000. A non-numeric value throws into the catch and skips the expiry
                // check. On expiry both indices go back to 0 and the list is fetched again;
                // cachedPaths is cleared later, when the download at index 0 starts.
                long expirationSeconds = Long.parseLong(expirationTime);//如果过期则进行加载
                long timeNow = System.currentTimeMillis();
                if (timeNow / 1000 > expirationSeconds) {
                    SdkConfig.getInstance().downloadIndex = 0;
                    SdkConfig.getInstance().showIndex = 0;
                    instance.creativeLoader.load("0"); //加载数据
                    return false;
                }
            } catch (Exception e) {
            }
        }

        try { //当前缓存文件失效，下载下次广告数据
            // The cached path for the creative about to be shown. An index past the end of the
            // list throws and falls into the catch: that creative is still downloading.
            String cachedPath = SdkConfig.getInstance().cachedPaths.split(",")[SdkConfig.getInstance().showIndex];
            File videoFile = new File(cachedPath);

            // A deleted cached file gives up its creative and downloads the next one (downloadIndex
            // already points at it), unless a download is already running.
            if (!videoFile.exists() && !instance.isLoading) { //没有下载
                instance.isReady = false;
                //下载下次的广告文件
                SdkConfig.getInstance().showIndex = SdkConfig.getInstance().downloadIndex;
                loadNextCreative();
            }
        } catch (Exception e) { //当前缓存文件失效，下载下次广告数据
            instance.isReady = false;
            if (!instance.isLoading) {
                SdkConfig.getInstance().showIndex = SdkConfig.getInstance().downloadIndex;
                loadNextCreative();
            }
        }

        // The result is whatever the last download success or clear left in isReady; the branches
        // above only clear it.
        return instance.isReady;
    }

    /**
     * Starts at most one fetch per cycle; further calls only log a warning until a list request
     * fails and resets the flags.
     */
    public void preload() {
        if (!isPreloaded && !isPreloading) { //必须要重新加载才会去加载
            instance.isPreloading = true;
            fetchConfigAsync(SdkContext.getInstance().activityRef.get());
        } else {
            SdkUtils.logWarning(!isPreloaded ? "Is Preloading, Please Wait" : "Already Preload");
        }
    }

    /**
     * Order matters. isAdReady may itself start a download or a refetch. prepareCurrentCreative
     * snapshots the creative and advances showIndex. loadNextCreative runs last, so the next
     * creative downloads while this one plays.
     */
    public void show(Activity context) {
        if (context == null) {
            if (instance.adListener != null)
                instance.adListener.dataError("Context get failed");
            return;
        }
        //判断广告是否可用
        if (!isAdReady(context)) {
            if (instance.adListener != null)
                instance.adListener.adError("AD Not Ready");
            return;
        }

        //准备要展示的数据
        prepareCurrentCreative();
        if (instance.adListener != null)
            instance.adListener.adWillShow();
        //开始播放视频
        TGVideoActivity.start(context);
        //准备下次要展示的数据
        loadNextCreative();

    }


    /**
     * 视频播放完成
     */
    public void onVideoCompleted(TGVideoActivity context) {
        // With a companion, the web activity starts, WEBSTART and WEBLOADBEGIN are tracked and the
        // video activity is finished. Without one, the video activity is not finished here.
        trackEvent(AdEvent.COMPLETE);
        if (instance.adListener != null)
            instance.adListener.adVideoCompleted();

        if (SdkConfig.getInstance().companionJson != null) {
            //视频播放完成将网页广告播放的内容弹出
            TGWebActivity.start(context);
            trackEvent(AdEvent.WEBSTART);
            trackEvent(AdEvent.WEBLOADBEGIN); //网页广告开始加载
            context.finish();
        }
    }

    /**
     * 视频取消播放
     */
    public void onVideoCanceled(TGVideoActivity context) {
        // CANCEL is tracked first; listener exceptions and finish failures are swallowed.
        trackEvent(AdEvent.CANCEL);
        try {
            if (instance.adListener != null)
                instance.adListener.adDidClosed();

            context.finish();
        } catch (Exception e) {
        }
    }

    /**
     * 视频播放错误
     */
    public void onError(String msg) {
        // Tracks FAIL from the current creative's linear data before passing the message to
        // adError.
        trackEvent(AdEvent.FAIL);
        try {
            if (instance.adListener != null)
                instance.adListener.adError(msg);
        } catch (Exception e) {
        }
    }

    /**
     * 视频点击
     */
    public void onVideoClicked() {
        // Fires no tracking event, unlike onWebClicked.
        try {
            if (instance.adListener != null)
                instance.adListener.videoDidClick();
        } catch (Exception e) {
        }
    }

    /**
     * 网页点击
     */
    public void onWebClicked() {
        // Tracks WEBCLICK from the companion's clickTracking, or from linear when there is no
        // companion.
        trackEvent(AdEvent.WEBCLICK);
        try {
            if (instance.adListener != null)
                instance.adListener.webDidClick();

        } catch (Exception e) {
        }
    }

    /**
     * web关闭
     */
    public void onWebClosed(TGWebActivity context) {
        // WEBCLOSE is tracked before the listener call, and both are done before the web activity
        // is finished.
        trackEvent(AdEvent.WEBCLOSE);
        try {
            if (instance.adListener != null)
                instance.adListener.adDidClosed();

            context.finish();
        } catch (Exception e) {
        }
    }

    /**
     * A web page load failure is reported to the listener as dataError, not adError.
     */
    public void onWebLoadFailed(String failReason) {
        trackEvent(AdEvent.WEBLOADFAIL);
        try {
            if (instance.adListener != null)
                instance.adListener.dataError(failReason);
        } catch (Exception e) {
        }
    }

    /**
     * ========================================对外提供的接口End==========================================
     */

}
