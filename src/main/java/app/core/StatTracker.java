package app.core;

import android.content.Context;
import android.util.Log;

import com.lannevel.stat.boxtracker.constants.StaticsConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry point for tracking. Calls made before init are cached and replayed by the first
 * tracked call made after init.
 */
public final class StatTracker {

	/**
	 * Stays "unknown" until init sets it.
	 */
	public static String packageName = "unknown";

	public enum UploadPolicy {
		UPLOAD_POLICY_REALTIME, UPLOAD_POLICY_WIFI_ONLY, UPLOAD_POLICY_BATCH, UPLOAD_POLICY_INTERVAL, UPLOAD_POLICY_DEVELOPMENT, UPLOAD_POLICY_WHILE_INITIALIZE
	}

	/**
	 * 默认统计策略为间隔定时发送
	 */
	protected static UploadPolicy		uploadPolicy						= UploadPolicy.UPLOAD_POLICY_INTERVAL;

	/**
	 * Fixed at 50; nothing in this class changes it.
	 */
	private static int					batchSize							= 50;

	/**
	 * Generated once per process, so every event recorded in this process shares one session id.
	 */
	private static String				sessionId							= IdGenerator.newId();

	private static Map<String, String>	globalParams;
	private static HashMap<String, Map<String, String>>	pendingEvents;
	private static HashMap<String, Map<String, String>>	pendingResumes;
	private static HashMap<String, Map<String, String>> pendingPauses;

	/**
	 * Public, so other code can read or set it. While it is false, tracked calls are cached.
	 */
	public static AtomicBoolean			initialized = new AtomicBoolean(false);

	public static String getSessionId() {
		return sessionId;
	}

	public static Map<String, String> getGlobalParams() {
		return globalParams;
	}

	/**
	 * Order matters: the database helper must exist before NoteStore.init, because the reader and
	 * writer fetch it through getInstance, which throws if it was never initialized. The reporter
	 * must be built before start, because start dereferences it.
	 */
	public static void init(Context context, UploadCallback callback, boolean debug) {

		packageName = context.getPackageName();
		BoxDatabaseHelper.initialize(context);
		NoteStore.getInstance().init(context);
		ReporterDispatcher.getInstance().initReporter(context, callback);
		ReporterDispatcher.getInstance().start();
		EventRecorder.clearReferPage(context);
		// initialized is set last, so calls arriving during init are still cached and are not sent
		// to a half-built reporter.
		StaticsConfig.DEBUG = debug;
		// 更新初始化状态
		// Set under the class lock, so it cannot change in the middle of a tracked call.
		synchronized (StatTracker.class) {
			initialized.set(true);
		}
	}

	public static int getBatchSize() {
		return batchSize;
	}

	/**
	 * A null policy is rejected. Only the interval policy starts the timer here; other policies
	 * take effect the next time an upload is scheduled or a batch is checked.
	 */
	public static void setUploadPolicy(UploadPolicy policy) {
		if (policy == null) {
			throw new NullPointerException("policy cann't be null");
		}
		uploadPolicy = policy;
		if (uploadPolicy == UploadPolicy.UPLOAD_POLICY_INTERVAL) {
			ReporterDispatcher.getInstance().scheduleUpload();
		}
	}

	/**
	 * 页面结束
	 * 
	 * @param parameters
	 *            :页面结束时的额外自定信息
	 */
	public static synchronized void onPagePause(Map parameters) {
		// Before init the call is only cached. After init it is recorded here, and dispatchOrCache
		// then replays anything still cached, so replayed calls land after this one.
		if (initialized.get()) {
			ReporterDispatcher.getInstance().onPagePause(parameters);
		}
		dispatchOrCache("pagePause", "", parameters);
	}

	/**
	 * 页面开始
	 * 
	 * @param event_key
	 *            : 页面唯一标识符
	 * @param parameters
	 *            :页面开始时的额外自定信息
	 */
	public static synchronized void onPageResume(String event_key, Map parameters) {
		// Same order as onPagePause: the call is recorded directly once initialized, then any
		// cached calls are replayed.
		if (initialized.get()) {
			ReporterDispatcher.getInstance().onPageResume(event_key, parameters);
		}
		dispatchOrCache("pageResume", event_key, parameters);
	}

	/**
	 * 手动flush
	 */
	public static void flush() {
		// Goes to the reporter without checking initialized.
		ReporterDispatcher.getInstance().reportBatch();
	}

