/*
 * Defines the local SQLite schema of four tables, for viewing history, liked items, clicked
 * document ids and search terms, and creates them the first time the database file is opened. When
 * the version number rises, the tables are dropped and rebuilt through the same creation path, so
 * the create statements and DATABASE_VERSION are the only places a schema change goes. Table-name
 * constants are public so that DBManager can name tables without repeating the strings.
 */
package com.tallario.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallario.video.utils.LogCat;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "com.tallario.video.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold a file with a
	 * lower version, which here rebuilds every table.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String TABLE_HISTORY = "history";
	public static final String LIKE_HISTORY = "like_history";
	public static final String CLICK_HISTORY = "click_history";
	public static final String SEARCH_HISTORY = "search_history";

	private static final String CREATE_HISTORY = "create table history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, ptime VARCHAR, author VARCHAR, docid VARCHAR, "
			+ "type VARCHAR, imgurl VARCHAR, headimgurl VARCHAR, url VARCHAR, favored VARCHAR, followed VARCHAR)";
	/**
	 * like_history has the same text columns as history plus an integer webviewtype.
	 */
	private static final String CREATE_LIKE_HISTORY = "create table like_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "ptime VARCHAR, docid VARCHAR,  imgurl VARCHAR, headimgurl VARCHAR, title VARCHAR, author VARCHAR, type VARCHAR, url VARCHAR, favored VARCHAR, followed VARCHAR," +
					"webviewtype INTEGER)";
	/**
	 * Holds only document ids; DBManager keeps it to the most recent entries.
	 */
	private static final String CREATE_CLICK_HISTORY = "create table click_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, docid VARCHAR)";
	private static final String CREATE_SEARCH_HISTORY = "create table search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg VARCHAR, ptime VARCHAR)";


	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		LogCat.i("DBHelper", "===DBHelper onCreate");
		// The four create statements run in the transaction SQLiteOpenHelper opens around
		// onCreate, so if one fails none of the tables is kept.
		sqLiteDatabase.execSQL(CREATE_HISTORY);
		sqLiteDatabase.execSQL(CREATE_LIKE_HISTORY);
		sqLiteDatabase.execSQL(CREATE_CLICK_HISTORY);
		sqLiteDatabase.execSQL(CREATE_SEARCH_HISTORY);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogCat.i("DBHelper", "DBHelper onUpgrade");
		// Every existing row is lost here. All four tables are recreated empty by onCreate.
		if (newVersion > oldVersion) {
			// Dropping with if exists lets the upgrade run even when an older file lacks one of
			// the tables.
			db.execSQL("drop table if exists history");
			db.execSQL("drop table if exists like_history");
			db.execSQL("drop table if exists search_history");
			db.execSQL("drop table if exists click_history");
			onCreate(db);
		}
	}
}
