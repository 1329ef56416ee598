/*
 * Stores the favorites list (code, name, price and retail price) in the favorites table, with
 * BaseDb supplying connections and row operations for the table name passed to its constructor.
 * insterFavorites replaces the whole list, and favoritesIsExist checks membership by code and
 * name.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class FavoritesDb extends BaseDb {
	private final static String TAG = "fFavorites";
	public final static String tabName = "favorites";
	
	public FavoritesDb(Context context) {
		super(context,tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists favorites (";
			sql += "cgt_code TEXT,";
			sql += "cgt_name TEXT,";
			sql += "price TEXT,";
			sql += "rtl_price TEXT";
			sql += ")";
			// Creation errors are swallowed so the other tables in DatabaseHelper.onCreate are
			// still created.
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

	/**
	 * 收藏列表
	 */
	public void insterFavorites(List<ContentValues> lv) {
		// Clearing first makes the stored list match lv instead of growing with duplicates.
		super.DeleteAllData();
		super.SaveContentValue(lv, tabName);
	}

	public boolean favoritesIsExist(String cgt_code, String cgt_name) {
		// True when at least one row has both the given code and name; the two values are passed
		// as selection arguments.
		return !searchRow(null, "cgt_code = ? and cgt_name = ?", new String[] { cgt_code, cgt_name }, null, null, null, null).isEmpty();
	}
}
