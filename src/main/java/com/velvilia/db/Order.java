/*
 * Holds order lines (code, name, ordered and requested quantities, unit, price, amount, retail
 * price, order type) as TEXT columns. insterOrder clears the table behind this instance and then
 * saves the given list through BaseDb.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class Order extends BaseDb {
	private final static String TAG = "CigarDb";
	public final static String tabName = "t_shop_order";

	public Order(Context context) {
		super(context,tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists t_order (";
			sql += "cgt_code TEXT,";
			sql += "cgt_name TEXT,";
			sql += "ord_qty TEXT,";
			sql += "req_qty TEXT,";
			sql += "um_sale_name TEXT,";
			sql += "price TEXT,";
			sql += "ord_amt TEXT,";
			sql += "rtl_price TEXT,";
			sql += "ordertype TEXT";
			sql += ")";
			db.execSQL(sql);
		} catch (Exception e) {
			// Creation errors are logged so DatabaseHelper goes on with the other tables.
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
			Log.v("TrolleyDb", e.getMessage());
		}
	}

	/**
	 * 保存订单列表
	 */
	public void insterOrder(List<ContentValues> lv) {
		// Clearing first makes the stored order equal to lv rather than adding to earlier lines.
		super.DeleteAllData();
		super.SaveContentValue(lv, tabName);
	}
}
