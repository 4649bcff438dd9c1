/*
 * Downloads a file from a URL into a cache path derived from the given name, and reports the
 * outcome through a ValueSink whose setter carries the meaning. setIntValue(3) means the name is
 * empty, the activity is gone or an unexpected error escaped. setIntValue(2) means setup or the
 * transfer failed. setDoubleValue carries progress fractions and setStringValue carries the saved
 * path on success. The transfer itself is delegated to the DownloadManager singleton, and most
 * sink calls are handed to TaskExecutor or the main Handler rather than made inline.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AssetDownloader {
    public static int counter = 0;
    private static int initialCode=1;
    /**
     * Held weakly so that a pending download does not keep the activity alive; the activity is
     * only needed to resolve the cache path.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so the delayed success callback runs on the UI thread.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());

    private ValueSink listener;

    public AssetDownloader(Activity activity, ValueSink listener){
        activityRef=new WeakReference<>(activity);
        this.listener=listener;
    }

    /**
     * Does its setup on the calling thread and returns before the transfer finishes; results
     * arrive later through the listener.
     */
    public void download(String url,final String file){
        try{
            Activity activity=activityRef.get();
            // An empty or null name is reported synchronously with code 3, unlike the other
            // outcomes, which go through TaskExecutor.
            if(TextUtils.isEmpty(file)){
                if(listener!=null){
                    listener.setIntValue(3);
                }
                return;
            }
            if(activity!=null){
                try{
                    final String filePath=SdkUtils.getCacheFilePath(activity,file);
                    final File f=new File(filePath);
                    // Any earlier copy is removed so that a stale file is never reported as the
                    // new download; DownloadManager deletes it again before starting.
                    if(f.exists()){
                        f.delete();
                    }
                    // The sink is cleared through TaskExecutor before the request is queued, but
                    // the download does not wait for this to run.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.reset();
                            }
                        }
                    });

                    DownloadManager.getInstance().downloadFile(url, filePath, new DownloadManager.DownloadListener() {
                        @Override
                        public void onComplete() {
                            // DownloadManager already delays onComplete by 1000 ms on the main
                            // thread; this adds a further 800 ms, so the path is delivered roughly
                            // 1.8 s after the file is flushed.
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listener!=null){
                                                listener.setStringValue(filePath);
                                            }
                                        }
                                    },800);
                                }
                            });

                        }

                        @Override
                        public void onProgress(float progress) {
                            // Progress is forwarded directly on the thread that DownloadManager
                            // reports it from, not through TaskExecutor.
                            if(listener!=null){
                                listener.setDoubleValue(progress);
                            }
                        }

                        @Override
                        public void onError() {
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener!=null){
                                        listener.setIntValue(2);
                                    }
                                }
                            });

                        }
                    });



                }catch (SecurityException e){
                    e.printStackTrace();
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.setIntValue(2);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.setIntValue(2);
                            }
                        }
                    });
                }
            }else{
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null){
                            listener.setIntValue(3);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null){
                        listener.setIntValue(3);
                    }
                }
            });
        }
    }
}
