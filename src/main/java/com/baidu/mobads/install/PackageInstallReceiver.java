/*
 * Handles package-added broadcasts for the single package named in the shared app config. It
 * either restarts the downloader on the configured APK or opens the newly installed app. The
 * downloader and config are fetched from the SdkManager singleton when the receiver is
 * constructed. After acting on its package, the receiver unregisters itself so later installs are
 * ignored.
 */
package com.baidu.mobads.install;

import app.core.AdProduct;
import app.core.AdLoader;
import app.core.AppConfig;
import app.core.InstallChecker;
import app.core.SdkManager;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PackageInstallReceiver extends BroadcastReceiver {
	protected AdLoader downloader = SdkManager.getInstance().getDownloader();
	private AppConfig config = SdkManager.getInstance().getAppConfig();
	
	public PackageInstallReceiver() { }
	
	@Override
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void onReceive(Context context, Intent intent) {
		if(!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			return;
		}
		
		// The data string has the form "package:com.example.app", so stripping the prefix leaves
		// "com.example.app".
		String packageName = intent.getDataString().replace("package:", "");
		if(packageName.equals(config.packageName)) {
			InstallChecker inspector = SdkManager.getInstance().getInstallChecker();
			// Auto-install takes precedence over launching and ends handling here, unregistering
			// whether or not the check passes.
			if(config.autoInstall && config.apkPath!=null && !config.apkPath.equals("")) {
				AdProduct product = SdkManager.getInstance().getAdProduct();
				if(inspector.check(context, config.apkPath, packageName, 381, product.getVersionCode(), 0)){
						SdkManager.getInstance().getDownloader().start(context, config.apkPath);
				}
				context.unregisterReceiver(this);
				return;
			}
			
			if(!config.launchAfterInstall)
				return;
			
			Intent startIntent = null;
			try {
				// give the freshly installed package a moment before launching it
				Thread.sleep(600);
				startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				// If the package has no launch activity, the intent is null, the exception is
				// logged, and the receiver stays registered.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(startIntent);
				context.unregisterReceiver(this);
			} catch(Exception e) {
				downloader.log("InstallReceiver", e); 
			}
		}
	}
}
