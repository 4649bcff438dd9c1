package app.core;

import java.util.Map;

/**
 * Contract used by ReporterDispatcher; DefaultReporter is the only implementation in this code.
 */
public interface EventReporter
{
	boolean start();

	void scheduleUpload();

	void onPagePause(Map parameters);

	void onPageResume(String event_key, Map parameters);

	void onEvent(java.lang.String event_key, java.util.Map<String, String> parameters);

	void reportBatch();
}
