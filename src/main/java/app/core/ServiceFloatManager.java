/*
 * Runs the same floating-window flow as the activity variant, but with a caller-supplied window
 * token and a single FloatBackWindow reused under every name. init obtains the WindowManager.
 * showWindow builds layout parameters, reads the stored position from the provider and calls
 * addBackView. addBackView creates the view once with the given NavigationConfig and registers it
 * under the activity name. removeWindow takes it off the screen and drops the name.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import c.l.e.entry.NavigationConfig;

import java.util.HashMap;

public class ServiceFloatManager {

	private static volatile ServiceFloatManager instance = null;
	
	private WindowManager windowManager = null;
	
	private WindowManager.LayoutParams layoutParams = null;
	
	static CountDownTimer countDownTimer;

	private static float widthRatio_other = 0.8f;
	private static float heightRatio_other = 0.7f;

	/**
	 * Every value in this map is the same floatWindow instance.
	 */
	private HashMap<String, FloatBackWindow> windowViews = new HashMap<String, FloatBackWindow>();

	private static long lastShownTime=0;
	/**
	 * Created on the first addBackView and kept after removal, so the config passed on that first
	 * call stays in use.
	 */
	private FloatBackWindow floatWindow;

	private ServiceFloatManager(){
		
	}

	public static ServiceFloatManager getInstance() {
		if (instance == null) {
			synchronized (ServiceFloatManager.class) {
				if (instance == null) {
					instance = new ServiceFloatManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context){
		try {
			if (windowManager == null) {
				windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * ctx builds the view, context supplies the package name and provider access, and ibinder
	 * becomes the window token.
	 */
	public void showWindow(final Context ctx,String activityName,final Context context,IBinder ibinder,final NavigationConfig config) {
		try {
			Logger.debug("sample_float_window","floatwindowmanager showWindow");
        int screenWidth=windowManager.getDefaultDisplay().getWidth();
        int screenHeight=windowManager.getDefaultDisplay().getHeight();
        layoutParams=new WindowManager.LayoutParams();
        layoutParams.packageName=context.getPackageName();
        // 设置悬浮窗口类型
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // This assignment replaces the type set above, so the window is added as a panel on the
        // token's window.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        Logger.debug("sample_float_window","floatwindowmanager addBackView>>>>>>> backParams.width   "+layoutParams.width +" backParams.heights "+layoutParams.height);
        Logger.debug("sample_float_window","floatwindowmanager addBackView>>>>>>> screenWidth  "+screenWidth +" screenHeight "+screenHeight);
        ContentResolver contentResolver = context.getContentResolver();
        String positionMethod = "method_get_float_btn_position";
        Uri uri = Uri.parse(StoragePaths.apkProviderUri);
        // If no bundle comes back, getInt throws a NullPointerException, the catch below swallows
        // it, and nothing is added.
        Bundle savedPosition=ProviderCaller.callProvider(contentResolver,uri, positionMethod,null,null);
        if(AppBoxBackWindow.xPos == -1){
            AppBoxBackWindow.xPos =screenWidth;
        }
        if(AppBoxBackWindow.yPos == -1 || AppBoxBackWindow.yPos >= screenHeight){
            AppBoxBackWindow.yPos = dpToPx(context, 200) + screenHeight;
        }
        Logger.debug("sample_float_window","floatwindowmanager addBackView>>>>>>111>x "+AppBoxBackWindow.xPos+" >>y "+AppBoxBackWindow.yPos);
        AppBoxBackWindow.xPos=savedPosition.getInt("x_pos",-1);
        AppBoxBackWindow.yPos=savedPosition.getInt("y_pos",-1);
        // As in the activity variant, a 1080 x 2340 screen starts the window at x 864 and y 1638.
        layoutParams.x = (int) (screenWidth*widthRatio_other);
        layoutParams.y = (int) (screenHeight*heightRatio_other);
        // The token must belong to an attached window; otherwise addView throws BadTokenException,
        // which addBackView logs.
        layoutParams.token = ibinder;
        addBackView(ctx,activityName,config);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void addBackView(final Context context, String activityName,NavigationConfig config) {
		Logger.debug("sample_float_window","floatwindowmanager addBackView");
		if(windowViews.containsKey(activityName)) {
			removeWindow(activityName);
		}

		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if(floatWindow == null) {
			floatWindow = new FloatBackWindow(context, config);
		}

		try {
			// Skipped while the shared view is already on screen, and then the new name is not
			// added to the map.
			if(!floatWindow.isAttachedToWindow()) {
				windowManager.addView(floatWindow, layoutParams);
				floatWindow.setParams(layoutParams);
				floatWindow.setIsShowing(true);
				floatWindow.anchorToSide();
				windowViews.put(activityName, floatWindow);
			}
		}catch (WindowManager.BadTokenException e){
			Logger.debug("sample_float_window","floatwindowmanager addView BadTokenException "+ e);
		}
	}
	
	/**
	 * The map lookup uses only the activity name.
	 */
	public void removeWindow(String activityName) {
		if(windowViews.containsKey(activityName)) {
			FloatBackWindow backWindow = windowViews.get(activityName);
			// Only a window marked as showing is removed. The flag is cleared first, so a running
			// EdgeSnapper stops at its next step.
			if(backWindow.isShowing()) {
				backWindow.setIsShowing(false);
				if (windowManager != null) {
					windowManager.removeViewImmediate(backWindow);
					backWindow.release();
				}
			}
		}
		Logger.debug("dev",">>activityName "+activityName);
		// The entry is dropped whether or not a view was removed.
		windowViews.remove(activityName);
	}

	private int dpToPx(Context context, float dp) {
		final float density = context.getResources().getDisplayMetrics().density;
		// For example, 200 dp at density 3 gives 600.5, which the cast truncates to 600.
		return (int) (dp * density + 0.5f); // 加0.5f用于四舍五入
	}


}
