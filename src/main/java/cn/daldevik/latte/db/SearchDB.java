/*
 * Keeps a short search history in searchhis_table of a local SQLite database, where each row holds
 * an auto-numbered search_id, the search text and a date string. getInstance creates one instance
 * on its first call, and that instance owns the helper that creates the table and rebuilds it
 * empty on upgrade. Before inserting, insertone reads the whole table through queryWb, first to
 * reject a text that is already stored and then to evict a row once 20 are held. queryWb and
 * convertToListWb turn rows into History objects, and deleteForId removes a single row by its id.
 */
package cn.daldevik.latte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.latte.entity.History;

import java.util.ArrayList;
import java.util.List;

public class SearchDB {
	/**数据库相关变量*/
	public static final String DATABASE_NAME = "search.db";
	public static final int DATABASE_VERSION = 2;
	/**
	 * Set once by getInstance; later calls reuse it and ignore the Context they pass.
	 */
	private static SearchDB instance;
	private DatabaseHelper databaseHelper;

	// 仅仅的使用getInstance,如果不存在则创建instance
	public synchronized static SearchDB getInstance(Context context) {
		if (instance == null) {
			instance = new SearchDB(context);
		}
		return instance;
	}

	// 创建数据库
	private SearchDB(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/* 删除数据库数据 */
	public void deleteData() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.delete("searchhis_table", null, null);
		db.close();
	}

	/* 插入一条数据 */
	public boolean insertone(History sh) {
		boolean b = false;
		if(null!=sh){
			{
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				if(queryWb().size()>0){
					// Each queryWb call reads the full table again. Nothing is written inside this
					// loop, so every pass compares against the same rows.
					for (int i = 0; i < queryWb().size(); i++) {
						// A search text that is already stored makes insertone return false
						// without writing, so repeating a search adds no row and leaves the stored
						// date unchanged.
						if(queryWb().get(i).getNr().equals(sh.getNr())){
							return b;
						}
					}
				}
				// At most 20 entries: a new search takes the place of the oldest (lowest id).
				if(queryWb().size()>=20){
					// Example: with 20 rows held, the first row returned by queryWb is deleted and
					// the insert brings the count back to 20. With 19 rows, nothing is deleted and
					// the count grows to 20.
					deleteForId(queryWb().get(0).getId());
				}
				SQLiteDatabase db2 = databaseHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("search_nr", sh.getNr());
				values.put("search_date", sh.getDate());
				long rowid = db2.insert("searchhis_table", null, values);
				db.close();
				db2.close();
				// A positive row id means the insert succeeded, because insert returns -1 on
				// failure and AUTOINCREMENT ids start at 1.
				if (rowid > 0) {
					b = true;
				}
			}
		}
		return b;
	}

	/*向数据库加入数组的值*/
	public void insertAll(List<History> hd) {
		// Each element goes through the duplicate check and the 20-row limit, and refused or
		// failed elements are skipped silently.
		for (History h : hd) {
			insertone(h);
		}
	}

	/* 删除一条数据,删除条件是id,这是唯一的 */
	public boolean deleteForId(String id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// search_id is the primary key, so at most one row is removed, and true means exactly one
		// was removed.
		int delete = db.delete("searchhis_table", "search_id =? ", new String[]{ String.valueOf(id) });
		db.close();
		return delete > 0;
	}

	public ArrayList<History> queryWb() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("searchhis_table",null,null,null,null,null,null);
		ArrayList<History> data = convertToListWb(cursor);
		cursor.close();
		db.close();
		// An empty table yields null from convertToListWb, so an empty list is returned in its
		// place.
		if (data == null) {
			return new ArrayList<History>();
		} else return data;
	}
	private ArrayList<History> convertToListWb(Cursor cursor) {
		ArrayList<History> mList = null;
		if (cursor.moveToFirst()) {
			mList = new ArrayList<History>();
			do {
				History perConnect = new History();
				perConnect.setId(cursor.getString(cursor.getColumnIndex("search_id")));
				perConnect.setNr(cursor.getString(cursor.getColumnIndex("search_nr")));
				perConnect.setDate(cursor.getString(cursor.getColumnIndex("search_date")));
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
			db.execSQL("CREATE TABLE searchhis_table (search_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "search_nr TEXT,search_date TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS searchhis_table");
			// An upgrade drops the whole history and recreates an empty table.
			onCreate(db);
		}
	}
}
