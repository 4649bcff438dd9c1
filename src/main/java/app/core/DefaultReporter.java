package app.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lannevel.stat.boxtracker.constants.StaticsConfig;
import com.lannevel.stat.boxtracker.model.DataBlock;

import java.util.Map;

/**
 * Records events into the note table and uploads them according to StatTracker.uploadPolicy.
 */
class DefaultReporter implements EventReporter {

	private static final String	TAG			= "bqs";
	private long				lastBatchCount;
	private volatile boolean	uploading	= false;
	private UploadScheduler		scheduler;
	private Context				context;
	private UploadCallback		callback;

	public DefaultReporter(Context context, UploadCallback callback) {
		this.context = context;
		this.callback = callback;
		JsonConverter.eventsArray = StaticsConfig.getEventsArray();
	}

	@Override
	public boolean start() {
		NoteRepository.initStorage();
		scheduler = new UploadScheduler(this);

		// Always returns false, whether or not setup succeeded.
		return false;
	}

	/**
	 * Only the batch policy uploads by count. Once 50 stored notes are reached, every later call
	 * triggers an upload until the uploading flag is set.
	 */
	private void checkBatchThreshold() {
		if (StatTracker.UploadPolicy.UPLOAD_POLICY_BATCH == StatTracker.uploadPolicy) {
			lastBatchCount = NoteRepository.countNotes();
			BoxLogger.log("batchCount = " + lastBatchCount);
			if (lastBatchCount >= StatTracker.getBatchSize() && !uploading) {
				reportBatch();
			}
		}
	}

	@Override
	public void scheduleUpload() {
		// debugEnabled was captured when the class loaded, so setting DEBUG in init after that
		// point does not change it.
		if (UploadScheduler.debugEnabled && StatTracker.UploadPolicy.UPLOAD_POLICY_DEVELOPMENT == StatTracker.uploadPolicy) {
			scheduler.schedule(5 * 1000L);
			BoxLogger.log("Schedule is start");
		} else if (StatTracker.uploadPolicy != StatTracker.UploadPolicy.UPLOAD_POLICY_BATCH) {
			scheduler.schedule(30 * 1000L);
		}
	}

	@Override
	public void reportBatch() {
		// Set before the task is submitted, so the task's clearing always comes after it.
		uploading = true;
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				DataBlock dataBlock = NoteRepository.buildDataBlock();
				// The flag is cleared whether or not there is data to send.
				uploading = false;
				if (dataBlock == null || dataBlock.getEvent() == null || dataBlock.getEvent().isEmpty()) {
					return;
				}
				JSONObject resultJson = JsonConverter.toJson(dataBlock);
				BoxLogger.log("BoxTracker >> report is Start");
				if (callback != null) {
					callback.onUpload(resultJson.toJSONString());
				}
				// Rows are deleted by their pageinfo value, which holds the event id, right after
				// the callback returns, whether or not the upload succeeded.
				StatTracker.removeReportedEvents(dataBlock.getEventIds());
			}
		});
	}

	@Override
	public void onPagePause(Map parameters) {
		checkBatchThreshold();
		BoxLogger.logTag(TAG, "onRecordPagePause");
		EventRecorder
		.recordEvent("b_leave_page", parameters);
	}

	@Override
	public void onPageResume(String event_key, Map diyParameter) {
		checkBatchThreshold();
		enterPage(diyParameter, event_key, "b_entry_page");
	}

	/**
	 * args[0] is the page id and args[1] is the event name; fewer than two args throws.
	 */
	public void enterPage(Map<String, String> diyParameter, String... args) {
		checkBatchThreshold();
		EventRecorder.enterPage(context, args[0], args[1], diyParameter);
	}

	@Override
	public void onEvent(String event_key, Map<String, String> parameters) {
		checkBatchThreshold();
		EventRecorder.recordEvent(event_key, parameters);
	}

	public void flush() {
		reportBatch();
	}
}
