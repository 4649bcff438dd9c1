/*
 * A draggable floating button that lives in its own WindowManager window and settles against a
 * screen edge after each drag. Touch events move it by rewriting the shared layout params. A
 * release within touch slop counts as a tap and calls goShare on a HomeActivity host. Any other
 * release starts anchorToSide, which posts an AnchorAnimator frame loop that slides the window to
 * the edge and then reports xPos/yPos to a content provider. setParams must be called before any
 * touch, anchor or configuration change, because those paths dereference layoutParams without a
 * null check.
 */
package app.core;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import c.l.e.GameApplication;
import c.l.e.home.HomeActivity;

import com.game.trmoney.R;

public class AppBoxBackWindow extends FrameLayout {
	private View floatView = null;
	private ContentResolver resolver;
	private ImageView mainButton;
	private boolean animating = false;
	private BroadcastReceiver receiver;
	private Context context;

	// 实现系统级悬浮窗口的几个变量
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private int displayHeight = 0;
	/**
	 * Last known window position, static and so shared by every instance; -1 until the first drag,
	 * animation frame or configuration change writes it.
	 */
	public static int xPos = -1;
	public static int yPos = -1;
	private ObjectAnimator pulseAnimator = null;
	/**
	 * Set from outside through setIsShowing; AnchorAnimator reads it each frame to decide whether
	 * to keep moving the window.
	 */
	private boolean showing = false;
	private Activity mActivity;

	public AppBoxBackWindow(Context context, Activity activity) {
		super(context);
		this.context = context;
		mActivity = activity;
		initView();
	}

