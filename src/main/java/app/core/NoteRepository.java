package app.core;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lannevel.stat.boxtracker.model.DataBlock;
import com.lannevel.stat.boxtracker.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志库
 * 
 *
 */
public class NoteRepository {

	private static BoxNote currentNote;

	/**
	 * 初始化数据库
	 */
	public static void initStorage() {
		NoteStore.getInstance().createTables();
	}

	public static void saveEvent(String id, String event) {
		if (TextUtils.isEmpty(event)) {
			// An empty event string is rejected with NPE. The event id is stored in pageinfo so
			// that rows can be deleted by id after upload.
			throw new NullPointerException("eventString is null");
		}

		saveNote("", id, event, null);
	}

	public static long countNotes() {
		return NoteStore.getInstance().countNotes();
	}

	public static DataBlock buildDataBlock() {
		DataBlock dataBlock = new DataBlock();
		List<BoxNote> noteList = NoteStore.getInstance().readNotes();
		if (null == noteList) {
			return null;
		}
		List<String> eventIds = new ArrayList<>();
		List<Event> eventList =  new ArrayList<>();
		for (int i = 0; i < noteList.size(); i++) {
			// Ids and events are collected separately: a row with no eventinfo still contributes
			// an id, so the two lists can differ in length.
			if (!TextUtils.isEmpty(noteList.get(i).getEventInfo())) {
				Event event = JsonConverter.parse(noteList.get(i).getEventInfo(), Event.class);
				eventList.add(event);
			}
			if (!TextUtils.isEmpty(noteList.get(i).getPageInfo())) {
				eventIds.add(noteList.get(i).getPageInfo());
			} else {
				// Rows with no id contribute "", so their deletion matches on an empty pageinfo.
				eventIds.add("");
			}
		}
		dataBlock.setEventIds(eventIds);
		dataBlock.setEvent(eventList);
		return dataBlock;
	}

	public static void saveNote(String appAction, String pageInfo, String eventInfo) {
		saveNote(appAction, pageInfo, eventInfo, null);
	}

	public synchronized static void saveNote(String appAction, String pageInfo, String eventInfo, String exceptionInfo) {
		currentNote = new BoxNote(null, appAction, pageInfo, eventInfo, exceptionInfo);
		NoteStore.getInstance().writeNote(currentNote);
	}

	public static void saveEventObject(Object event) {
		if (event instanceof Event) {

			saveEvent(((Event) event).getEvent_id(), JSONObject.toJSONString(event));
		}
	}

	public synchronized static void removeByPageInfo(final List<String> events) {
		NoteStore.getInstance().removeNotes(events);
	}

}