	/**
	 * 自定义事件统计
	 * 
	 * @param event_key
	 *            : 应用分配的事件key
	 * @param parameters
	 *            : 事件所带属性
	 */
	public static synchronized void onEvent(String event_key, Map<String, String> parameters) {
		if (initialized.get()) {
			ReporterDispatcher.getInstance().onEvent(event_key, parameters);
		}
		dispatchOrCache("onEvent", event_key, parameters);
	}

	/**
	 * 统计全局上传参数
	 * 
	 * @param params
	 */
	public static void setGlobalParams(Map<String, String> params) {
		// Stores the caller's map reference as given.
		globalParams = params;
	}

	public static void removeReportedEvents(List<String> events) {
		EventRecorder.removeEvents(events);
	}

	// 未初始化时按"时间戳@eventKey"缓存调用，初始化后补发缓存的调用
	private static synchronized void dispatchOrCache(String tag, String eventKey, Map<String, String> parameters) {
		// Cache keys are the time in milliseconds, "@", then the event key, such as "123@click".
		// Two calls with the same key in the same millisecond share an entry, and the later
		// parameters replace the earlier ones.
		String key = null;
		if (!initialized.get()) {
			Log.d("checkBoxTrackerIsInit", "isInit = false" + "   tag=" + tag + "  ::eventKey =" + eventKey + "  :::parameters:::" + parameters);
			if ("onEvent".equals(tag)) {
				if (pendingEvents == null) {
					pendingEvents = new HashMap<String,Map<String,String>>();
				}
				key = System.currentTimeMillis() + "@" + eventKey;
				pendingEvents.put(key, parameters);
			} else if ("pageResume".equals(tag)) {
				if (pendingResumes == null) {
					pendingResumes = new HashMap<String,Map<String,String>>();
				}
				key = System.currentTimeMillis() + "@" + eventKey;
				pendingResumes.put(key, parameters);
			}else if ("pagePause".equals(tag)) {
				if (pendingPauses == null) {
					pendingPauses = new HashMap<String,Map<String,String>>();
				}
				key = System.currentTimeMillis() + "@" + eventKey;
				pendingPauses.put(key, parameters);
			}
		} else {
			// Replay follows HashMap order, not call order. Events go first, then resumes, then
			// pauses.
			if (pendingEvents != null && pendingEvents.size() > 0) {
				String[] split;
				for (Map.Entry<String, Map<String, String>> cache : pendingEvents.entrySet()) {
					key = cache.getKey();
					// An empty event key gives "123@", and split drops trailing empty strings, so
					// length is 1 and the cached call is skipped.
					split = key.split("@");
					// A key that contains "@" replays only its first part: "click@a" is cached as
					// "123@click@a" and is sent as "click".
					if (split.length > 1) {
						ReporterDispatcher.getInstance().onEvent(split[1], cache.getValue());
						if (StaticsConfig.DEBUG) {
							Log.d("checkBoxTrackerIsInit", "tag = onEvent" + "   ::eventKey = " + split[1] + "  :::parameters:::" + cache.getValue() + "  key=" + key);
						}
					}
				}
				// The cache is dropped after replay, so each cached call is sent once and later
				// calls skip this branch.
				pendingEvents.clear();
				pendingEvents = null;
			}
			if (pendingResumes != null && pendingResumes.size() > 0) {
				String[] split;
				for (Map.Entry<String, Map<String, String>> cache : pendingResumes.entrySet()) {
					key = cache.getKey();
					split = key.split("@");
					if (split.length > 1) {
						ReporterDispatcher.getInstance().onPageResume(split[1], cache.getValue());
						if (StaticsConfig.DEBUG) {
							Log.d("checkBoxTrackerIsInit", "tag = pageResume" + "   ::eventKey = " + split[1] + "  :::parameters:::" + cache.getValue() + "  key=" + key);
						}
					}
				}
				pendingResumes.clear();
				pendingResumes = null;
			}
			if (pendingPauses != null && pendingPauses.size() > 0) {
				// Pause entries do not use the key part; only the parameters are replayed.
				for (Map.Entry<String, Map<String, String>> cache : pendingPauses.entrySet()) {
					key = cache.getKey();
						ReporterDispatcher.getInstance().onPagePause(cache.getValue());
						if (StaticsConfig.DEBUG) {
							Log.d("checkBoxTrackerIsInit", "tag = pagePause" + "   ::eventKey = " + key + "  :::parameters:::" + cache.getValue() + "  key=" + key);
						}
				}
				pendingPauses.clear();
				pendingPauses = null;
			}
		}
	}

}