	/**
	 * If any step throws, the exception is only logged and later fields such as floatView,
	 * mainButton or pulseAnimator stay null, and the layout is not added.
	 */
	private void initView() {
		Logger.debug("tengda_float_window", "AppBoxBackWindow initView pluginContext " + mActivity);
		ResourceRepairer.repairResources(context);
		Object preloadedDrawables = null;
		// The preloaded drawables cleared here are put back in the finally block, so they are
		// restored even when inflation or image loading throws.
		try {
			preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			displayHeight = windowManager.getDefaultDisplay().getHeight();
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(context.getResources().getLayout(R.layout.appbox_float_window_layout), null);
			floatView = layout;
			resolver = context.getContentResolver();
			mainButton = (ImageView) layout.findViewById(R.id.main_btn);
			// Visibility is decided only for a HomeActivity host: shown with the remote image when
			// a drag view URL exists, hidden otherwise. Other hosts keep the layout's own
			// visibility.
			if (mActivity instanceof HomeActivity) {
				if (!TextUtils.isEmpty(GameApplication.navigation.getData().getDrag_view_url())) {
					floatView.setVisibility(VISIBLE);
					ImageLoader.load(mainButton, GameApplication.navigation.getData().getDrag_view_url(), R.drawable.dragview);
				} else {
					floatView.setVisibility(GONE);
				}
			}
			// The local dragview drawable is set as the background whatever the host is,
			// underneath any image loaded above.
			mainButton.setBackgroundResource(R.drawable.dragview);
			pulseAnimator = createPulseAnimator(mainButton, 1f);
			// The animator can be null when construction failed, hence the guard; each cycle waits
			// 500 ms and restarts from the first keyframe.
			if (pulseAnimator != null) {
				pulseAnimator.setStartDelay(500);
				pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
				pulseAnimator.setRepeatMode(ObjectAnimator.RESTART);
			}
			Logger.debug("tengda_float_window", "AppBoxBackWindow addView");
			addView(layout);
		} catch (Exception e) {
			Logger.debug("ResourceRepairer4", e.getMessage());
		} finally {
			if (preloadedDrawables != null) {
				ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
			}
		}
	}
	/**
	 * Builds a 1500 ms wobble for v: scale holds at 1.0, dips to 0.9 over 10–20%, rises to 1.1
	 * from 30% to 90%, then returns to 1.0, while rotation swings between -3·f and +3·f degrees
	 * every tenth. With f = 1 the swing is ±3°. Returns null if building throws.
	 */
	public static ObjectAnimator createPulseAnimator(View v, float f) {
		ObjectAnimator objAnimator = null;
		try {
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.1f, 0.9f),
					Keyframe.ofFloat(0.2f, 0.9f),
					Keyframe.ofFloat(0.3f, 1.1f),
					Keyframe.ofFloat(0.4f, 1.1f),
					Keyframe.ofFloat(0.5f, 1.1f),
					Keyframe.ofFloat(0.6f, 1.1f),
					Keyframe.ofFloat(0.7f, 1.1f),
					Keyframe.ofFloat(0.8f, 1.1f),
					Keyframe.ofFloat(0.9f, 1.1f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f));
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.0f, 1.0f),
					Keyframe.ofFloat(0.1f, 0.9f),
					Keyframe.ofFloat(0.2f, 0.9f),
					Keyframe.ofFloat(0.3f, 1.1f),
					Keyframe.ofFloat(0.4f, 1.1f),
					Keyframe.ofFloat(0.5f, 1.1f),
					Keyframe.ofFloat(0.6f, 1.1f),
					Keyframe.ofFloat(0.7f, 1.1f),
					Keyframe.ofFloat(0.8f, 1.1f),
					Keyframe.ofFloat(0.9f, 1.1f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f),
					Keyframe.ofFloat(1.0f, 1.0f));
			PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
					Keyframe.ofFloat(0.0f, 0.0f),
					Keyframe.ofFloat(0.0f, 0.0f),
					Keyframe.ofFloat(0.0f, 0.0f),
					Keyframe.ofFloat(0.0f, 0.0f),
					Keyframe.ofFloat(0.0f, 0.0f),
					Keyframe.ofFloat(0.1f, -3.0f * f),
					Keyframe.ofFloat(0.2f, -3.0f * f),
					Keyframe.ofFloat(0.3f, 3.0f * f),
					Keyframe.ofFloat(0.4f, -3.0f * f),
					Keyframe.ofFloat(0.5f, 3.0f * f),
					Keyframe.ofFloat(0.6f, -3.0f * f),
					Keyframe.ofFloat(0.7f, 3.0f * f),
					Keyframe.ofFloat(0.8f, -3.0f * f),
					Keyframe.ofFloat(0.9f, 3.0f * f),
					Keyframe.ofFloat(1.0f, 0.0f),
					Keyframe.ofFloat(1.0f, 0.0f),
					Keyframe.ofFloat(1.0f, 0.0f),
					Keyframe.ofFloat(1.0f, 0.0f),
					Keyframe.ofFloat(1.0f, 0.0f));
			objAnimator = ObjectAnimator.ofPropertyValuesHolder(v, new PropertyValuesHolder[]{pvhX, pvhY, pvhRotate});
			objAnimator.setDuration(1500);
		} catch (Exception e) {
			objAnimator = null;
		}


		return objAnimator;
	}

	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	public void setIsShowing(boolean isShowing) {
		showing = isShowing;
	}

	public boolean isShowing() {
		return this.showing;
	}

	// Moves the window step by step towards the target edge, then reports the final position.
	class AnchorAnimator implements Runnable {

		private int duration;
		private long startTime;
		private Interpolator interpolator;
		private int deltaX;
		private int deltaY;
		private int startX;
		private int startY;

		/**
		 * The start position is read from layoutParams when the animator is created, so deltas are
		 * relative to where the drag ended.
		 */
		public AnchorAnimator(int duration, int deltaX, int deltaY, long startTime) {
			this.duration = duration;
			this.startTime = startTime;
			interpolator = new AccelerateDecelerateInterpolator();
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			startX = layoutParams.x;
			startY = layoutParams.y;
		}

		@Override
		public void run() {
			Logger.debug("AppBoxBackWindow", startTime + " " + duration);
			// With a zero duration this branch runs on the first frame, so a button already at the
			// edge only reports its position. The reported values are those written by the last
			// frame, not startX + deltaX.
			if (System.currentTimeMillis() >= startTime + duration) {
				animating = false;
				Logger.debug("anchorToSide called end x_pos", "" + xPos);
				Logger.debug("anchorToSide called end y_pos", "" + yPos);
				Bundle options = new Bundle();
				options.putInt("x_pos", xPos);
				options.putInt("y_pos", yPos);
				ProviderCaller.callProvider(context.getContentResolver(), Uri.parse(StoragePaths.apkProviderUri), "method_update_float_btn_position", null, options);
				return;
			}
			// Elapsed time over duration gives the progress fraction. For example, 77 ms into a
			// 155 ms run gives about 0.5, and the accelerate-decelerate curve maps 0.5 to 0.5, so
			// a deltaX of 280 moves the window 140 px.
			float value = interpolator.getInterpolation((float) (System.currentTimeMillis() - startTime) / duration);
			int offsetX = (int) (deltaX * value);
			int offsetY = (int) (deltaY * value);
			layoutParams.x = startX + offsetX;
			layoutParams.y = startY + offsetY;
			xPos = layoutParams.x;
			yPos = layoutParams.y;
			// Once the window is no longer showing, or went with its activity's window, the loop stops
			// without updating the layout or reporting the position; animating is cleared so touches
			// work when it shows again.
			if (!showing || !isAttachedToWindow()) {
				animating = false;
				return;
			}
			windowManager.updateViewLayout(AppBoxBackWindow.this, layoutParams);
			// Reposts itself about every 16 ms, roughly one frame, until the time is up.
			postDelayed(this, 16);
		}
	}

	private float downLocalX, downLocalY;
	private float rawX, rawY;
	private float downRawX, downRawY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.debug("AppBoxBackWindow", animating + " ");
		// Touches are swallowed while anchoring so a drag cannot fight the frame loop.
		if (animating) return true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The touch point inside the view is kept so updatePosition can hold the finger
				// over the same spot of the button.
				downLocalX = event.getX();
				downLocalY = event.getY();
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				rawX = event.getRawX();
				rawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				rawX = event.getRawX();
				rawY = event.getRawY();
				updatePosition();
				break;
			case MotionEvent.ACTION_UP:
				// rawX/rawY hold the last DOWN or MOVE coordinates, not the UP event's own, so the
				// tap test measures how far earlier moves travelled.
				if (Math.abs(downRawX - rawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
						Math.abs(downRawY - rawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					Logger.debug("tengda_float_window", "AppBoxBackWindow click");
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).goShare();
					}
					return true;
				}
				anchorToSide();
				break;
		}
		return true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.debug("AppBoxBackWindow", "onConfigurationChanged mParams.x:" + layoutParams.x);
		Logger.debug("AppBoxBackWindow", "onConfigurationChanged mParams.y:" + layoutParams.y);
		// On rotation the button snaps to the left or right edge. Its y is scaled by the
		// height-to-width ratio, and the result is reported to the provider just like the end of
		// an anchor animation.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int screenMiddleX = layoutParams.x;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//hengshu
			screenMiddleX = screenHeight / 2;
		} else {
			screenMiddleX = screenWidth / 2;
		}
		Logger.debug("AppBoxBackWindow", "onConfigurationChanged screenMiddleX:" + screenMiddleX);
		// For example, a 1920 x 1080 display with yPos 1200 gives 1200 * 1080 / 1920 = 675.
		int nowHeight = (yPos * screenHeight) / screenWidth;
		Logger.debug("AppBoxBackWindow", "onConfigurationChanged screenWidth:" + screenWidth + "screenHeight:" + screenHeight + "nowHeight:" + nowHeight);
		if (layoutParams.x < screenMiddleX) {
			layoutParams.x = 0;
			layoutParams.y = nowHeight;
		} else {
			layoutParams.x = screenWidth;
			layoutParams.y = nowHeight;
		}
		// A y at or past the bottom is pulled up by 200 dp, converted with dipToPx.
		if (layoutParams.y >= screenHeight) {
			layoutParams.y = screenHeight - dipToPx(
					context, 200F);
		}
		xPos = layoutParams.x;
		yPos = layoutParams.y;
		Logger.debug("anchorToSide called end x_pos", "" + xPos);
		Logger.debug("anchorToSide called end y_pos", "" + yPos);
		Bundle options = new Bundle();
		options.putInt("x_pos", xPos);
		options.putInt("y_pos", yPos);
		ProviderCaller.callProvider(context.getContentResolver(), Uri.parse(StoragePaths.apkProviderUri), "method_update_float_btn_position", null, options);
		Logger.debug("AppBoxBackWindow", "onConfigurationChanged mParams.x1:" + layoutParams.x);
		Logger.debug("AppBoxBackWindow", "onConfigurationChanged mParams.y1:" + layoutParams.y);
		Logger.debug("AppBoxBackWindow", "onConfigurationChanged");
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * Sets animating before anything else; only the AnchorAnimator clears it again, so touches
	 * stay blocked until that loop ends.
	 */
	public void anchorToSide() {
		Logger.info("anchorToSide called");
		animating = true;
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int deltaX;
		int deltaY;
		// finalX is the button's horizontal centre. A centre in the left half moves to x = 0, and
		// any other centre moves so the right edge meets the screen edge. With screenWidth 1080,
		// width 100 and x 700, the centre is 750, so deltaX = 1080 - 700 - 100 = 280.
		int finalX = layoutParams.x + getWidth() / 2;
		if (finalX <= getWidth() / 2) {
			deltaX = -layoutParams.x;
		} else if (finalX <= screenWidth / 2) {
			deltaX = -layoutParams.x;
		} else if (finalX >= screenWidth - getWidth() / 2) {
			deltaX = screenWidth - layoutParams.x - getWidth();
		} else {
			deltaX = screenWidth - layoutParams.x - getWidth();
		}

		// Vertically the button only moves when it sticks out above the top or below the bottom;
		// otherwise deltaY is 0.
		if (layoutParams.y < 0) {
			deltaY = -layoutParams.y;
		} else if (layoutParams.y + getHeight() >= screenHeight) {
			deltaY = screenHeight - layoutParams.y - getHeight();
		} else {
			deltaY = 0;
		}
		// Duration is proportional to the larger move: 600 ms per screen width or 900 ms per
		// screen height. A leftward delta gives a negative value, hence Math.abs. For example,
		// deltaX 280 on 1080 px gives (int)(280 / 1080 * 600) = 155 ms.
		int duration = Math.abs(deltaX) > Math.abs(deltaY) ? (int) ((float) deltaX / screenWidth * 600f) : (int) ((float) deltaY / screenHeight * 900f);
		post(new AnchorAnimator(Math.abs(duration), deltaX, deltaY, System.currentTimeMillis()));
	}

	private void updatePosition() {
		// Raw pointer position minus the touch offset gives the window origin. For example, raw
		// (500, 800) with the finger at (40, 30) inside the view gives x = 460, y = 770.
		layoutParams.x = (int) (rawX - downLocalX);
		layoutParams.y = (int) (rawY - downLocalY);
		xPos = layoutParams.x;
		yPos = layoutParams.y;
		windowManager.updateViewLayout(this, layoutParams);
		Logger.debug("tengda_float_window", "floatwindowmanager addBackView>>>>>>111>x_pos " + xPos + " >>y_pos " + yPos);
	}

	private int dipToPx(Context context, float dipValue) {
		float scaledDensity = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before truncating rounds to the nearest pixel; 200 dp at density 3.0 gives
		// 600.
		return (int) (dipValue * scaledDensity + 0.5f);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (context != null && receiver != null) {
			// The receiver is cleared after unregistering so a second detach does not unregister
			// it again.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}



	public void release() {
	}


}
