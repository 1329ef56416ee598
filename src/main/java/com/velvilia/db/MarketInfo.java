/*
 * Defines the systemval table of name and value text pairs, created and dropped by DatabaseHelper,
 * with BaseDb supplying row access through the table name given to the constructor.
 */
package com.velvilia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 商场信息
 */
public class MarketInfo extends BaseDb {
	private final static String TAG = "systemval";
	private final static String tabName = "systemval";

	public MarketInfo(Context context) {
		super(context,tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists systemval (";
			sql += "name TEXT,";
			sql += "value TEXT";
			sql += ")";
			// Errors are ignored so schema creation for the later tables continues.
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * doc:删除表
	 */
	public static void dropTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS   " + tabName;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.v("TrolleyDb", e.getMessage());
		}
	}
}
