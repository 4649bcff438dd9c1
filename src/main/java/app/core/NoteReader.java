package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 日志的读取
 * 
 *
 */
class NoteReader {

	private static NoteReader instance;
	private BoxDatabaseHelper helper = null;

	protected NoteReader(Context context) {
		helper = BoxDatabaseHelper.getInstance();
	}

	public static NoteReader getInstance(Context context) {
		if (null == instance) {
			synchronized (NoteReader.class) {
				if (null == instance) {
					instance = new NoteReader(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取日志的数量
	 * 
	 * @return
	 */
	public long countNotes() {
		// The label is the caller's method name, taken from the stack; it is used only for
		// tracing.
		SQLiteDatabase db = helper.openReadDatabase(Thread.currentThread().getStackTrace()[2].getMethodName());
		long count = 0l;
		try {
			String sql = "select count(*) from Box_Note";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			// -1 signals a failed query, which stays below any batch threshold.
			count = -1l;
		}
		return count;
	}

	/**
	 * 日志的读取，读取失败时返回null
	 * 
	 * @return
	 */
	public ArrayList<BoxNote> readNotes() {
		ArrayList<BoxNote> notes = null;
		SQLiteDatabase db = helper.openReadDatabase(Thread.currentThread().getStackTrace()[2].getMethodName());
		try {
			String sql = "select * from Box_Note";
			Cursor cursor = db.rawQuery(sql, null);
			ArrayList<BoxNote> readList = new ArrayList<>();
			BoxNote note = null;
			while (cursor.moveToNext()) {
				note = new BoxNote();
				note.setId(cursor.getLong(0));
				note.setAppAction(cursor.getString(1));
				note.setPageInfo(cursor.getString(2));
				note.setEventInfo(cursor.getString(3));
				note.setExceptionInfo(cursor.getString(4));
				readList.add(note);
			}
			cursor.close();
			notes = readList;
		} catch (Exception e) {
		}
		return notes;
	}
}
