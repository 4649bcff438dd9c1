/*
 * Samples about 5% of the request results passed to addData and stores each one under its URL path
 * in a multiprocess SharedPreferences file. While a run is in progress, new entries go to a
 * separate cache file instead. After each store, upLoadData asks needUpLoad whether more than a
 * minute has passed since the upload time kept in the main file. If so, it starts a background
 * thread that collects and clears the main file's entries, records a new time, then collects and
 * clears the cache file. The uploading flag and the static thread reference stop a second run from
 * starting while one is underway.
 */
package com.melneza.retrofithttp.monitor;

import app.core.AppContext;
import app.core.Logger;
import app.core.NetworkUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melneza.baseutils.MultiprocessSharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpMonitorUpLoad {


    /**
     * The interval is 60,000 ms, and a run starts only when more than this has elapsed since
     * lastUploadTime.
     */
    private static final long uploadInterval = 60 * 1000;
    private static final String key_last_upload_time = "key_last_upload_time";
    /**
     * A value of -1 means no time was ever stored, and needUpLoad treats it as the very first
     * check.
     */
    private volatile long lastUploadTime = -1;
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences cacheSp;
    /**
     * The field is static, so the alive check in upLoadData also sees a thread started by another
     * instance.
     */
    private static Thread uploadThread;
    /**
     * Set during a run so addData writes to cacheSp, keeping new entries apart from the main file
     * that the run clears.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);

    public HttpMonitorUpLoad() {
        context = AppContext.getContext();
        sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(context,"file_http_monitor", Context.MODE_PRIVATE);
        cacheSp = MultiprocessSharedPreferences.getSharedPreferences(context,"file_http_monitor_cache", Context.MODE_PRIVATE);
        // The fallback of the current time is never used here, because the key was checked for
        // first.
        if (sharedPreferences.contains(key_last_upload_time)) {
            lastUploadTime = sharedPreferences.getLong(key_last_upload_time, System.currentTimeMillis());
        }
    }

    public void addData(Status status) {
        if (status == null){
            return;
        }
        // Math.random() returns a value in [0,1), so roughly 1 call in 20 continues and the rest
        // store nothing.
        if (Math.random() >= 0.05){
            // 5％的采样率
            return;
        }
        SharedPreferences.Editor editor;
        boolean useCacheSp = false;
        if (uploading.get()) {
            editor = cacheSp.edit();
            useCacheSp = true;
        } else {
            editor = sharedPreferences.edit();
        }
        // Entries are keyed by path alone, and the host is only logged. A later result for the
        // same path replaces the earlier value.
        Uri uri = Uri.parse(status.url);
        String host = uri.getHost();
        String path = uri.getPath();
        Logger.log("HttpMonitorUpLoad","addData start-------------------------------------------useCacheSp="+useCacheSp);
        Logger.log("HttpMonitorUpLoad","url="+status.url+"   host="+host+"   path="+path);
        // For example, code 200 with time 3500 stores "200_3s", while time 800 stores "200".
        if (status.time >= 3 * 1000){ // 大于３秒的归为一类
            editor.putString(path, status.code + "_3s");
        }else {
            editor.putString(path, status.code + "");
        }
        editor.apply();
        upLoadData();
        Logger.log("HttpMonitorUpLoad","addData end--------------------------------------useCacheSp="+useCacheSp);
    }

    private void setLastUploadTime(long time){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key_last_upload_time,time);
        edit.apply();
    }

    /**
     * 判断是否需要上传数据
     */
    private synchronized boolean needUpLoad(){
        boolean res = false;
        // The first check only records the current time and returns false, so the earliest run
        // comes more than a minute later.
        if (this.lastUploadTime == -1){
            this.lastUploadTime = System.currentTimeMillis();
            setLastUploadTime(lastUploadTime);
            return res;
        }else {
            // With no network, no run starts and lastUploadTime is kept, so a later sampled call
            // tries again.
            if (!NetworkUtils.isNetworkAvailable(context)){
                return false;
            }
            Logger.log("HttpMonitorUpLoad","needUpLoad System.currentTimeMillis() - lastUploadTime="+(System.currentTimeMillis() - lastUploadTime)+"   time="+uploadInterval);
            // A call 61,000 ms after the last upload gives true, while one at exactly 60,000 ms
            // stays false.
            if (System.currentTimeMillis() - lastUploadTime > uploadInterval){
                res = true;
            }
        }
        return res;
    }

    private void upLoadData(){
        if (uploading.get()){
            Logger.log("HttpMonitorUpLoad","upLoadData  return-------------------------------------------");
            return;
        }
        if (uploadThread != null && uploadThread.isAlive()){
            Logger.log("HttpMonitorUpLoad","uploadThread thread is alive----------------------");
            return;
        }
        if (needUpLoad()){
            // The flag is set before the thread starts, so addData switches to the cache file at
            // once.
            uploading.set(true);
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sharedPreferences != null){
                            Map<String, ?> sp = sharedPreferences.getAll();
                            HashMap<String, String> maps = handlerUpLoadMaps(sp, false);
                            // The main file is cleared only when it held at least one entry
                            // besides the stored timestamp, and that clear also removes the
                            // timestamp until setLastUploadTime writes it again in finally.
                            if (maps != null && maps.size() > 0){
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.clear();
                                edit.apply();
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("HttpMonitorUpLoad","upLoadData error="+e.getLocalizedMessage());
                    }finally {
                        // These steps sit in finally, so a failed read still ends the run and
                        // resets the one-minute wait.
                        uploading.set(false);
                        lastUploadTime = System.currentTimeMillis();
                        setLastUploadTime(lastUploadTime);
                        if (cacheSp != null) {
                            // The cache file is read only after the flag drops, and it is cleared
                            // whenever it held anything, since it never holds the timestamp key.
                            HashMap<String, String> cacheMap = handlerUpLoadMaps(cacheSp.getAll(), true);
                            if (cacheMap != null){
                                SharedPreferences.Editor edit = cacheSp.edit();
                                edit.clear();
                                edit.apply();
                            }
                        }
                    }
                }
            });
            uploadThread.start();
        }
    }

    /**
     * Returns null for a null or empty map. Otherwise it returns every entry except the timestamp
     * key, with each value cast to String as addData stores them.
     */
    private HashMap<String, String> handlerUpLoadMaps(Map<String, ?> sp, boolean isCache) {
        if (sp != null && sp.size() > 0) {
            Logger.log("HttpMonitorUpLoad", "upLoadData start isCache=" + isCache);
            Set<? extends Map.Entry<String, ?>> entries = sp.entrySet();
            Iterator<? extends Map.Entry<String, ?>> iterator = entries.iterator();
            HashMap<String, String> maps = new HashMap<>();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> next = iterator.next();
                if (key_last_upload_time.equals(next.getKey())) {
                    continue;
                }
                maps.put(next.getKey(), (String) next.getValue());

            }
            Logger.log("HttpMonitorUpLoad", "upLoadData end size=" + maps.size()+"   isCache="+isCache);
            return maps;
        } else {
            return null;
        }
    }


    /**
     * Holds one request result as passed to addData: url supplies the path key, while code and
     * time form the stored value. This constructor leaves network_type at 0.
     */
    public static class Status {
        String url;
        int code;
        long time;
        int network_type;

        public Status(String url, int code, long time) {
            this.url = url;
            this.code = code;
            this.time = time;
        }
    }
}
