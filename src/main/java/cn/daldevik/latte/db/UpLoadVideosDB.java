/*
 * Caches metadata about uploaded videos in video_table of a local SQLite database, with twelve
 * text columns per video including video_id, created_by, created_date and upload_state.
 * getInstance creates one instance on its first call, and that instance owns the helper that
 * creates the table and rebuilds it empty on upgrade. Every public instance method except
 * insertAll is synchronized on the instance. Rows have no declared key, so insertone adds a row
 * even when its video_id is already stored. updateOne and deleteForId act on every row with a
 * given video_id, while getUploadVideosForId returns only the first. Reads go through
 * convertToListWb, which builds an UploadVideos with all twelve fields from each cursor row.
 */
package cn.daldevik.latte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.daldevik.latte.entity.UploadVideos;

import java.util.ArrayList;
import java.util.List;

public class UpLoadVideosDB {
    /**
     * 数据库相关变量
     */
    public static final String DATABASE_NAME = "videofile.db";
    public static final int DATABASE_VERSION = 2;
    /**
     * Set once by getInstance and reused afterwards; later Context arguments are ignored.
     */
    private static UpLoadVideosDB localDb;
    private DatabaseHelper databaseHelper;

    // 仅仅的使用getInstance,如果不存在则创建localDb
    public synchronized static UpLoadVideosDB getInstance(Context context) {
        if (localDb == null) {
            localDb = new UpLoadVideosDB(context);
        }
        return localDb;
    }

    // 创建数据库
    private UpLoadVideosDB(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /* 删除数据库数据 */
    public synchronized void deleteData() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("video_table", null, null);
        db.close();
    }

    /* 插入一条数据 */
    public synchronized boolean insertone(UploadVideos v) {
        boolean b = false;
        // A null argument writes nothing and returns false.
        if (v != null) {
            ContentValues values = new ContentValues();
            values.put("video_id", v.getVideoId());
            values.put("video_name", v.getVideoName());
            values.put("video_image_url", v.getVideoImageUrl());
            values.put("created_by", v.getCreatedBy());
            values.put("created_date", v.getCreatedDate());
            values.put("comments_count", v.getCommentsCount());
            values.put("uuid", v.getUuId());
            values.put("category", v.getCategory());
            values.put("relative_id", v.getRelativeID());
            values.put("client_file_name", v.getClientFileName());
            values.put("upload_state", v.getUploadState());
            values.put("file_size", v.getFileSize());
            // Because video_table has no primary key, inserting a video_id that is already present
            // adds a second row rather than replacing the first; updateOne changes a stored video
            // in place.
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            long rowid = db
                    .insert("video_table", null, values);
            db.close();
            if (rowid > 0) {
                b = true;
            }
        }
        return b;
    }

    /*修改更新这条数据*/
    public synchronized boolean updateOne(UploadVideos v) {
        // v must not be null, since its fields are read before anything else happens.
        boolean b = false;
        ContentValues values = new ContentValues();
        values.put("video_id", v.getVideoId());
        values.put("video_name", v.getVideoName());
        values.put("video_image_url", v.getVideoImageUrl());
        values.put("created_by", v.getCreatedBy());
        values.put("created_date", v.getCreatedDate());
        values.put("comments_count", v.getCommentsCount());
        values.put("uuid", v.getUuId());
        values.put("category", v.getCategory());
        values.put("relative_id", v.getRelativeID());
        values.put("client_file_name", v.getClientFileName());
        values.put("upload_state", v.getUploadState());
        values.put("file_size", v.getFileSize());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Matches on video_id alone and writes all twelve columns, so every row with that id
        // receives the same values. An id that is not stored returns false and inserts nothing.
        long update = db.update("video_table", values,
                "video_id =? ", new String[]{v.getVideoId()});
        db.close();
        if (update > 0) {
            b = true;
        }
        return b;
    }

    /* 向数据库加入数组的值 */
    public void insertAll(List<UploadVideos> hd) {
        // Not synchronized itself, so each insertone takes the lock separately and calls from
        // other threads can interleave with the list.
        for (UploadVideos h : hd) {
            insertone(h);
        }
    }

