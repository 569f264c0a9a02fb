/*
 * Opens the local SQLite database and keeps its one table: rows of text id and name under an
 * auto-numbered _id key. Raising VERSION makes onUpgrade drop the table and build it again empty,
 * so its saved rows are lost. IF NOT EXISTS lets onUpgrade reuse onCreate after the drop.
 */
package com.tellanex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：保存 ChannelDaoInface 的缓存内容
 */
public class SQLHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "epz.db";
	public static final int VERSION = 1;
	public static final String TABLE_CHANNEL = "channel";
	public static final String ID = "id";
	public static final String NAME = "name";

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " TEXT, " + NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL);
		onCreate(db);
	}
}
