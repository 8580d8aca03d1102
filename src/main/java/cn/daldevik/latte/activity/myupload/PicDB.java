/*
 * Singleton around a SQLite file holding one table, pic_db, which stores a type string and an
 * image string per row. Each method opens the database, runs one insert, delete or query, and
 * closes it again. Rows are read back by type. A version change drops the table, so stored rows
 * are lost on upgrade.
 */
package cn.daldevik.latte.activity.myupload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PicDB {
	public static final String DATABASE_NAME = "Pic.db";
	public static final int DATABASE_VERSION = 2; // 数据库版本
	private DatabaseHelper databaseHelper;
	private static PicDB personDb;

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public synchronized static PicDB getInstance(Context context) {
		if (personDb == null) {
			personDb = new PicDB(context);
		}
		return personDb;
	}

	private PicDB(Context context) {
		super();
		databaseHelper = new DatabaseHelper(context);
	}

	public void deleteData() {
		String table = "pic_db";
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.delete(table, null, null);
		db.close();
	}

	public boolean insertone(Pic bean) {
		boolean result = false;
		if (bean != null) {
			String table = "pic_db";
			ContentValues cValues = new ContentValues();
			cValues.put("pic_type", bean.getType());
			cValues.put("pic_img", bean.getImg());
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// insert returns -1 on failure, so only a positive row id counts as success.
			long rowId = db.insert(table, null, cValues);
			db.close();

			if (rowId > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Each row opens and closes the database on its own with no transaction, and a failed insert
	 * is silently skipped.
	 */
	public void insertAll(List<Pic> list) {
		for (Pic bean : list) {
			insertone(bean);
		}
	}

	public boolean deleteForType(String type) {
		String table = "pic_db";
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Reports true only when at least one row of that type was removed.
		int deleted = db.delete(table, "pic_type =? ",
				new String[] { String.valueOf(type) });
		db.close();
		if (deleted > 0) {
			return true;
		}
		return false;
	}

	public ArrayList<Pic> queryWb(String type) {
		String table = "pic_db";
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(table, null, "pic_type=?",
				new String[] { type }, null, null, null);
		ArrayList<Pic> list = convertToListWb(cursor);
		cursor.close();
		db.close();
		// convertToListWb returns null for an empty cursor, so callers get an empty list instead.
		if (list == null) {
			return new ArrayList<Pic>();
		}
		return list;
	}

	private ArrayList<Pic> convertToListWb(Cursor cursor) {
		ArrayList<Pic> list = null;
		if (cursor.moveToFirst()) {
			list = new ArrayList<Pic>();
			do {
				Pic perConnect = new Pic();
				perConnect.setType(cursor.getString(cursor
						.getColumnIndex("pic_type")));
				perConnect.setImg(cursor.getString(cursor
						.getColumnIndex("pic_img")));
				list.add(perConnect);
			} while (cursor.moveToNext());
		}
		return list;
	}

	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			onCreateTables(db);
		}

		public void onCreateTables(SQLiteDatabase db) {
			// pic_id is autoincremented and never read back by this class.
			db.execSQL("CREATE TABLE pic_db (pic_id INTEGER PRIMARY KEY AUTOINCREMENT,pic_type TEXT,pic_img TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every stored row before recreating the empty table.
			db.execSQL("DROP TABLE IF EXISTS pic_db");
			onCreate(db);
		}

	}
}
