package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.lannevel.stat.boxtracker.model.AppAction;
import com.lannevel.stat.boxtracker.model.Event;
import com.lannevel.stat.boxtracker.model.KeyValueBean;
import com.lannevel.stat.boxtracker.model.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志的记录
 * 
 *
 */
public class EventRecorder {

	private static Page															currentPage;

	private static ArrayList<KeyValueBean>										pageParams	= new ArrayList<KeyValueBean>();

	private static ConcurrentSkipListMap<String, Event>							cachedEvents;

	private static AppAction													appAction;

	private static String														actPage;

	private static String														referPage;

	private static Event														lastEvent;

	private static CopyOnWriteArrayList<KeyValueBean>							globalKeyValues;

	private static final String													PREFS_NAME	= "box_tracker";
	static {
		globalKeyValues = new CopyOnWriteArrayList<KeyValueBean>();
		cachedEvents = new ConcurrentSkipListMap<String, Event>();
	}

	/**
	 * 落地日志
	 * 
	 * @param event
	 */
	private synchronized static void dispatchEvent(Event event) {
		if (null == event) {
			return;
		}
		NoteRepository.saveEventObject(event);
	}

	public static void removeEvents(List<String> events) {
		NoteRepository.removeByPageInfo(events);
	}

	/**
	 * 记录自定义事件
	 * 
	 * @param eventKey
	 * @param multiParams
	 */
	public synchronized static void recordEvent(String eventKey, Map<String, String> multiParams) {
		Event event = new Event();
		event.setAct_page(actPage);
		// The refer value is dropped when it contains the current page id, so a page never lists
		// itself as its own referrer.
		if (!TextUtils.isEmpty(referPage) && !TextUtils.isEmpty(actPage) && !referPage.contains(actPage)) {
			event.setRefer(referPage);
		} else {
			event.setRefer("");
		}
		BoxLogger.log("act page = " + actPage);
		BoxLogger.log("refer page = " + referPage);
		event.setEvent_name(eventKey);
		event.setSession_id(StatTracker.getSessionId());
		event.setTimestamp(TimeUtil.currentTimestamp());
		event.setEvent_id(IdGenerator.newId());
		// Null values are skipped; if every value is null, no parameter list is set.
		if (null != multiParams && !multiParams.isEmpty() && multiParams.size() > 0) {
			CopyOnWriteArrayList<KeyValueBean> list = new CopyOnWriteArrayList<KeyValueBean>();
			Set<String> keys = multiParams.keySet();
			for (String key : keys) {
				if (multiParams.get(key) != null) {
					list.add(new KeyValueBean(key, multiParams.get(key)));
				}
			}
			if (!list.isEmpty()) {
				event.setParameter(list);
			}
		}
		dispatchEvent(event);
	}

	/**
	 * actPage is set to the page id, and eventKey becomes the event name. The stored refer value
	 * becomes "pageId$eventId", which the next page then reads as its referrer.
	 */
	public static void enterPage(Context context, String pageId, String eventKey, Map<String, String> parameters) {
		actPage = pageId;
		// Reads the previous page's value before overwriting it.
		referPage = loadReferPage(context);
		final long timestamp = TimeUtil.currentTimestamp();
		final String event_id = IdGenerator.newId();
		saveReferPage(context, pageId + "$" + event_id);
		currentPage = new Page();
		currentPage.setPage_start_time(TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		if (!TextUtils.isEmpty(referPage) && !TextUtils.isEmpty(actPage) && !referPage.contains(actPage)) {
			currentPage.setRefer(referPage);
		} else {
			currentPage.setRefer("");
		}
		currentPage.setAct_page(actPage);
		// Clears pageParams, and this method never fills them back in.
		pageParams.clear();
		Event event = new Event();
		event.setAct_page(actPage);
		event.setEvent_id(event_id);
		event.setSession_id(StatTracker.getSessionId());
		if (!TextUtils.isEmpty(referPage) && !TextUtils.isEmpty(actPage) && !referPage.contains(actPage)) {
			event.setRefer(referPage);
		} else {
			event.setRefer("");
		}
		BoxLogger.log("act page = " + actPage);
		BoxLogger.log("refer page = " + referPage);
		event.setEvent_name(eventKey);
		event.setTimestamp(timestamp);
		if (null != parameters && !parameters.isEmpty() && parameters.size() > 0) {
			CopyOnWriteArrayList<KeyValueBean> list = new CopyOnWriteArrayList<KeyValueBean>();
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				if (parameters.get(key) != null) {
					list.add(new KeyValueBean(key, parameters.get(key)));
				}
			}
			if (!list.isEmpty()) {
				event.setParameter(list);
			}
		}
		dispatchEvent(event);
	}
	/**
	 * 保存当前id标识
	 * 
	 * 
	 * @param context
	 * @param state
	 */
	private static void saveReferPage(Context context, String state) {
		PreferenceStore.putString(PREFS_NAME, "referPage_Id", state);
	}

	/**
	 * Called in init, so the first page after launch has no referrer.
	 */
	public static void clearReferPage(Context context) {
		PreferenceStore.putString(PREFS_NAME, "referPage_Id", "");
	}

	private static String loadReferPage(Context context) {
		return PreferenceStore.getString(PREFS_NAME, "referPage_Id", "");
	}
	
}
