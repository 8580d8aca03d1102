/*
 * Keeps user profile records in one local SQLite table and reads them back as UserInfo objects. A
 * single lazily created instance owns the inner SQLiteOpenHelper, which builds the table on first
 * open and rebuilds it on a version change. Each data method opens the database, runs one
 * statement or query and closes it before returning, so no connection is held between calls. The
 * column-name constants are shared by the insert, the cursor mapping and CREATE TABLE, which keeps
 * the three in step.
 */
package cn.daldevik.latte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.latte.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDB {
	public static final String DATABASE_NAME = "userinfo.db";
	/**
	 * Raising this above the version stored in the file makes onUpgrade drop and recreate the
	 * table, losing its rows.
	 */
	public static final int DATABASE_VERSION = 2;
	// 表名
	public static final String TABLE_NAME = "user_table";
	// 字段
	public static final String USER_ID="user_id";
	public static final String USER_NAME="user_name";
	public static final String USER_NICKNAME="user_nickname";
	public static final String USER_ICON="user_icon";
	public static final String USER_SEX="user_sex";
	public static final String USER_AGE="user_age";
	public static final String USER_EMAIL="user_email";
	public static final String USER_PHONE="user_phone";
	public static final String USER_QQ="user_qq";
	public static final String USER_MICROBLOG="user_microblog";
	public static final String USER_PERSONALIZED="user_personalized";
	private DatabaseHelper databaseHelper;
	private static UserInfoDB userinfoDb;
	/**
	 * Synchronized so racing first calls build only one instance; only the first caller's context
	 * reaches the helper, and later contexts are ignored.
	 */
	public synchronized static UserInfoDB getInstance(Context context) {
		if (userinfoDb == null) {
			userinfoDb = new UserInfoDB(context);
		}
		return userinfoDb;
	}
	private UserInfoDB(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	//清空表
	public void deleteData() {
		// A null where clause removes every row but keeps the table itself.
		SQLiteDatabase sdb = databaseHelper.getWritableDatabase();
		sdb.delete(TABLE_NAME, null, null);
		sdb.close();
	}
	// 插入一条数据
	public boolean insertone(UserInfo perConnect) {
		// Returns true only when a non-null record was inserted; null input never touches the
		// database and returns false.
		boolean mark = false;
		if (perConnect != null) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// The object's id goes into the INTEGER PRIMARY KEY column, so an id already stored
			// makes insert fail and return -1 instead of adding a row.
			cv.put(USER_ID, perConnect.getId());
			cv.put(USER_NAME, perConnect.getUserName());
			cv.put(USER_NICKNAME, perConnect.getNickname());
			cv.put(USER_ICON, perConnect.getIcon());
			cv.put(USER_SEX, perConnect.getSex());
			cv.put(USER_AGE, perConnect.getAge());
			cv.put(USER_EMAIL, perConnect.getEmail());
			cv.put(USER_PHONE, perConnect.getPhone());
			cv.put(USER_QQ, perConnect.getQq());
			cv.put(USER_MICROBLOG, perConnect.getMicroblog());
			cv.put(USER_PERSONALIZED, perConnect.getPersonalized());
			long row = db.insert(TABLE_NAME, null, cv);
			db.close();// 关闭数据库连接
			if (row > 0) {
				mark = true;
			}
		}

		return mark;
	}
	// 插入多个数据
	public void insertAll(List<UserInfo> infos) {
		// infos must not be null; null elements are skipped by insertone, each insert has its own
		// open and close, and a failed row does not stop the loop.
		for (UserInfo perConnect : infos) {
			insertone(perConnect);
		}
	}
	// 根据id删除一条数据
	public boolean deleteForId(String id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The id is bound as a parameter rather than spliced into the SQL; String.valueOf turns a
		// null id into the text null instead of throwing.
		int row = db.delete(TABLE_NAME,USER_ID + " =? ",
				new String[] { String.valueOf(id) });
		db.close();
		return (row > 0) ? true : false;
	}
	// 查找所有的数据
	public ArrayList<UserInfo> queryWb() {
		ArrayList<UserInfo> list = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor c = db
				.query(TABLE_NAME, null, null, null, null, null, null);
		list = convertToListWb(c);
		c.close();
		db.close();
		// convertToListWb gives null for an empty table, so callers always get a list, empty in
		// that case.
		return (list == null) ? (new ArrayList<UserInfo>()) : list;
	}

	private ArrayList<UserInfo> convertToListWb(Cursor c) {
		if (c.moveToFirst()) {
			ArrayList<UserInfo> list = new ArrayList<UserInfo>();
			do {
				UserInfo perConnect = new UserInfo();
				// Every column, the integer id included, is read with getString, so SQLite hands
				// each value back as text.
				perConnect.setId(c.getString(c.getColumnIndex(USER_ID)));
				perConnect.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
				perConnect.setNickname(c.getString(c.getColumnIndex(USER_NICKNAME)));
				perConnect.setIcon(c.getString(c.getColumnIndex(USER_ICON)));
				perConnect.setSex(c.getString(c.getColumnIndex(USER_SEX)));
				perConnect.setAge(c.getString(c.getColumnIndex(USER_AGE)));
				perConnect.setEmail(c.getString(c.getColumnIndex(USER_EMAIL)));
				perConnect.setPhone(c.getString(c.getColumnIndex(USER_PHONE)));
				perConnect.setQq(c.getString(c.getColumnIndex(USER_QQ)));
				perConnect.setMicroblog(c.getString(c.getColumnIndex(USER_MICROBLOG)));
				perConnect.setPersonalized(c.getString(c.getColumnIndex(USER_PERSONALIZED)));
				list.add(perConnect);
			} while (c.moveToNext());
			return list;
		}
		return null;
	}

	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建数据表
			onCreateTables(db);
		}
		public void onCreateTables(SQLiteDatabase db) {
			String codes = "CREATE TABLE " + TABLE_NAME + " ("
					+ USER_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ USER_NAME+" TEXT,"
					+ USER_NICKNAME+" TEXT,"
					+ USER_ICON+" TEXT,"
					+ USER_SEX+" TEXT,"
					+ USER_AGE+" TEXT,"
					+ USER_EMAIL+" TEXT,"
					+ USER_PHONE+" TEXT,"
					+ USER_QQ+" TEXT,"
					+ USER_MICROBLOG+" TEXT,"
					+ USER_PERSONALIZED+" TEXT);";
			db.execSQL(codes);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any upgrade, from whatever old version, discards all stored rows and builds the
			// table again through onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}
}