    /* 删除数据,删除条件是video_id */
    public synchronized boolean deleteForId(String id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Removes every row with this video_id and returns true when at least one row was removed.
        int delete = db.delete("video_table",
                "video_id =? ",
                new String[]{String.valueOf(id)});
        db.close();
        return delete > 0;
    }

    public synchronized UploadVideos getUploadVideosForId(String id) {
        String string = "select * from video_table where video_id =? ";
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(string, new String[]{id});
        ArrayList<UploadVideos> data = convertToListWb(cursor);
        cursor.close();
        db.close();
        // When no row matches, a new UploadVideos from its no-argument constructor is returned
        // instead of null. When several rows share the id, the first row in cursor order is
        // returned.
        if (data == null) {
            return new UploadVideos();
        } else
            return data.get(0);
    }

    public synchronized List<UploadVideos> getMyUploadVideosAndPage(
            String createdBy, int startResult, int maxResult) {
        // LIMIT ?,? takes the offset first and the count second: startResult 20 with maxResult 10
        // skips the 20 rows that sort first and returns at most the next 10. created_date is a
        // TEXT column, so rows are ordered by comparing the stored strings.
        String string = "select * from video_table where created_by =? "
                + " order by created_date desc limit ?,? ";
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(string, new String[]{createdBy,
                String.valueOf(startResult), String.valueOf(maxResult)});
        ArrayList<UploadVideos> data = convertToListWb(cursor);
        cursor.close();
        db.close();
        // A page past the last row comes back as an empty list, not null.
        if (data == null) {
            return new ArrayList<UploadVideos>();
        } else
            return data;

    }

    public synchronized ArrayList<UploadVideos> queryWb(String createdBy) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Returns all videos of one creator in the order SQLite returns them, without the date
        // ordering or paging of getMyUploadVideosAndPage.
        Cursor cursor = db.query("video_table", null,
                "created_by =? ",
                new String[]{createdBy}, null, null, null);
        ArrayList<UploadVideos> data = convertToListWb(cursor);
        cursor.close();
        db.close();
        if (data == null) {
            return new ArrayList<UploadVideos>();
        } else
            return data;
    }

    private ArrayList<UploadVideos> convertToListWb(Cursor cursor) {
        ArrayList<UploadVideos> mList = null;
        if (cursor.moveToFirst()) {
            mList = new ArrayList<UploadVideos>();
            do {
                UploadVideos perConnect = new UploadVideos();
                // Every column is read as a string by its name, so the mapping works for both
                // select * queries and query() calls with a null column list.
                perConnect.setVideoId(cursor.getString(cursor
                        .getColumnIndex("video_id")));
                perConnect.setVideoName(cursor.getString(cursor
                        .getColumnIndex("video_name")));
                perConnect.setVideoImageUrl(cursor.getString(cursor
                        .getColumnIndex("video_image_url")));
                perConnect.setCreatedBy(cursor.getString(cursor
                        .getColumnIndex("created_by")));
                perConnect.setCreatedDate(cursor.getString(cursor
                        .getColumnIndex("created_date")));
                perConnect.setCommentsCount(cursor.getString(cursor
                        .getColumnIndex("comments_count")));
                perConnect.setUuId(cursor.getString(cursor
                        .getColumnIndex("uuid")));
                perConnect.setCategory(cursor.getString(cursor
                        .getColumnIndex("category")));
                perConnect.setRelativeID(cursor.getString(cursor
                        .getColumnIndex("relative_id")));
                perConnect.setClientFileName(cursor.getString(cursor
                        .getColumnIndex("client_file_name")));
                perConnect.setUploadState(cursor.getString(cursor
                        .getColumnIndex("upload_state")));
                perConnect.setFileSize(cursor.getString(cursor
                        .getColumnIndex("file_size")));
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
            // All twelve columns are TEXT, so values such as comments_count and file_size are
            // stored, compared and sorted as strings.
            db.execSQL("CREATE TABLE video_table (video_id TEXT,"
                    + "video_name TEXT,video_image_url TEXT,"
                    + "created_by TEXT,created_date TEXT,"
                    + "comments_count TEXT,uuid TEXT,"
                    + "category TEXT,relative_id TEXT,"
                    + "client_file_name TEXT,upload_state TEXT,"
                    + "file_size TEXT );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every cached video and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS video_table");
            onCreate(db);
        }
    }
}
