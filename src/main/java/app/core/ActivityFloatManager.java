/*
 * Keeps one floating button window per activity, keyed by the activity's short component name and
 * laid over that activity as a panel window. A caller runs init first to obtain the WindowManager,
 * then showWindow. showWindow builds fresh layout parameters, reads the stored button position
 * from a content provider into AppBoxBackWindow's static fields, and hands off to addBackView.
 * removeWindow detaches a key's window and forgets the key. showWindow and addBackView share the
 * layoutParams field, so showWindow must set it before addBackView runs.
 */
package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.HashMap;

public class ActivityFloatManager {
	
	/**
	 * volatile so that the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ActivityFloatManager instance = null;
	
	private WindowManager windowManager = null;
	
	private WindowManager.LayoutParams layoutParams = null;
	
	static CountDownTimer countDownTimer;

	private static float widthRatio_other = 0.8f;
	private static float heightRatio_other = 0.7f;

	/**
	 * Keys are ComponentName.toShortString() values. There is at most one window per key, because
	 * addBackView removes an existing entry before adding a new one.
	 */
	private HashMap<String, AppBoxBackWindow> windowViews = new HashMap<String, AppBoxBackWindow>();

	private static long lastShownTime=0;

	private ActivityFloatManager(){
		
	}

	public static ActivityFloatManager getInstance() {
		if (instance == null) {
			synchronized (ActivityFloatManager.class) {
				if (instance == null) {
					instance = new ActivityFloatManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Must run before showWindow, which reads windowManager without a null check; a null there
	 * throws, and showWindow's catch swallows the exception.
	 */
	public void init(Activity activity){
		try {
			if (windowManager == null) {
				windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
		
	public void showWindow(final Context context, Activity activity, String activityName) {
		try {
			Logger.debug("sample_float_window","floatwindowmanager showWindow");
        int screenWidth=windowManager.getDefaultDisplay().getWidth();
        int screenHeight=windowManager.getDefaultDisplay().getHeight();
        layoutParams=new WindowManager.LayoutParams();
        layoutParams.packageName=activity.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch modal, so key input stays with the activity and touches
        // outside the button reach it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // A panel window is tied to the activity's window through the token set below, so it shows
        // and goes with that activity.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        Logger.debug("sample_float_window","floatwindowmanager addBackView>>>>>>> backParams.width   "+layoutParams.width +" backParams.heights "+layoutParams.height);
        Logger.debug("sample_float_window","floatwindowmanager addBackView>>>>>>> screenWidth  "+screenWidth +" screenHeight "+screenHeight);
        ContentResolver contentResolver = activity.getContentResolver();
        String positionMethod = "method_get_float_btn_position";
        Uri uri = Uri.parse(StoragePaths.apkProviderUri);
        Bundle savedPosition=ProviderCaller.callProvider(contentResolver,uri, positionMethod,null,null);
        // -1 marks a coordinate that has not been set yet.
        if(AppBoxBackWindow.xPos == -1){
            AppBoxBackWindow.xPos =screenWidth;
        }
        if(AppBoxBackWindow.yPos == -1 || AppBoxBackWindow.yPos >= screenHeight){
            AppBoxBackWindow.yPos = dpToPx(activity, 200) + screenHeight;
        }
        Logger.debug("sample_float_window","floatwindowmanager addBackView>>>>>>111>x "+AppBoxBackWindow.xPos+" >>y "+AppBoxBackWindow.yPos);
        // If the provider returns no bundle, getInt throws a NullPointerException, the catch below
        // swallows it, and no window is added. A missing key yields -1.
        AppBoxBackWindow.xPos=savedPosition.getInt("x_pos",-1);
        AppBoxBackWindow.yPos=savedPosition.getInt("y_pos",-1);
        // The window starts at fixed fractions of the screen; on a 1080 x 2340 display that is x =
        // 864 and y = 1638, and anchorToSide then slides it to an edge.
        layoutParams.x = (int) (screenWidth*widthRatio_other);
        layoutParams.y = (int) (screenHeight*heightRatio_other);
        // The decor view has no token until the activity's window is attached; addView then throws
        // BadTokenException, which addBackView logs.
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        addBackView(context,activity);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses the layoutParams built by showWindow, so it is only valid after that method has filled
	 * them in.
	 */
	private void addBackView(final Context context, Activity activity) {
		Logger.debug("sample_float_window","floatwindowmanager addBackView");
		if(windowViews.containsKey(activity.getComponentName().toShortString())) {
			removeWindow(activity.getComponentName().toShortString());
		}

		if (windowManager == null) {
			windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		}
		AppBoxBackWindow backWindow =new  AppBoxBackWindow(context, activity);

		try {
			// A freshly constructed view is not attached, so this check passes for each new
			// window.
			if(!backWindow.isAttachedToWindow()) {
				windowManager.addView(backWindow, layoutParams);
				backWindow.setParams(layoutParams);
				backWindow.setIsShowing(true);
				// Runs after setParams because the slide reads and moves the window's layout
				// parameters.
				backWindow.anchorToSide();
				// The window is registered only after addView succeeds, so a BadTokenException
				// leaves no map entry.
				windowViews.put(activity.getComponentName().toShortString(), backWindow);
			}
		}catch (WindowManager.BadTokenException e){
			Logger.debug("sample_float_window","floatwindowmanager addView BadTokenException "+ e);
		}
	}
	
	/**
	 * Removes the view only when it is still showing (a window that went with its activity is not),
	 * and clears the flag first. The map entry is dropped either way.
	 */
	public void removeWindow(String activityName) {
		if(windowViews.containsKey(activityName)) {
			AppBoxBackWindow backWindow = windowViews.get(activityName);
			if(backWindow.isShowing() && backWindow.isAttachedToWindow()) {
				backWindow.setIsShowing(false);
				if (windowManager != null) {
					windowManager.removeViewImmediate(backWindow);
					backWindow.release();
				}
			}
		}
		windowViews.remove(activityName);
	}

	private int dpToPx(Context activity, float dp) {
		final float density = activity.getResources().getDisplayMetrics().density;
		// For example, 200 dp at density 2.75 gives 550.5, which the cast truncates to 550.
		return (int) (dp * density + 0.5f); // 加0.5f用于四舍五入
	}


}
