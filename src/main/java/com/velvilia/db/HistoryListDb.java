/*
 * Holds the order-history list (order number, date, payment status, quantity and amount totals,
 * note, type) in historylist through BaseDb. insterHistoryList replaces all rows; LoadData reads
 * them into the data field newest date first, and the getters index into that snapshot. LoadData
 * must run before getCo_Num, getOrderDate or getSize, since data is null until then.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class HistoryListDb extends BaseDb {
	private final static String TAG = "historylist";
	public final static String tabName = "historylist";
	/**
	 * Rows from the last LoadData as maps of column name to value; inserting does not refresh it.
	 */
	public List data;

	public HistoryListDb(Context context) {
		super(context, tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists historylist (";
			sql += "co_num TEXT,";
			sql += "order_date TEXT,";
			sql += "pmt_status TEXT,";
			sql += "req_qty_sum TEXT,";
			sql += "vfy_qty_sum TEXT,";
			sql += "ord_amt_sum TEXT,";
			sql += "note TEXT,";
			sql += "type TEXT";
			sql += ")";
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
	 * 历史订单列表
	 */
	public void insterHistoryList(List<ContentValues> lv) {
		super.DeleteAllData();
		super.SaveContentValue(lv, tabName);
	}

	public void LoadData() {
		// order_date is a TEXT column, so the descending sort compares the dates as strings.
		data = searchRow(tabName, null, null, null, null, null, "order_date desc", null);
	}
	
	public String getCo_Num(int index) {
		// An empty list or an index at or past the size gives "" instead of throwing. Example:
		// with 3 rows, index 3 returns "".
		return data.size() == 0 ? "" : 
			   index >= data.size() ? "" :
			   ((Map)data.get(index)).get("co_num").toString();
	}
	
	public String getOrderDate(int index) {
		return data.size() == 0 ? "" : 
			   index >= data.size() ? "" :
			   ((Map)data.get(index)).get("order_date").toString();
	}
	
	public int getSize() {
		return data.size();
	}
}
