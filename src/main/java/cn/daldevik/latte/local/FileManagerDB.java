/*
 * Keeps one SQLite table that maps an HTTP URL to a local path with first and last times, behind a
 * single process-wide instance. Callers get the instance from getInstance. Each public method then
 * opens the database through the helper, runs one statement or query and closes it again. All
 * public methods are synchronized on that instance, so insertOrUpdate can call queryLocalUrl and
 * then insert or update without another caller running a statement in between. Rows are keyed by
 * an auto-assigned _id, but lookups and updates match on the httpurl column.
 */
package cn.daldevik.latte.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/***
 * 文件管理数据库
 *
 */
public class FileManagerDB {

	private DatabaseHelper databaseHelper ;

	/**
	 * Created lazily by getInstance and never replaced, so the helper keeps the context given on
	 * the first call and ignores the contexts of later calls.
	 */
	private static FileManagerDB fileDB = null;

	private static final String TAG = "FileManagerDB" ;

	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "filemanager.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			onCreateTables(db);
		}

		public void onCreateTables(SQLiteDatabase db) {
			// The _id column is an INTEGER PRIMARY KEY, so SQLite fills it with the row id when
			// insert leaves it out.
			db.execSQL("CREATE TABLE " + "filemanagerinfo" + "("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
					+ "httpurl" + " TEXT," + "localurl" + " TEXT,"
					+ "firsttime" + " INTEGER," + "lasttime" + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, discarding all stored
			// rows.
			db.execSQL("DROP TABLE IF EXISTS " + "filemanagerinfo");
			onCreate(db);
		}

	}

	public static synchronized FileManagerDB getInstance(Context context) {
		if (null == fileDB) {
			fileDB = new FileManagerDB(context);
		}
		return fileDB;
	}

	private FileManagerDB(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the first row whose httpurl equals the argument, or null when none matches; a null
	 * argument is bound as the text "null" through String.valueOf.
	 */
	public synchronized FileManager queryLocalUrl(String httpUrl) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("filemanagerinfo", null, "httpurl=?", new String[] {String.valueOf(httpUrl)}, null,
				null, null);
		FileManager fileManager = getFileManager(cursor);
		cursor.close();
		db.close();
		return fileManager;

	}

	public synchronized List<FileManager> queryAll() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("filemanagerinfo", null, null, null, null,
				null, "_id asc");
		List<FileManager> fileList = convertToList(cursor);
		cursor.close();
		db.close();
		return fileList;
	}

	/**
	 * Returns null rather than an empty list when the cursor has no rows; otherwise one object per
	 * row in cursor order, which queryAll sets to ascending _id.
	 */
	private List<FileManager> convertToList(Cursor cursor) {
		List<FileManager> fileList = null;
		FileManager obj;
		if (cursor.moveToFirst()) {
			fileList = new ArrayList<FileManager>();
			do {
				obj = new FileManager();
				obj.setId(cursor
						.getLong(cursor.getColumnIndex(BaseColumns._ID)));
				obj.setHttpUrl(cursor.getString(cursor
						.getColumnIndex("httpurl")));
				obj.setLocalUrl(cursor.getString(cursor
						.getColumnIndex("localurl")));
				obj.setFirstTime(cursor.getLong(cursor
						.getColumnIndex("firsttime")));
				obj.setLastTime(cursor.getLong(cursor
						.getColumnIndex("lasttime")));
				fileList.add(obj);
			} while (cursor.moveToNext());
		}
		return fileList;
	}

	private FileManager getFileManager(Cursor cursor) {
		FileManager obj = null;
		if (cursor.moveToFirst()) {
			obj = new FileManager();
			obj.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
			obj.setHttpUrl(cursor.getString(cursor.getColumnIndex("httpurl")));
			obj.setLocalUrl(cursor
					.getString(cursor.getColumnIndex("localurl")));
			obj.setFirstTime(cursor.getLong(cursor
					.getColumnIndex("firsttime")));
			obj.setLastTime(cursor.getLong(cursor.getColumnIndex("lasttime")));
		}
		return obj;
	}

	public synchronized boolean insert(FileManager fileInfo) {
		long rowId = 0;
		if (null != fileInfo) {
			ContentValues cv = new ContentValues();
			cv.put("httpurl", fileInfo.getHttpUrl());
			cv.put("localurl", fileInfo.getLocalUrl());
			cv.put("firsttime", fileInfo.getFirstTime());
			cv.put("lasttime", fileInfo.getLastTime());
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			rowId = db.insert("filemanagerinfo", null, cv);
			db.close();
		}
		// db.insert gives -1 on failure, and a null argument leaves rowId at 0, so both cases
		// return false.
		return rowId > 0 ? true : false;
	}

	public synchronized boolean delete(String id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The id string is bound to _id, and a count of 0 means no row had that id.
		long count = db.delete("filemanagerinfo", "_id = ?",
				new String[] { id });
		db.close();
		return count > 0 ? true : false;
	}

	public synchronized boolean insertOrUpdate(FileManager fileInfo) {
		if(fileInfo == null){
			return false ;
		}
		// 如果该数据不存在就插入一条新的数据，否则就更新数据。
		if (queryLocalUrl(fileInfo.getHttpUrl()) == null) {
			return insert(fileInfo);
		}
		return update(fileInfo);
	}

	/**
	 * Matches rows by httpurl rather than _id and writes only the fields that are set: null
	 * strings and times of 0 or below keep their stored values. For example, lastTime 5000 with
	 * firstTime 0 changes only lasttime.
	 */
	public synchronized boolean update(FileManager fileInfo) {
		int count = 0;
		if (null != fileInfo) {
			ContentValues cv = new ContentValues();
			if(fileInfo.getHttpUrl() != null){
				cv.put("httpurl", fileInfo.getHttpUrl());
			}
			if(fileInfo.getLocalUrl() != null){
				cv.put("localurl", fileInfo.getLocalUrl());
			}
			if(fileInfo.getFirstTime() > 0){
				cv.put("firsttime", fileInfo.getFirstTime());
			}
			if(fileInfo.getLastTime() > 0){
				cv.put("lasttime", fileInfo.getLastTime());
			}
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			count = db.update("filemanagerinfo", cv, "httpurl = ?",
					new String[] { String.valueOf(fileInfo.getHttpUrl()) });
			db.close();
		}
		return count > 0 ? true : false;
	}
}
