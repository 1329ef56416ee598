/*
 * Holds the brand names for the search screen's brand spinner, one cgt_brand_name per row.
 * insterBrand replaces the whole table; the static helpers work on a database the caller has
 * already opened.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class Brand_name extends BaseDb {
	public final static String tabName = "brand_name";

	public Brand_name(Context context) {
		super(context, tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			// Errors are ignored here, so a failed create shows only when the table is first used.
			db.execSQL("CREATE TABLE if not exists brand_name (cgt_brand_name TEXT)");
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
			Log.v("Brand_name", e.getMessage());
		}
	}

	public void insterBrand(List<ContentValues> lv) {
		// The delete and the insert are separate calls, so a failed insert leaves the table empty.
		super.DeleteAllData();
		super.SaveContentValue(lv, tabName);
	}
}
