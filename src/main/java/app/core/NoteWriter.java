package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 日志的存储
 *
 */
class NoteWriter {

    private static NoteWriter         instance;
    private BoxDatabaseHelper helper = null;

    public NoteWriter(Context context) {
        helper = BoxDatabaseHelper.getInstance();
    }

    public static NoteWriter getInstance(Context context) {
        if (null == instance) {
            synchronized (NoteWriter.class) {
                if (null == instance) {
                    instance = new NoteWriter(context);
                }
            }
        }
        return instance;
    }

    /**
     * 记录日志
     * 
     * @param obj
     */
    public synchronized boolean writeNote(Object obj) {
        boolean success;
        if (obj instanceof BoxNote) {
            success = this.insertNote((BoxNote) obj);
        } else {
            System.out.println("Unknown object!");
            success = false;
        }
        return success;
    }

    /**
     * 记录日志
     * 
     * @param note
     * @return
     */
    private synchronized boolean insertNote(BoxNote note) {
        long id = -1;
        boolean result = false;
        // db may be null if opening failed; the resulting exception is swallowed and the insert
        // reports false.
        SQLiteDatabase db = this.helper.openWriteDatabase(Thread.currentThread().getStackTrace()[2].getMethodName());
        try {
            ContentValues cv = new ContentValues();
            cv.put("appaction", note.getAppAction());
            cv.put("pageinfo", note.getPageInfo());
            cv.put("eventinfo", note.getEventInfo());
            cv.put("exceptioninfo", note.getExceptionInfo());
            id = db.insert("Box_Note", null, cv);
        } catch (Exception e) {

        }
        result = -1 != id;
        return result;
    }

    /**
     * 删除数据，返回最后一条是否删除成功
     * 
     * @param pageInfos
     * @return
     */
    public synchronized boolean deleteByPageInfo(List<String> pageInfos) {
        // Only the outcome of the last delete counts. An empty list returns false, and earlier
        // failures are hidden.
        boolean result = false;
        SQLiteDatabase db = this.helper.openWriteDatabase(Thread.currentThread().getStackTrace()[2].getMethodName());
        int count = -1;
        String whereClause = "pageinfo" + "=?";
        for (String pageInfo : pageInfos) {
            try {
                String[] str = {
                        String.valueOf(pageInfo)
                };
                count = db.delete("Box_Note", whereClause, str);
            } catch (Exception e) {
                count = -1;
            }
        }
        result = -1 != count;
        return result;
    }
}
