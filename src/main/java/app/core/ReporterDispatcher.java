package app.core;

import android.content.Context;

import java.util.Map;

/**
 * Forwards calls to the single reporter. Calls made before initReporter are dropped, except start,
 * which needs a reporter.
 */
class ReporterDispatcher
{

	private EventReporter reporter;

	public static ReporterDispatcher getInstance()
	{
		return DispatcherHolder.INSTANCE;
	}

	protected void initReporter(Context context, UploadCallback callback)
	{
		this.reporter = new DefaultReporter(context , callback );
	}

	protected void start()
	{
		reporter.start();
	}

	protected void reportBatch()
	{
		if (reporter != null)
		{
			reporter.reportBatch();
		}
	}

	protected void scheduleUpload() {
		if (reporter != null)
		{
			reporter.scheduleUpload();
		}
	}

	protected void onPagePause(Map parameters) {
		if (reporter != null)
		{
			reporter.onPagePause(parameters);
		}
	}

	protected void onPageResume(String event_key, Map parameters) {
		if (reporter != null)
		{
			reporter.onPageResume(event_key, parameters);
		}
	}

	protected void onEvent(java.lang.String event_key, java.util.Map<String, String> parameters) {
		if (reporter != null)
		{
			reporter.onEvent(event_key, parameters);
		}
	}

	final static class DispatcherHolder
	{
		// singleton
		private static final ReporterDispatcher INSTANCE = new ReporterDispatcher();
	}

}
