/*
 * Tracks the files belonging to video uploads in videofile_table of a local SQLite database. Each
 * row holds an auto-numbered file_id, the owning video_id, a file name and an upload state.
 * getInstance creates one instance on its first call, and that instance owns the helper that
 * creates the table and rebuilds it empty on upgrade. Every public instance method except
 * insertAll is synchronized on that instance, so calls from different threads run one at a time;
 * each one opens the database, runs one statement and closes it. queryWbForId lists one video's
 * files whose upload_state is 0, and updateOne and the delete methods find rows by file_id or
 * file_name.
 */
package cn.daldevik.latte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.latte.entity.UploadVideoFiles;

import java.util.ArrayList;
import java.util.List;

public class UpLoadVideoFilesDB {
    /**
     * 数据库相关变量
     */
    public static final String DATABASE_NAME = "UploadVideoFiles.db";
    public static final int DATABASE_VERSION = 2;
    /**
     * Set once by getInstance and reused afterwards, so the Context from the first call is the one
     * the helper keeps.
     */
    private static UpLoadVideoFilesDB localDb;
    private DatabaseHelper databaseHelper;

    // 仅仅的使用getInstance,如果不存在则创建localDb
    public synchronized static UpLoadVideoFilesDB getInstance(Context context) {
        if (localDb == null) {
            localDb = new UpLoadVideoFilesDB(context);
        }
        return localDb;
    }

    // 创建数据库
    private UpLoadVideoFilesDB(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /* 删除数据库数据 */
    public synchronized void deleteData() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("videofile_table", null, null);
        db.close();
    }

    /* 插入一条数据 */
    public synchronized boolean insertone(UploadVideoFiles v) {
        boolean b = false;
        // A null argument writes nothing and returns false.
        if (v != null) {
            // file_id is left out here so that SQLite assigns the next id; any file id set on v is
            // ignored on insert.
            ContentValues values = new ContentValues();
            values.put("video_id", v.getVideoId());
            values.put("file_name", v.getFileName());
            values.put("upload_state", v.getUploadState());
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            long rowid = db.insert("videofile_table",
                    null, values);
            db.close();
            if (rowid > 0) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Overwrites the row of this video whose file_id is v's with the fields of v. v must not be
     * null. Returns false when no row matched.
     */
    public synchronized boolean updateOne(UploadVideoFiles v, String videoId) {
        boolean b = false;
        ContentValues values = new ContentValues();
        values.put("file_id", v.getFileId());
        values.put("video_id", v.getVideoId());
        values.put("file_name", v.getFileName());
        values.put("upload_state", v.getUploadState());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long update = db.update("videofile_table",
                values, "video_id=? and file_id=?", new String[]{videoId, String.valueOf(v.getFileId())});
        db.close();
        if (update > 0) {
            b = true;
        }
        return b;
    }

    /* 向数据库加入数组的值 */
    public void insertAll(List<UploadVideoFiles> hd) {
        // This method is not synchronized itself, so each insertone takes the lock separately and
        // another thread's call can run between two inserts of the list.
        for (UploadVideoFiles h : hd) {
            insertone(h);
        }
    }

    /* 删除一条数据,删除条件是file_id,这是唯一的 */
    public synchronized boolean deleteForId(String id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // file_id is the primary key, so at most one row is deleted.
        int delete = db.delete("videofile_table",
                "file_id =? ", new String[]{String.valueOf(id)});
        db.close();
        return delete > 0;
    }

    public synchronized boolean deleteForName(String Name) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // file_name has no unique constraint, so every row with this name is deleted across all
        // videos; the method returns true if at least one row was removed.
        int delete = db.delete("videofile_table",
                "file_name =? ", new String[]{String.valueOf(Name)});
        db.close();
        return delete > 0;
    }

    public synchronized ArrayList<UploadVideoFiles> queryWbForId(String videoId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Only this video's rows still at upload_state 0 are returned. Because the column has
        // INTEGER affinity, a state inserted as the text "0" is stored as the integer 0 and still
        // matches.
        Cursor cursor = db.query("videofile_table",null,
                "video_id = ? and upload_state = 0 ",
                new String[]{videoId},null,null,null);
        ArrayList<UploadVideoFiles> data = convertToListWb(cursor);
        cursor.close();
        db.close();
        // With no matching rows, an empty list is returned instead of convertToListWb's null.
        if (data == null) {
            return new ArrayList<UploadVideoFiles>();
        } else
            return data;
    }

    public synchronized ArrayList<UploadVideoFiles> queryWb() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("videofile_table",null,
                null,null,null,null,null);
        ArrayList<UploadVideoFiles> data = convertToListWb(cursor);
        cursor.close();
        db.close();
        // An empty table likewise gives an empty list, never null.
        if (data == null) {
            return new ArrayList<UploadVideoFiles>();
        } else
            return data;
    }

    private ArrayList<UploadVideoFiles> convertToListWb(Cursor cursor) {
        ArrayList<UploadVideoFiles> mList = null;
        if (cursor.moveToFirst()) {
            mList = new ArrayList<UploadVideoFiles>();
            do {
                UploadVideoFiles perConnect = new UploadVideoFiles();
                // file_id is read as an int, while video_id and upload_state are read as strings
                // even though their columns are declared INTEGER.
                perConnect.setFileId(cursor.getInt(cursor
                        .getColumnIndex("file_id")));
                perConnect.setVideoId(cursor.getString(cursor
                        .getColumnIndex("video_id")));
                perConnect.setFileName(cursor.getString(cursor
                        .getColumnIndex("file_name")));
                perConnect.setUploadState(cursor.getString(cursor
                        .getColumnIndex("upload_state")));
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
            db.execSQL("CREATE TABLE videofile_table (file_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "video_id INTEGER,file_name TEXT,upload_state INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops every tracked file row and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS videofile_table");
            onCreate(db);
        }
    }
}
