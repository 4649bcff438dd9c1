/*
 * Initialises TTAdSdk once per process, using a config built from the given app id and the app's
 * label, and hands out its ad manager. The static sInit flag makes repeated init calls no-ops. get
 * returns TTAdSdk.getAdManager() whether or not init has run.
 */
package com.lannevel.union.sdk.factory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannevel.union.sdk.AdUnionTool;

public class TTAdManagerHolder {

	/**
	 * Becomes true after the first TTAdSdk.init returns and is never reset.
	 */
	private static boolean sInit = false;

	public static TTAdManager get() {
		if (!sInit) {
		}
		return TTAdSdk.getAdManager();
	}

	public static void init(Context context, String appId) {
		doInit(context, appId);
	}

	private static void doInit(Context context, String appId) {
		if (!sInit) {
			// The flag is set only after init returns, so if TTAdSdk.init throws, the flag stays
			// false and a later init call tries again.
			TTAdSdk.init(context, buildConfig(context, appId));
			sInit = true;
		}
	}

	private static TTAdConfig buildConfig(Context context, String appId) {
		// Debug logging follows AdUnionTool's debug flag; every other option is fixed.
		return new TTAdConfig.Builder()
				// 必填 appId
				.appId(appId)
				// 必填 appName
				.appName(getAppName(context))
				// 可选：使用TextureView渲染视频
				.useTextureView(true)
				// 可选：设置APP的TitleBar主题
				.titleBarTheme(1)
				// 可选：允许显示通知
				.allowShowNotify(true)
				// 可选：允许在锁屏页面展示广告
				.allowShowPageWhenScreenLock(true)
				// 可选：是否在debug环境下显示log
				.debug(AdUnionTool.getAdTool().isDebug())
				// 可选：允许直接下载的网络状态集合
				.directDownloadNetworkType(4, 3)
				// 可选：是否支持多进程
				.supportMultiProcess(false)
				.build();
	}

	private static String getAppName(Context context) {
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			// If the lookup or the String cast of the CharSequence label throws, the empty default
			// is kept, so the config never receives a null name.
			appName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (Exception e) {//ignore
		}
		return appName;
	}
}
