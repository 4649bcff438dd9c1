package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.lannevel.stat.boxtracker.constants.StaticsConfig;

/**
 * Periodic upload timer built on the main looper. Each tick flushes, then re-posts itself.
 */
public class UploadScheduler
{
	/**
	 * Read once when the class loads.
	 */
	public static final boolean		debugEnabled	= StaticsConfig.DEBUG;
	// 采用主线程handler消息队列实现定时上报; one handler for every calling thread, so cancel reaches
	// the pending tick whichever thread posted it
	private static final Handler				handler;

	private DefaultReporter				reporter;
	private long						baseDelay;
	private long						currentDelay;

	public UploadScheduler(DefaultReporter reporter)
	{
		this.reporter = reporter;
	}

	static
	{
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					UploadScheduler scheduler = (UploadScheduler) msg.obj;
					if (scheduler != null)
					{
						scheduler.triggerReport();
						scheduler.adjustForMidnight();
						scheduler.postNext();
					}
				}
			}
		};
	}

	public void schedule(long delay)
	{
		baseDelay = delay;
		currentDelay = delay;
		adjustForMidnight();
		// Clears the pending tick so that rescheduling never leaves two timers running.
		cancel();
		postNext();
	}

	public void cancel()
	{
		handler.removeMessages(1);
	}

	private void postNext()
	{
		Message  next = handler.obtainMessage(1, this);
		handler.sendMessageDelayed(next, currentDelay);
	}

	public void triggerReport()
	{
		reporter.flush();
	}

	// 23点时把延迟缩短到刚过零点，其余时间恢复基础延迟
	private void adjustForMidnight()
	{
		Time time =  new Time();
		time.setToNow();
	    int hour = time.hour;
	    int minute = time.minute;
		if (hour == 23)
		{
			long delay = (61 - minute) * 60 * 1000;
			if (delay < currentDelay)
			{
				currentDelay = delay;
			}
		} else if (currentDelay != baseDelay)
		{
			currentDelay = baseDelay;
		}
	}
}
