/*
 * Stores friend requests and system messages in a local SQLite table, im_notice, and reads them
 * back. A single instance, built lazily on the application context, owns the DatabaseHelper. Each
 * public method opens a database from the helper, does one insert, query or update, and closes it
 * again. The methods are synchronized on the instance, so only one of them runs at a time.
 * saveNotice writes the new row id into the notice, and that id string is what
 * updateAddFriendStatus later uses to find the row.
 */
package cn.daldevik.latte.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.latte.im.model.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知管理: friend requests and system messages kept on the phone, by type (Notice.ADD_FRIEND,
 * Notice.SYS_MSG), with their status.
 */
public class NoticeManager {

	public static final String DATABASE_NAME = "im_notice.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, so every stored notice is lost.
	 */
	public static final int DATABASE_VERSION = 1;
	private static NoticeManager noticeManager;
	private DatabaseHelper databaseHelper;

	public synchronized static NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			// The application context is kept, so the singleton never holds on to the activity or
			// service that first asks for it.
			noticeManager = new NoticeManager(context.getApplicationContext());
		}
		return noticeManager;
	}

	private NoticeManager(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/** 保存通知; the notice gets its id. */
	public synchronized long saveNotice(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("type", notice.getNoticeType());
		values.put("title", notice.getTitle());
		values.put("content", notice.getContent());
		values.put("notice_from", notice.getFrom());
		values.put("status", notice.getStatus());
		values.put("notice_time", notice.getNoticeTime());
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// insert returns the new _id, or -1 when the row could not be written; either value
		// becomes the notice's id below.
		long id = db.insert("im_notice", null, values);
		db.close();
		notice.setId(String.valueOf(id));
		return id;
	}

	/** 某类通知, newest first (an empty list when there is none). */
	public synchronized List<Notice> getNoticeListByTypeAndPage(int type) {
		List<Notice> list = new ArrayList<Notice>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Rows come back in _id order, not by notice_time. AUTOINCREMENT ids grow with each
		// insert, so the notice inserted last comes first.
		Cursor cursor = db.rawQuery("SELECT _id, type, title, content, notice_from, status, notice_time "
				+ "FROM im_notice WHERE type = ? ORDER BY _id DESC", new String[] { String.valueOf(type) });
		while (cursor.moveToNext()) {
			Notice notice = new Notice();
			// The column indexes follow the order of the SELECT list above.
			notice.setId(cursor.getString(0));
			notice.setNoticeType(cursor.getInt(1));
			notice.setTitle(cursor.getString(2));
			notice.setContent(cursor.getString(3));
			notice.setFrom(cursor.getString(4));
			notice.setStatus(cursor.getInt(5));
			notice.setNoticeTime(cursor.getString(6));
			list.add(notice);
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 处理好友请求: the answered request gets its new status and the text saying what was done. */
	public synchronized void updateAddFriendStatus(String noticeId, int status, String content) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("content", content);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// noticeId is the string saveNotice set as the id. When no row has that _id, nothing is
		// changed.
		db.update("im_notice", values, "_id = ?", new String[] { noticeId });
		db.close();
	}

	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the row id that the notices carry; notice_time is stored as text exactly as
			// given.
			db.execSQL("CREATE TABLE im_notice (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "type INTEGER,title TEXT,content TEXT,notice_from TEXT,status INTEGER,notice_time TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS im_notice");
			onCreate(db);
		}
	}
}
