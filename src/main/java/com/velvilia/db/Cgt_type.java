/*
 * Holds the category names for the search screen's category spinner, one cgt_type_name per row.
 * insterCgt replaces the whole table; the static helpers take a database the caller has already
 * opened.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class Cgt_type extends BaseDb {
	public final static String tabName = "cgt_type";

	public Cgt_type(Context context) {
		super(context, tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			// Errors are ignored here, so a failed create shows only when the table is first used.
			db.execSQL("CREATE TABLE if not exists cgt_type (cgt_type_name TEXT)");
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
			Log.v("Cgt_type", e.getMessage());
		}
	}

	public void insterCgt(List<ContentValues> lv) {
		// The delete and the insert are separate calls, so a failed insert leaves the table empty.
		super.DeleteAllData();
		super.SaveContentValue(lv, tabName);
	}
}
