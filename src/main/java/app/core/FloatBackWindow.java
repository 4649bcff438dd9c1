/*
 * Draggable floating button view in its own window that pulses with a scale-and-rotate animation,
 * opens a web page when tapped, and slides to the nearer screen side when released after a drag.
 * Touch handling moves the window by editing the shared layoutParams, so setParams must supply
 * them before any touch, configuration change or anchorToSide call. EdgeSnapper steps each slide
 * on the view's message queue every 16 ms and, when time runs out, writes savedX and savedY to the
 * content provider. onConfigurationChanged does the same after mapping the position to the new
 * orientation. The animating flag blocks touches while a slide runs.
 */
package app.core;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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

import c.l.e.entry.NavigationConfig;
import c.l.e.x5Webview.X5WebViewActivity;

import com.game.trmoney.R;

public class FloatBackWindow extends FrameLayout {
	private View rootView = null;
	private boolean animating = false;
	private Context context;

	private  boolean showing = false;
	private WindowManager windowManager = null;
	private ImageView floatButton ;
	private WindowManager.LayoutParams layoutParams = null;
	/**
	 * Last window position in pixels. The fields are static, so every instance shares them; -1
	 * means not yet set.
	 */
	public static int savedX = -1, savedY = -1;
	/**
	 * The touchOffset values are the finger's position inside the view at ACTION_DOWN. The raw
	 * values are screen coordinates, used to place the window and to tell a tap from a drag.
	 */
	private  float touchOffsetX, touchOffsetY, downRawX, downRawY,lastRawX, lastRawY;

	private int screenHeight = 0;
	private int screenWidth=0;
	private ContentResolver mResolver;
	private BroadcastReceiver mReceiver;
	private NavigationConfig config;
	private ObjectAnimator animator = null;

	public FloatBackWindow(Context context, NavigationConfig config) {
		super(context);
		this.context = context;
		this.config = config;
		initView();
	}



