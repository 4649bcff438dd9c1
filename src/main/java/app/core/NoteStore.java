package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储工具
 *
 */
public class NoteStore {

	private Context context;

	private NoteReader noteReader = null;

	private NoteWriter noteWriter = null;

	private static BoxDatabaseHelper helper;

	private NoteStore() {

	}

	final static class StoreHolder {
		private static final NoteStore INSTANCE = new NoteStore();
	}

	public static NoteStore getInstance() {
		return StoreHolder.INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		noteReader = NoteReader.getInstance(this.context);
		helper = BoxDatabaseHelper.getInstance();
		noteWriter = NoteWriter.getInstance(this.context);
	}

	/**
	 * 建表
	 */
	public void createTables() {
		createNoteTable();
		createCustomerTable();
	}

	/**
	 * 建日志表
	 */
	private void createNoteTable() {
		// Creation failures are reported only through the return value; execSchema returns true
		// whenever a database was obtained.
		boolean state = helper.execSchema("create table if not exists Box_Note(" + "_id integer primary key autoincrement," + "appaction text," + "pageinfo text," + "eventinfo text," + "exceptioninfo text)");
		if (!state) {
			System.out.println("create table Box_Note failure!");
		}
	}

	/**
	 * 建客户表
	 */
	private void createCustomerTable() {
		boolean state = helper.execSchema("create table if not exists Box_Customer(" + "_id integer primary key autoincrement," + "name text)");
		if (!state) {
			System.out.println("create table Box_Customer failure!");
		}
	}

	/**
	 * 记录日志
	 * 
	 * @param obj
	 * @return
	 */
	public synchronized boolean writeNote(Object obj) {
		if (null != noteWriter) {
			return this.noteWriter.writeNote(obj);
		}
		return false;
	}

	/**
	 * 删除已上传的日志
	 * 
	 * @param pageInfos
	 * @return
	 */
	public boolean removeNotes(List<String> pageInfos) {
		if (null != noteWriter) {
			return this.noteWriter.deleteByPageInfo(pageInfos);
		}
		return false;
	}

	/**
	 * 获取未上传的日志数量
	 * 
	 * @return
	 */
	public long countNotes() {
		// The guard checks the writer while the call goes to the reader; both are assigned
		// together in init.
		if (null != noteWriter) {
			return this.noteReader.countNotes();
		}
		return 0l;
	}

	/**
	 * 获取日志集合
	 * 
	 * @return
	 */
	public ArrayList<BoxNote> readNotes() {
		if (null != noteWriter) {
			return this.noteReader.readNotes();
		}
		// A null result means "not initialized or read failed", which callers treat differently
		// from an empty list.
		return null;
	}
}
