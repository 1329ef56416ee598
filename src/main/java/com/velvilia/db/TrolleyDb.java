/*
 * Keeps the shopping trolley in t_shop_order and reads the cigar catalogue for the facts the
 * trolley rules need. Row writes go through update, which first tries an UPDATE matched on
 * cgt_code and user_id and, when asked, falls back to an INSERT. Reads come back as TrolleyObj or
 * CgtInfoObj built by text(), so their getters never return null. The substitute query combines
 * both tables to offer catalogue items of the same category that no user has in the trolley.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class TrolleyDb extends BaseDb {
	private final static String TAG = "TrolleyDb";
	public final static String tabName = "t_shop_order";

	public TrolleyDb(Context context) {
		super(context, tabName);
	}

	public static void createTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists t_shop_order (";
			// auto_id is the only key; the schema does not make user_id plus cgt_code unique, so
			// one row per pair holds only while writes go through update.
			sql += "auto_id INTEGER PRIMARY KEY AUTOINCREMENT,";
			sql += "user_id TEXT,";
			sql += "cgt_code TEXT,";
			sql += "cgt_short_code TEXT,";
			sql += "cgt_name TEXT,";
			sql += "cgt_num TEXT,";
			sql += "cgt_price TEXT,";
			sql += "cgt_retail TEXT,";
			sql += "cgt_demand TEXT,";
			sql += "cgt_sale TEXT,";
			sql += "cgt_pic TEXT,";
			sql += "qty_lmt TEXT";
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
	 * doc:同一用户已有该卷烟时更新，否则添加
	 */
	public boolean addRow(Map<String, Object> map) {
		return addOrUpdateRow(map);
	}

	public boolean addOrUpdateRow(Map<String, Object> map) {
		ContentValues cv = toContentValues(map);
		// The map must hold cgt_code and user_id, which serve as the match and are written back
		// unchanged. If either is missing, the null bind argument throws and update reports false.
		return update(cv, cv.getAsString("cgt_code"), cv.getAsString("user_id"), true);
	}

	public boolean updateCgt_numByCode(String cgt_code, String cgt_num, String cgt_demand, String user_id) {
		ContentValues cv = new ContentValues();
		cv.put("cgt_num", cgt_num);
		cv.put("cgt_demand", cgt_demand);
		// Passing false means a code not yet in this user's trolley is not added, and false is
		// returned.
		return update(cv, cgt_code, user_id, false);
	}

	private boolean update(ContentValues cv, String cgt_code, String user_id, boolean orInsert) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			// Example: adding code A for user U when a row (U, A) exists overwrites that row's
			// columns and returns true; with no such row and orInsert true, a new row is inserted
			// instead.
			if (db.update(tabName, cv, "cgt_code = ? and user_id = ?", new String[] { cgt_code, user_id }) > 0) {
				return true;
			}
			// insert returns -1 on failure, which becomes false.
			return orInsert && db.insert(tabName, null, cv) != -1;
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * doc:以这些记录替换购物车，已有卷烟保留其 auto_id
	 */
	public void insterTrolley(List<ContentValues> lv) {
		// Existing ids are keyed as user_id + "/" + cgt_code; for example, user U and code C give
		// the key "U/C".
		Map<String, String> ids = new HashMap<String, String>();
		for (TrolleyObj o : searchRow(null, null, null, null, null, null)) {
			ids.put(o.getUser_id() + "/" + o.getCgt_code(), o.getAuto_id());
		}
		for (ContentValues cv : lv) {
			String id = ids.get(cv.getAsString("user_id") + "/" + cv.getAsString("cgt_code"));
			if (id != null) {
				// An explicit value for an INTEGER PRIMARY KEY is stored as given, so the insert
				// below reuses the old id.
				cv.put("auto_id", id);
			}
		}
		// The old ids were read before this delete; the delete and the insert are separate steps,
		// so a failed insert leaves the trolley empty.
		super.DeleteAllData();
		super.SaveContentValue(lv, tabName);
	}

	public void clearTrolleyByUser(String user_id) {
		Delete("user_id = ?", user_id);
	}

	public boolean delByAutoId(String auto_id) {
		return Delete("auto_id = ?", auto_id) > 0;
	}

	public String getCgtCodeByAutoID(String auto_id) {
		List<TrolleyObj> list = searchRow("auto_id = ?", new String[] { auto_id }, null, null, null, null);
		// An unknown auto_id gives "" rather than null.
		return list.isEmpty() ? "" : list.get(0).getCgt_code();
	}

	public TrolleyObj getTrolleyObjectByCode(String cgt_code) {
		// Matches on the code alone across all users and returns the first row found, or null.
		List<TrolleyObj> list = searchRow("cgt_code = ?", new String[] { cgt_code }, null, null, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public String getSaleNameByCgtcode(String cgt_code) {
		// An unknown code gives "", through the empty map that cigarRow returns.
		return text(cigarRow(cgt_code), "um_sale_name");
	}

	public CgtInfoObj getCgtInfoByCode(String cgt_code) {
		return new CgtInfoObj(cigarRow(cgt_code));
	}

	private Map<String, Object> cigarRow(String cgt_code) {
		// The limit "1" keeps only the first catalogue row for the code; none gives an empty map.
		List<Map<String, Object>> list = searchRow(CigarDb.tabName, null, "cgt_code = ?", new String[] { cgt_code }, null, null, null, "1");
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	public List<TrolleyObj> searchRow(String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return toObjList(searchRow(tabName, null, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	/**
	 * doc:替代烟：同品类、非本烟、不在购物车中、qty_lmt 不为 0，最多 n 条
	 */
	public List<Map<String, Object>> getDT(String cgt_code, String n) {
		return instead(null, cgt_code, n);
	}

	public List<TrolleyObj> getInsteadByType(String cgt_code, String n) {
		// The aliases rename catalogue columns to trolley column names so TrolleyObj picks them
		// up; its auto_id, user_id, cgt_num, cgt_demand and cgt_sale stay empty.
		String[] clo = { "cgt_code", "short_code as cgt_short_code", "cgt_name", "price as cgt_price", "rtl_price as cgt_retail" };
		return toObjList(instead(clo, cgt_code, n));
	}

	private List<Map<String, Object>> instead(String[] columns, String cgt_code, String n) {
		// The code is bound twice, once for the category subquery and once to exclude the item
		// itself. An unknown code makes the subquery NULL, so nothing matches. The trolley
		// subquery covers every user, and n is the LIMIT text, with null meaning no limit.
		String where = "category = (select category from " + CigarDb.tabName + " where cgt_code = ?)"
				+ " and cgt_code != ? and cgt_code not in (select cgt_code from " + tabName + ") and qty_lmt != 0";
		return searchRow(CigarDb.tabName, columns, where, new String[] { cgt_code, cgt_code }, null, null, null, n);
	}

	private static List<TrolleyObj> toObjList(List<Map<String, Object>> rows) {
		List<TrolleyObj> list = new ArrayList<TrolleyObj>();
		for (Map<String, Object> m : rows) {
			list.add(new TrolleyObj(m));
		}
		return list;
	}

	private static String text(Map<String, Object> m, String key) {
		Object v = m.get(key);
		// A missing key reads as "", matching how toList treats NULL.
		return v == null ? "" : v.toString();
	}

	/**
	 * 购物车中的一条记录
	 */
	public static class TrolleyObj {
		private String auto_id;
		private String user_id;
		private String cgt_code;
		private String cgt_short_code;
		private String cgt_name;
		private String cgt_num;
		private String cgt_price;
		private String cgt_retail;
		private String cgt_demand;
		private String cgt_sale;

		/**
		 * Every field is text taken from a query row, and empty when the column was absent or
		 * NULL.
		 */
		TrolleyObj(Map<String, Object> m) {
			auto_id = text(m, "auto_id");
			user_id = text(m, "user_id");
			cgt_code = text(m, "cgt_code");
			cgt_short_code = text(m, "cgt_short_code");
			cgt_name = text(m, "cgt_name");
			cgt_num = text(m, "cgt_num");
			cgt_price = text(m, "cgt_price");
			cgt_retail = text(m, "cgt_retail");
			cgt_demand = text(m, "cgt_demand");
			cgt_sale = text(m, "cgt_sale");
		}

		public String getAuto_id() {
			return auto_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getCgt_code() {
			return cgt_code;
		}

		public String getCgt_short_code() {
			return cgt_short_code;
		}

		public String getCgt_name() {
			return cgt_name;
		}

		public String getCgt_num() {
			return cgt_num;
		}

		public String getCgt_price() {
			return cgt_price;
		}

		public String getCgt_retail() {
			return cgt_retail;
		}

		public String getCgt_demand() {
			return cgt_demand;
		}

		public String getCgt_sale() {
			return cgt_sale;
		}
	}

	/**
	 * 购物车规则用到的卷烟信息，编码未知时各字段为空串
	 */
	public static class CgtInfoObj {
		private String cgt_name;
		private String short_code;
		private String price;
		private String rtl_price;
		private String qty_lmt;
		private String is_multi;
		private String is_co_multi;
		private String is_co_lmt;
		private String inprovince;

		/**
		 * Every value stays as text, so callers parse price, qty_lmt and the is_ flags themselves.
		 */
		CgtInfoObj(Map<String, Object> m) {
			cgt_name = text(m, "cgt_name");
			short_code = text(m, "short_code");
			price = text(m, "price");
			rtl_price = text(m, "rtl_price");
			qty_lmt = text(m, "qty_lmt");
			is_multi = text(m, "is_multi");
			is_co_multi = text(m, "is_co_multi");
			is_co_lmt = text(m, "is_co_lmt");
			inprovince = text(m, "inprovince");
		}

		public String getCgt_name() {
			return cgt_name;
		}

		public String getShort_code() {
			return short_code;
		}

		public String getPrice() {
			return price;
		}

		public String getRtl_price() {
			return rtl_price;
		}

		public String getQty_lmt() {
			return qty_lmt;
		}

		public String getIs_multi() {
			return is_multi;
		}

		public String getIs_co_multi() {
			return is_co_multi;
		}

		public String getIs_co_lmt() {
			return is_co_lmt;
		}

		public String getInprovince() {
			return inprovince;
		}
	}
}
