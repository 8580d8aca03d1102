/*
 * Stores metronome records in jpq_table of a local SQLite database, one row per record with an
 * auto-numbered jpq_id and three text fields. getInstance creates one instance on its first call,
 * and that instance owns the SQLiteOpenHelper that creates the table and rebuilds it on upgrade.
 * Each read or write method opens the database, runs one statement and closes it again. Queries
 * pass their cursor to convertToListWb, which turns each row back into a MetronomeRecord.
 */
package cn.daldevik.latte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.latte.entity.MetronomeRecord;

import java.util.ArrayList;
import java.util.List;

public class MetronomeRecordDB {
	/**数据库相关变量*/
	public static final String DATABASE_NAME = "jpqrecord.db";
	public static final int DATABASE_VERSION = 2;
	/**
	 * Set once by getInstance and kept for the life of the process, so the helper keeps the
	 * Context from the first call and ignores later ones.
	 */
	private static MetronomeRecordDB instance;
	private DatabaseHelper databaseHelper;

	// 仅仅的使用getInstance,如果不存在则创建instance
	public synchronized static MetronomeRecordDB getInstance(Context context) {
		if (instance == null) {
			instance = new MetronomeRecordDB(context);
		}
		return instance;
	}

	// 创建数据库
	private MetronomeRecordDB(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/* 删除数据库数据 */
	public void deleteData() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.delete("jpq_table", null, null);
		db.close();
	}

	/* 插入一条数据 */
	public boolean insertone(MetronomeRecord record) {
		boolean b = false;
		if(record!=null){
			ContentValues values = new ContentValues();
			values.put("jpq_ps", record.getPs());
			values.put("jpq_sudu", record.getSudu());
			values.put("jpq_type", record.getType());
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			long rowid = db.insert("jpq_table", null, values);
			db.close();
			// SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so
			// any positive row id means the row was written.
			if (rowid > 0) {
				b = true;
			}
		}
		return b;
	}

	/*向数据库加入数组的值*/
	public void insertAll(List<MetronomeRecord> hd) {
		// The results of insertone are dropped here, so null or failed records are skipped without
		// notice.
		for (MetronomeRecord h : hd) {
			insertone(h);
		}
	}

	/* 删除一条数据,删除条件是id,这是唯一的 */
	public boolean deleteForId(String id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The id is bound as a text argument against the integer jpq_id; an id that matches no row
		// makes the method return false.
		int delete = db.delete("jpq_table", "jpq_id =? ", new String[]{ String.valueOf(id) });
		db.close();
		return delete > 0;
	}

	public ArrayList<MetronomeRecord> queryWb() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("jpq_table",null,null,null,null,null,null);
		ArrayList<MetronomeRecord> data = convertToListWb(cursor);
		cursor.close();
		db.close();
		// convertToListWb gives null for an empty table, so callers get an empty list instead.
		if (data == null) {
			return new ArrayList<MetronomeRecord>();
		} else return data;
	}
	private ArrayList<MetronomeRecord> convertToListWb(Cursor cursor) {
		ArrayList<MetronomeRecord> mList = null;
		if (cursor.moveToFirst()) {
			mList = new ArrayList<MetronomeRecord>();
			do {
				MetronomeRecord perConnect = new MetronomeRecord();
				// Column positions are looked up by name, so this mapping does not depend on the
				// column order of jpq_table.
				perConnect.setId(cursor.getString(cursor.getColumnIndex("jpq_id")));
				perConnect.setPs(cursor.getString(cursor.getColumnIndex("jpq_ps")));
				perConnect.setSudu(cursor.getString(cursor.getColumnIndex("jpq_sudu")));
				perConnect.setType(cursor.getString(cursor.getColumnIndex("jpq_type")));
				mList.add(perConnect);
			} while (cursor.moveToNext());
		}
		return mList;
	}

	/* 数据库的创建 */
	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			onCreateTables(db);
		}

		public void onCreateTables(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE jpq_table (jpq_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "jpq_ps TEXT,jpq_sudu TEXT,jpq_type TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards the table and every stored record, then rebuilds the current
			// schema; nothing is migrated.
			db.execSQL("DROP TABLE IF EXISTS jpq_table");
			onCreate(db);
		}
	}
}
