/*
 * Caches notice bodies keyed by nid in the NoticeContent table, using MAX_Content_Num as a size
 * threshold. instertContent replaces rows with matching nids and trims the oldest row before
 * saving through BaseDb. searchContent and insertContent open their own connection from
 * DatabaseHelper with the ctx field inherited from BaseDb and close it before returning.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class NoticeContentDb  extends BaseDb {
	private final static String TAG = "NoticeContent";
	public final static String tabName = "NoticeContent";
     public final int MAX_Content_Num = 40;  //最多保存数目
	public NoticeContentDb(Context context) {
		super(context,tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists NoticeContent (";
			sql += "nid TEXT,";
			sql += "title TEXT,";
			sql += "content TEXT";
			sql += ")";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * doc:删除表
	 */
	public static void dropTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS   "+tabName;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.v("TrolleyDb", e.getMessage());
		}
	}

	/**
	 * 保存公告内容
	 */
	public void instertContent(List<ContentValues> lv) {
        for(ContentValues cv: lv) {
        	// Removing any row with the same nid first keeps one copy per notice; single quotes
        	// are doubled so the value stays inside the SQL literal.
        	super.Delete("nid = '"+String.valueOf(cv.getAsString("nid")).replace("'", "''")+"'");
        }
        // At the threshold a single row is removed, the one with the lowest rowid, which is the
        // oldest insert. Example: with 40 rows stored, saving 3 new notices gives 39 + 3 = 42
        // rows.
        if(super.getTableSize() >=MAX_Content_Num) {
        	String where = " rowid in(select rowid from NoticeContent order by rowid limit 1)";
        	super.Delete(where);
        }
		super.SaveContentValue(lv, tabName);
	}
	
	
	/**
	 * 从数据库中说直找公告内容
	 * @param nid
	 * @return
	 */
	public String searchContent(String nid) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	   // nid is bound as an argument; the first matching row's content is returned, or "" when no
	   // row has that nid.
	   Cursor cursor = db.rawQuery("select content from NoticeContent where nid = ?" , new String[]{nid});
	   String res ="";
	   if(cursor.moveToNext()) {
		   res = cursor.getString(0);
	   }
	   cursor.close();
	   db.close();
	   return res;
	}
	
	/**
	 * 添加公告内容
	 * @param nid
	 * @param content
	 */
	public void insertContent (String nid, String content) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// This neither removes an earlier row with the same nid nor checks MAX_Content_Num, and
		// title is left null.
		db.execSQL("insert into NoticeContent(nid, content) values(?, ?)" , new Object[]{nid, content});
		db.close();
	}
}