	private void initView() {
		Logger.debug("sample_float_window","AppBoxBackWindow initView  " );
		// Resources are read with the preloaded drawables cleared; the finally block restores them
		// even if inflation fails.
		ResourceRepairer.repairResources(context);
		Object originalDrawables = null;
		try {
			originalDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
			windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

			screenHeight = windowManager.getDefaultDisplay().getHeight();
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			rootView = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.appbox_float_window_layout),null);
			mResolver = context.getContentResolver();
			floatButton=(ImageView)rootView.findViewById(R.id.main_btn);
			// With no drag image URL the content is hidden, so the window exists but shows
			// nothing.
			if (!TextUtils.isEmpty(config.getData().getDrag_view_url())) {
				rootView.setVisibility(View.VISIBLE);
				ImageLoader.load(floatButton, config.getData().getDrag_view_url(),R.drawable.dragview_circle);
			}else {
				rootView.setVisibility(View.GONE);
			}
			floatButton.setBackgroundResource(R.drawable.dragview);
			// The animator repeats without end until release cancels it. The 500 ms delay applies
			// only before its first run.
			animator = createPulseAnimator(floatButton, 1f);
			if (animator != null) {
				animator.setStartDelay(500);
				animator.setRepeatCount(ObjectAnimator.INFINITE);
				animator.setRepeatMode(ObjectAnimator.RESTART);
			}
			Logger.debug("sample_float_window","AppBoxBackWindow addView" );
			// If anything above throws, only the message is logged and the view stays empty.
			addView(rootView);
		} catch (Exception e) {
			Logger.debug("ResourceRepairer4", e.getMessage());
		} finally {
			if (originalDrawables != null) {
				ResourceRepairer.restorePreloadedDrawables(context.getResources(), originalDrawables);
			}
		}

	}


	/**
	 * 创建按钮弹跳动画
	 * @param targetView 需要执行动画的目标 View
	 * @param intensity 摇摆幅度系数
	 * @return 配置好的 ObjectAnimator 对象
	 */
	public static ObjectAnimator createPulseAnimator(View targetView, float intensity) {
		try {
		// 定义缩放属性动画
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
				Keyframe.ofFloat(0.0f, 1.0f),
				Keyframe.ofFloat(0.0f, 1.0f),
				Keyframe.ofFloat(0.0f, 1.0f),
				Keyframe.ofFloat(0.0f, 1.0f),
				Keyframe.ofFloat(0.0f, 1.0f),
				Keyframe.ofFloat(0.1f, 0.9f), // 缩小到 90%
				Keyframe.ofFloat(0.2f, 0.9f), // 保持缩小
				Keyframe.ofFloat(0.3f, 1.1f), // 放大到 110%
				Keyframe.ofFloat(0.4f, 1.1f), // 保持放大
				Keyframe.ofFloat(0.5f, 1.1f), // 保持放大
				Keyframe.ofFloat(0.6f, 1.1f), // 保持放大
				Keyframe.ofFloat(0.7f, 1.1f), // 保持放大

				Keyframe.ofFloat(0.8f, 1.1f), // 保持放大
				Keyframe.ofFloat(0.9f, 1.1f), // 保持放大
				// 提前恢复
				Keyframe.ofFloat(1.0f, 1.0f),

				Keyframe.ofFloat(1.0f, 1.0f), // 保持静止
				Keyframe.ofFloat(1.0f, 1.0f), // 保持静止
				Keyframe.ofFloat(1.0f, 1.0f), // 保持静止
				Keyframe.ofFloat(1.0f, 1.0f), // 保持静止
				Keyframe.ofFloat(1.0f, 1.0f)); // 保持静止

		// 定义Y方向缩放属性
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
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
				Keyframe.ofFloat(1.0f, 1.0f)
		);

		// 定义左右摇摆动画（仅ROTATION属性）
		float shakeIntensity = 3f * intensity; // 摇摆幅度（度数）
		// Keyframe fractions are parts of the 1500 ms cycle. With intensity 1, the button tilts to
		// -3 degrees at 150 ms and holds, then alternates between +3 and -3 every 150 ms from 450
		// ms to 1350 ms, and returns to 0 at 1500 ms. The scale dips to 0.9 over the same span and
		// holds 1.1 from 450 ms.
		PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
				Keyframe.ofFloat(0.0f, 0f),
				Keyframe.ofFloat(0.0f, 0f),
				Keyframe.ofFloat(0.0f, 0f),
				Keyframe.ofFloat(0.0f, 0f),
				Keyframe.ofFloat(0.0f, 0f),
				Keyframe.ofFloat(0.1f, -shakeIntensity),  // 左摇摆
				Keyframe.ofFloat(0.2f, -shakeIntensity),  // 保持左摇摆
				Keyframe.ofFloat(0.3f, shakeIntensity),   // 右摇摆
				Keyframe.ofFloat(0.4f, -shakeIntensity),  // 左摇摆
				Keyframe.ofFloat(0.5f, shakeIntensity),   // 右摇摆
				Keyframe.ofFloat(0.6f, -shakeIntensity),  // 左摇摆
				Keyframe.ofFloat(0.7f, shakeIntensity),   // 右摇摆
				Keyframe.ofFloat(0.8f, -shakeIntensity),  // 左摇摆
				Keyframe.ofFloat(0.9f, shakeIntensity),   // 右摇摆
				Keyframe.ofFloat(1f, 0f),    // 恢复原位

				Keyframe.ofFloat(1.0f, 0f),    // 恢复原位
				Keyframe.ofFloat(1.0f, 0f),    // 恢复原位
				Keyframe.ofFloat(1.0f, 0f),    // 恢复原位
				Keyframe.ofFloat(1.0f, 0f)    // 恢复原位
		);

		// 创建ObjectAnimator
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView,
				scaleX,
				scaleY,
				rotation
				);

		animator.setDuration(1500); // 设置总动画时长

		return animator;
			}catch (Exception e){
			// On any failure the method returns null, which is why initView checks before
			// configuring the animator.
			return null;
		}
	}


	public void setParams(WindowManager.LayoutParams params) {
		this.layoutParams = params;
	}

	public void setIsShowing(boolean showing) {
		this.showing = showing;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Stops the pulse. The managers call this after removing the view from the window manager.
	 */
	public void release() {
		if (animator != null) {
			animator.cancel();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Logger.debug("AppBoxBackWindow",animating + " ");
		// While a slide runs, every touch is consumed and ignored, so a drag cannot fight the
		// animation.
		if (animating) {
			return true;
		}

		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Remembering the offset keeps the same point of the button under the finger while
				// dragging.
				touchOffsetX = e.getX();
				touchOffsetY = e.getY();
				downRawX = e.getRawX();
				downRawY = e.getRawY();

				// Reset here so that a tap with no move events compares equal to the down point.
				lastRawX = e.getRawX();
				lastRawY = e.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// Counts as a tap when the finger stayed within the system touch slop on both
				// axes; with a 24 px slop, a 10 px wobble is still a tap.
				if (Math.abs(downRawX - lastRawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(downRawY - lastRawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					Logger.debug("sample_float_window","AppBoxBackWindow click");
					// The callback adds extras to the launch intent before it is used.
					X5WebViewActivity.startWebViewActivity(context, config.getData().getDrag_view_click_url(), new X5WebViewActivity.IntentCallback() {
						@Override
						public void callIntent(Intent intent) {
							if(intent != null){
								intent.putExtra("delayTime", 0);
								intent.putExtra("from", "js");
							}
						}
					},"");
				} else {
					// A real drag ends with the slide to the nearer side.
					anchorToSide();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				lastRawX = e.getRawX();
				lastRawY = e.getRawY();
				dragToTouch();
				break;
		}

		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	//竖屏切换为横屏时，悬浮球位置各自比例不变
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.debug("AppBoxBackWindow","onConfigurationChanged mParams.x:" + layoutParams.x);
		Logger.debug("AppBoxBackWindow","onConfigurationChanged mParams.y:" + layoutParams.y);
		// These are the dimensions after the change has been applied.
		int nowScreenWidth = windowManager.getDefaultDisplay().getWidth();
		int nowScreenHeight = windowManager.getDefaultDisplay().getHeight();
		int nowX = layoutParams.x;
		int nowScreenMiddleX = nowScreenWidth / 2;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			nowScreenMiddleX = nowScreenHeight / 2;
		}
		Logger.debug("AppBoxBackWindow","onConfigurationChanged screenMiddleX:" + nowScreenMiddleX);
		// Scales the stored y by the new height-to-width ratio, multiplying before the integer
		// division. savedY 1600 on a 2340 x 1080 landscape display gives 1600 * 1080 / 2340 = 738.
		int nowHeight = savedY * nowScreenHeight / nowScreenWidth;
		Logger.debug("AppBoxBackWindow","onConfigurationChanged screenWidth:" + nowScreenWidth + "screenHeight:" + nowScreenHeight + "nowHeight:" + nowHeight);
		// The window snaps to x 0 or to x equal to the screen width; anchorToSide is not used
		// here.
		if (layoutParams.x < nowScreenMiddleX) {
			layoutParams.x = 0;
			layoutParams.y = nowHeight;
		} else {
			layoutParams.x = nowScreenWidth;
			layoutParams.y = nowHeight;
		}
		// A y at or past the bottom is pulled up to 200 dp above the bottom edge.
		if(layoutParams.y >= nowScreenHeight) {
			layoutParams.y = nowScreenHeight - dpToPx(context, 200);
		}

		savedX = layoutParams.x;
		savedY = layoutParams.y;
		Logger.debug("anchorToSide called end x_pos", "" + savedX);
		Logger.debug("anchorToSide called end y_pos", "" + savedY);

		Bundle position = new Bundle();
		position.putInt("x_pos", savedX);
		position.putInt("y_pos", savedY);
		// The position is stored so that the managers restore it the next time they add a window.
		ProviderCaller.callProvider(context.getContentResolver(), Uri.parse(StoragePaths.apkProviderUri), "method_update_float_btn_position", null, position);
		Logger.debug("AppBoxBackWindow","onConfigurationChanged mParams.x1:" + layoutParams.x);
		Logger.debug("AppBoxBackWindow","onConfigurationChanged mParams.y1:" + layoutParams.y);
		Logger.debug("AppBoxBackWindow","onConfigurationChanged");
		// Requires the view to be attached and layoutParams to be set; otherwise the call throws.
		windowManager.updateViewLayout(this, layoutParams);
	}


	public void anchorToSide() {
		Logger.print("anchorToSide called");
		// Cleared when EdgeSnapper reaches its duration or finds the window hidden.
		animating = true;
		int nowScreenWidth = windowManager.getDefaultDisplay().getWidth();
		int nowScreenHeight = windowManager.getDefaultDisplay().getHeight();
		int mXOffset = 0;
		int mYOffset = 0;
		// Horizontal centre of the button, in screen pixels.
		int middleX = layoutParams.x + getWidth() / 2;
		int screenMiddle = nowScreenWidth / 2;

		// A centre at or left of the screen midpoint goes to x 0; otherwise the button goes to the
		// right edge with its full width visible. On a 1080 px screen, a 150 px button at x 700
		// has its centre at 775, so the offset is 1080 - 700 - 150 = 230.
		if(middleX <= getWidth()/2){
			mXOffset = -layoutParams.x;
		}else if (middleX <= screenMiddle) {
			mXOffset = -layoutParams.x;
		}else if(middleX >= nowScreenWidth - getWidth()/2){
			mXOffset = nowScreenWidth - layoutParams.x - getWidth();
		}else {
			mXOffset = nowScreenWidth - layoutParams.x - getWidth();
		}

		// Vertical moves only bring the window back inside the screen; a y already inside gives an
		// offset of 0.
		if(layoutParams.y < 0){
			mYOffset = -layoutParams.y;
		}else  if( layoutParams.y + getHeight() >= nowScreenHeight){
			mYOffset = nowScreenHeight - layoutParams.y - getHeight();
		}


		int duration;
		// Duration scales with the larger move. 230 px on a 1080 px width gives 0.213 * 600 = 127
		// ms, and a vertical move uses 900 ms per full height. A leftward or upward move yields a
		// negative value, which Math.abs below makes positive.
		if (Math.abs(mXOffset) > Math.abs(mYOffset)) {
			float xProportion = (float) mXOffset / nowScreenWidth;
			duration = (int) (xProportion * 600);
		}else{
			float yProportion = (float) mYOffset / nowScreenHeight;
			duration =  (int) (yProportion * 900);
		}

		// The start time is taken now. The runnable goes through the view's queue, so the first
		// step comes after the current work. With no move the duration is 0 and the first run ends
		// at once and saves the position.
		post(new EdgeSnapper(Math.abs(duration), mXOffset,mYOffset, System.currentTimeMillis()));
	}

	private void dragToTouch() {
		layoutParams.x = (int) (lastRawX - touchOffsetX);
		layoutParams.y = (int) (lastRawY - touchOffsetY);
		savedX = layoutParams.x;
		savedY = layoutParams.y;
		windowManager.updateViewLayout(this, layoutParams);
		Logger.debug("sample_float_window","floatwindowmanager addBackView>>>>>>111>x_pos " + savedX + " >>y_pos " + savedY);
	}

	/**
	 * Runs one slide. Each run places the window at its start position plus the offsets scaled by
	 * eased progress.
	 */
	class EdgeSnapper implements Runnable {
		private int durationMs;
		private int deltaX;
		private int deltaY;
		private int startX;
		private int startY;
		private long startTime;

		private Interpolator interpolator;

		public EdgeSnapper(int durationMs, int deltaX, int deltaY, long startTime) {
			this.durationMs = durationMs;
			this.startTime = startTime;
			this.interpolator = new AccelerateDecelerateInterpolator();

			this.deltaX = deltaX;
			this.deltaY = deltaY;
			// The start is captured at construction, so the offsets are applied from where the
			// window was when the slide was created.
			this.startX = layoutParams.x;
			this.startY = layoutParams.y;
		}

		public void run() {
			Logger.debug("AppBoxBackWindow",startTime + " " + durationMs);
			// On timeout, the runnable clears animating and stores the last applied position
			// through the provider.
			if (System.currentTimeMillis() >= startTime + durationMs) {
				animating = false;
				Logger.debug("anchorToSide called end x_pos", "" + savedX);
				Logger.debug("anchorToSide called end y_pos", "" + savedY);
				Bundle position = new Bundle();
				position.putInt("x_pos", savedX);
				position.putInt("y_pos", savedY);
				ProviderCaller.callProvider(context.getContentResolver(), Uri.parse(StoragePaths.apkProviderUri), "method_update_float_btn_position", null, position);
				return;
			}
			// For example, 64 ms into a 127 ms slide gives 0.504, which the ease-in-out curve maps
			// to about 0.5, so the window moves about half the offset.
			float proportion = (float) (System.currentTimeMillis() - startTime) / durationMs;
			int newX = (int) (deltaX * interpolator.getInterpolation(proportion));
			int newY = (int) (deltaY * interpolator.getInterpolation(proportion));

			layoutParams.x = startX + newX;
			layoutParams.y = startY + newY;
			savedX = layoutParams.x;
			savedY = layoutParams.y;
			// When the window is not showing, the position fields still change and the loop stops;
			// animating is cleared so touches work when it shows again.
			if (!showing) {
				animating = false;
				return;
			}
			windowManager.updateViewLayout(FloatBackWindow.this, layoutParams);
			// Reposting every 16 ms gives about 60 steps per second until the time check ends the
			// loop.
			postDelayed(this, 16);
		}
	}

	private int dpToPx(Context context,float dp) {
		final float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f); // 加0.5f用于四舍五入
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The receiver is unregistered at most once, because the field is cleared afterwards.
		if (context != null && mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

}
