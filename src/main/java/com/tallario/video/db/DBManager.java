/*
 * Wraps one writable SQLite connection, opened through DBHelper in the constructor, and offers
 * click and search history operations on it. Each save first deletes any row with the same value,
 * then trims the table to its newest rows, then inserts, so a repeated entry moves to the top with
 * the highest _id. Reads order by _id descending to list the newest first. closeDB ends use of the
 * shared connection, so no other method should be called after it.
 */
package com.tallario.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class DBManager {

    /**
     * The single connection that every method uses; it is opened once by the constructor.
     */
    private SQLiteDatabase db;

    public DBManager(Context context) {
        try {
            DBHelper dbHelper = new DBHelper(context);
            LogCat.i("DBHelper", "==DBManager()===");
            // Opening the database is what makes DBHelper run onCreate or onUpgrade when needed.
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * @Description: 关闭DB
     * @info: 关闭DB
     */
    public void closeDB() {
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveClickHistory(String docid) {
        if (docid == null || StringUtil.isBlank(docid))
            return;
        // Removing the earlier row first makes a repeated docid come back with a new, highest _id
        // instead of appearing twice.
        db.delete(DBHelper.CLICK_HISTORY, "docid=?", new String[]{docid});
        // Keeps only the 99 highest _id rows, so after the insert below the table holds at most
        // 100; with 100 rows stored, the oldest is removed and one is added, leaving 100.
        db.execSQL("DELETE FROM click_history where _id NOT IN (SELECT _id from click_history ORDER BY _id DESC LIMIT 99)");
        try {
            ContentValues cv = new ContentValues();
            cv.put("docid", docid);
            db.insert(DBHelper.CLICK_HISTORY, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @Description: 保存搜索记录
     */
    public void saveSearch(String msg) {
        if (msg == null)
            return;
        // As with clicks, a repeated search term is removed so that the insert below moves it to
        // the newest position.
        db.delete(DBHelper.SEARCH_HISTORY, "msg=?", new String[]{msg});
        // Keeps the 49 newest rows, so with the insert the table never exceeds 50 search terms.
        db.execSQL("DELETE FROM search_history where _id NOT IN (SELECT _id from search_history ORDER BY _id DESC LIMIT 49)");
        try {
            ContentValues cv = new ContentValues();
            cv.put("msg", msg);
            // The time is stored as a string of epoch milliseconds.
            cv.put("ptime", System.currentTimeMillis() + "");
            db.insert(DBHelper.SEARCH_HISTORY, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @Description: 删除所有搜索记录
     * @info: 删除所有搜索记录
     */
    public void deleteAllSearch() {
        db.execSQL("delete from search_history");
    }

    /**
     * @Description: 获取搜索记录
     * @info: 获取全部搜索记录，按时间倒序
     */
    public List<String> getSearchList(int offset, int limit) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "select * from " + DBHelper.SEARCH_HISTORY + " order by " + "_id" + " desc ", null);
            while (cursor.moveToNext()) {
                // Only the msg column is returned; ptime is read by no method in this class.
                list.add(cursor.getString(cursor.getColumnIndex("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
