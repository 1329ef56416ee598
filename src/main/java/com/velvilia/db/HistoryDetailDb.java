/*
 * Stores order-history line items, each tied to an order by co_num, in the historydetail table
 * through BaseDb. Unlike the other lists here, insterHistoryDetail deletes nothing, so details for
 * many orders accumulate side by side. isHave lets a caller check whether an order's lines are
 * already stored.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class HistoryDetailDb extends BaseDb {
	private final static String TAG = "historydetail";
	public final static String tabName = "historydetail";

	public HistoryDetailDb(Context context) {
		super(context, tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists historydetail (";
			sql += "co_num TEXT,";
			
			sql += "order_cgt_code TEXT,";
			sql += "order_cgt_name TEXT,";
			sql += "order_req_qty TEXT,";
			sql += "order_vfy_qty TEXT,";
			sql += "order_um_sale_name TEXT,";
			sql += "order_price TEXT,";
			sql += "order_ord_amt TEXT,";
			sql += "order_rtl_price TEXT";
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
	 * 历史订单明细
	 */
	public void insterHistoryDetail(List<ContentValues> lv) {
		// No delete runs here, so rows are only ever added by this method.
		super.SaveContentValue(lv, tabName);
	}

	public boolean isHave(String co_num) {
		boolean ishave = false;
		// 单引号转义，防止拼接的条件被篡改
		List<Map<String, Object>> map = searchBySql(tabName, " co_num = '"
				+ String.valueOf(co_num).replace("'", "''") + "'");
		// Any returned row means the order is present, and an empty list gives false. Example:
		// co_num A'1 is queried as co_num = 'A''1'.
		if (map.size() == 0) {

		} else {
			ishave = true;
		}
		return ishave;
	}
}
