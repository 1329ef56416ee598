/*
 * Base for the table classes: each subclass names one SQLite table and inherits save, delete,
 * count and query helpers. Every method opens the database through a new DatabaseHelper and closes
 * it before returning. Queries return lists of maps from column name to String, with SQL NULL read
 * as an empty string, and saves bind each value as its toString text.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据表的基类
 */
public class BaseDb {
	private static final String TAG = "BaseDb";
	protected Context ctx;
	protected String table;

	public BaseDb(Context ctx, String table) {
		this.ctx = ctx;
		this.table = table;
	}

	/**
	 * doc:保存数据
	 */
	public void SaveContentValue(List<ContentValues> lv, String tabName) {
		// All rows go in one transaction; if any insert throws, endTransaction runs without
		// setTransactionSuccessful and the whole batch rolls back.
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (ContentValues cv : lv) {
				// insert returns -1 rather than throwing on a constraint conflict, so that row is
				// skipped while the others still commit.
				db.insert(tabName, null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public void SaveList(List<Map<String, Object>> list) {
		List<ContentValues> lv = new ArrayList<ContentValues>();
		for (Map<String, Object> map : list) {
			lv.add(toContentValues(map));
		}
		SaveContentValue(lv, table);
	}

	/**
	 * doc:按名称/值保存
	 */
	public void SaveVal(Map<String, Object> map) {
		// Each entry becomes one row, so the table needs name and value columns. Example: {a=1,
		// b=null} saves the rows (a, "1") and (b, NULL).
		List<ContentValues> lv = new ArrayList<ContentValues>();
		Iterator<Map.Entry<String, Object>> ite = map.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, Object> e = ite.next();
			ContentValues cv = new ContentValues();
			cv.put("name", e.getKey());
			cv.put("value", e.getValue() == null ? null : e.getValue().toString());
			lv.add(cv);
		}
		SaveContentValue(lv, table);
	}

	protected static ContentValues toContentValues(Map<String, Object> map) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Values are bound as text, and column type affinity decides how SQLite stores them;
			// null stays SQL NULL.
			cv.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
		}
		return cv;
	}

	public void DeleteAllData() {
		// A null where clause deletes every row of the table.
		Delete(null);
	}

	public int Delete(String where, String... args) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			return db.delete(table, where, args);
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
			// A failure is reported as zero rows, the same result as a clause that matches
			// nothing.
			return 0;
		} finally {
			db.close();
		}
	}

	public int getTableSize() {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select count(*) from " + table, null);
			// count(*) always yields one row; the moveToFirst check only guards against an empty
			// cursor.
			return cur.moveToFirst() ? cur.getInt(0) : 0;
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.close();
		}
	}

	public List<Map<String, Object>> searchRow() {
		return searchRow(table, null, null, null, null, null, null, null);
	}

	public List<Map<String, Object>> searchRow(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return searchRow(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public List<Map<String, Object>> searchRow(String tabName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			// toList runs and closes the cursor before finally closes the database.
			return toList(db.query(tabName, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
		} finally {
			db.close();
		}
	}

	/**
	 * doc:多表查询，如 favorites t1,cigar t2
	 */
	public List<Map<String, Object>> searchBySql(String tables, String where) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			// Both strings are inserted into the SQL text as given, with no bound arguments, so
			// they must be complete SQL fragments.
			return toList(db.rawQuery("select * from " + tables + " where " + where, null));
		} finally {
			db.close();
		}
	}

	protected static List<Map<String, Object>> toList(Cursor cur) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			while (cur.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					// Every column is read as text. NULL becomes "" so callers can call toString
					// without a null check, but a NULL and a stored empty string then look the
					// same.
					String v = cur.getString(i);
					map.put(cur.getColumnName(i), v == null ? "" : v);
				}
				list.add(map);
			}
		} finally {
			cur.close();
		}
		return list;
	}
}
