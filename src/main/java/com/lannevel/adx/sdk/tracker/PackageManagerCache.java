/*
 * Lists the installed packages that lack the system flag and returns them as a JSON array string,
 * with the singleton's lock held around the package-manager query.
 */
package com.lannevel.adx.sdk.tracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageManagerCache {
    public Object mLock = new Object();

    /**
     * The holder class creates the single instance when instance() first touches it.
     */
    public static class Single {
        public static PackageManagerCache mInstance = new PackageManagerCache();
    }

    public static PackageManagerCache instance() {
        return Single.mInstance;
    }


    public String getInstalledPackages(Context context) {
        List<String> packageNames = new ArrayList<String>();
        // Only the query and filtering run under mLock; the JSON is built from the local list
        // after the lock is released.
        synchronized (mLock) {
            Object lock;
            synchronized (lock =new Object()){
                PackageManager packageManager=context.getPackageManager();
                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
                for (int i = 0; i < packageInfoList.size(); i++) {
                    PackageInfo packageInfo = packageInfoList.get(i);
                    // Packages with FLAG_SYSTEM set are skipped, so only non-system packages are
                    // listed.
                    boolean isSystem = (ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0;
                    if (!isSystem) {
                        packageNames.add(packageInfo.packageName);
                    }
                }
            }
        }
        // Each name becomes {"packageName": name, "type": 1}; with no packages the result is "[]".
        JSONArray jsonArray = new JSONArray();
        try {
            for (String packageName : packageNames) {
                JSONObject j = new JSONObject();
                j.put("packageName", packageName);
                j.put("type", 1);
                jsonArray.put(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }
}
