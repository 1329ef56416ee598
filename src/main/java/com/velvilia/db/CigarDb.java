/*
 * Stores the cigarette catalogue in the cigar table and serves the catalogue queries. It supports
 * replacing the whole table, updating qty_lmt for one code, and searching by a raw where clause,
 * optionally with a row cap or a column list. TrolleyDb also reads this table by its tabName.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * 卷烟列表
 */
public class CigarDb extends BaseDb {
	private final static String TAG = "CigarDb";
	public final static String tabName = "cigar";

	public CigarDb(Context context) {
		super(context, tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists cigar (";
			sql += "cgt_name TEXT,";
			sql += "cgt_code TEXT,";
			sql += "promote TEXT,";
			sql += "qty_lmt TEXT,";
			// price is the only REAL column, so comparisons and sorts on it are numeric; the TEXT
			// columns compare as strings, where "10" sorts before "9".
			sql += "price REAL,";
			sql += "rtl_price TEXT,";
			sql += "um_sale_name TEXT,";
			sql += "category TEXT,";
			sql += "is_multi TEXT,";
			sql += "is_co_multi TEXT,";
			sql += "is_co_lmt TEXT,";
			sql += "short_code TEXT,";
			sql += "cgt_type_name TEXT,";
			sql += "mfr_name TEXT,";
			sql += "brd_type_name TEXT,";
			sql += "name TEXT,";
			sql += "com_cgt_is_advise TEXT,";
			sql += "inprovince TEXT";
			sql += ")";
			db.execSQL(sql);
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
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
			Log.v(TAG, e.getMessage());
		}
	}

	/**
	 * doc:替换全部卷烟
	 */
	public void insterCigarDb(List<ContentValues> lv) {
		super.DeleteAllData();
		super.SaveContentValue(lv, tabName);
	}

	/**
	 * doc:更新单品可用量
	 */
	public void UpdateLMT(String cgt_code, String qty_lmt) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			// Values are bound rather than spliced into the SQL; a cgt_code with no row changes
			// nothing and reports no error.
			db.execSQL("update " + tabName + " set qty_lmt = ? where cgt_code = ?", new Object[] { qty_lmt, cgt_code });
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		} finally {
			db.close();
		}
	}

	public List<Map<String, Object>> searchRow(String where) {
		return searchRow(tabName, null, where, null, null, null, null, null);
	}

	public List<Map<String, Object>> searchRow(String where, int top) {
		// top becomes the LIMIT text, so top 5 returns at most five rows.
		return searchRow(tabName, null, where, null, null, null, null, String.valueOf(top));
	}

	public List<Map<String, Object>> searchRow(String[] columns) {
		return searchRow(tabName, columns, null, null, null, null, null, null);
	}

	/**
	 * doc:超市默认列表，只含当前可订购的卷烟（qty_lmt 不为 0）
	 */
	public List<Map<String, Object>> searchRow_filter(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		// A NULL qty_lmt makes this test NULL, so such rows are left out as well.
		String where = "qty_lmt != 0";
		if (selection != null) {
			where = "(" + selection + ") and " + where;
		}
		return searchRow(tabName, columns, where, selectionArgs, groupBy, having, orderBy, limit);
	}
}
