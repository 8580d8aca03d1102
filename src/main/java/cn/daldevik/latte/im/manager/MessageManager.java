/*
 * Stores one-to-one chat messages in a SQLite table, one row per message, keyed by the contact's
 * bare address. A single shared instance is built on the application context, and every method is
 * synchronized and opens and closes the database itself, so calls never overlap. Saving marks
 * received rows unread; markRead clears that flag; the paging, count, delete and recent-contacts
 * queries all filter or group on the same bare-address column.
 */
package cn.daldevik.latte.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天记录: the one-to-one messages kept on the phone, per contact (bare jid, whatever resource the
 * caller's jid carries), with a read flag for the unread counts.
 */
public class MessageManager {

	public static final String DATABASE_NAME = "im_msg_his.db";
	/**
	 * Raising this version runs onUpgrade, which drops the table and every stored message.
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * The singleton holds the application context, so it does not keep an Activity alive.
	 */
	private static MessageManager messageManager;
	private DatabaseHelper databaseHelper;

	public synchronized static MessageManager getInstance(Context context) {
		if (messageManager == null) {
			// getApplicationContext is used so the instance stays valid after the calling Activity
			// is gone.
			messageManager = new MessageManager(context.getApplicationContext());
		}
		return messageManager;
	}

	private MessageManager(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 保存消息 exchanged with withJid. A received message stays unread until markRead.
	 */
	public synchronized long saveIMMessage(IMMessage msg, String withJid) {
		ContentValues values = new ContentValues();
		// Every address is reduced to its bare form, e.g. "user@host/phone" becomes "user@host",
		// so all resources share one history; each query below applies the same reduction.
		values.put("msg_with", StringUtils.parseBareAddress(withJid));
		values.put("content", msg.getContent());
		values.put("msg_type", msg.getMsgType());
		values.put("msg_time", msg.getTime());
		// Sent messages are stored as read, so the unread counts cover only incoming messages.
		values.put("is_read", msg.getMsgType() == IMMessage.SEND ? 1 : 0);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// SQLite insert returns the new row id, or -1 when the insert fails.
		long id = db.insert("im_msg_his", null, values);
		db.close();
		return id;
	}

	/**
	 * 与某人的聊天记录, oldest first: page pageNum (from 1) of pageSize messages, counted from the
	 * newest.
	 */
	public synchronized List<IMMessage> getMessageListByFrom(String jid, int pageNum, int pageSize) {
		List<IMMessage> list = new ArrayList<IMMessage>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Rows come newest first; for page 2 with a page size of 10 the offset is 10, giving the
		// 11th to 20th newest messages.
		Cursor cursor = db.rawQuery("SELECT content, msg_type, msg_time, msg_with FROM im_msg_his WHERE msg_with = ? "
				+ "ORDER BY _id DESC LIMIT ? OFFSET ?", new String[] { StringUtils.parseBareAddress(jid),
				String.valueOf(pageSize), String.valueOf((pageNum - 1) * pageSize) });
		while (cursor.moveToNext()) {
			IMMessage msg = new IMMessage();
			msg.setContent(cursor.getString(0));
			msg.setMsgType(cursor.getInt(1));
			msg.setTime(cursor.getString(2));
			// The sender field is set to the stored bare address, so any resource in the original
			// jid is lost.
			msg.setFromSubJid(cursor.getString(3));
			// Inserting at index 0 reverses the newest-first cursor, so the returned list runs
			// oldest first, as a chat is shown.
			list.add(0, msg);
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 与某人的聊天记录条数 */
	public synchronized int getChatCountWithSb(String jid) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM im_msg_his WHERE msg_with = ?",
				new String[] { StringUtils.parseBareAddress(jid) });
		// COUNT(*) always returns exactly one row, so moveToFirst succeeds even when there are no
		// messages and the count is 0.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/** 标为已读: every message from jid. */
	public synchronized void markRead(String jid) {
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Only rows still unread are touched; the sent messages are already read.
		db.update("im_msg_his", values, "msg_with = ? AND is_read = 0",
				new String[] { StringUtils.parseBareAddress(jid) });
		db.close();
	}

	/** 删除与某人的聊天记录 */
	public synchronized void delChatHisWithSb(String jid) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// msg_with holds the contact for both sent and received rows, so this deletes both
		// directions of the conversation.
		db.delete("im_msg_his", "msg_with = ?", new String[] { StringUtils.parseBareAddress(jid) });
		db.close();
	}

	/**
	 * 最近联系人: each contact once, the latest conversation first, with its last message and the
	 * number of its messages not read yet.
	 */
	public synchronized List<ChartHisBean> getRecentContactsWithLastMsg() {
		List<ChartHisBean> list = new ArrayList<ChartHisBean>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The inner MAX(_id) per contact selects each contact's latest row, and ordering by _id
		// descending puts the most recent conversation first. The correlated subquery counts that
		// contact's unread rows.
		Cursor cursor = db.rawQuery("SELECT m.msg_with, m.content, m.msg_time, "
				+ "(SELECT COUNT(*) FROM im_msg_his u WHERE u.msg_with = m.msg_with AND u.is_read = 0) "
				+ "FROM im_msg_his m WHERE m._id IN (SELECT MAX(_id) FROM im_msg_his GROUP BY msg_with) "
				+ "ORDER BY m._id DESC", null);
		while (cursor.moveToNext()) {
			ChartHisBean bean = new ChartHisBean();
			bean.setFrom(cursor.getString(0));
			bean.setContent(cursor.getString(1));
			bean.setNoticeTime(cursor.getString(2));
			bean.setNoticeSum(cursor.getInt(3));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Non-static, so each helper belongs to the MessageManager that created it.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The autoincrement _id records insertion order, which every query here uses as
			// message order instead of msg_time.
			db.execSQL("CREATE TABLE im_msg_his (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msg_with TEXT,content TEXT,msg_type INTEGER,msg_time TEXT,is_read INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all history and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS im_msg_his");
			onCreate(db);
		}
	}
}
