/*
 * Stores notice headers per user in the NoticeListDb table through BaseDb. insterBrd removes rows
 * that share a notice_id and uid with an incoming entry and then saves the whole list, so notices
 * not in the list stay in place.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class NoticeListDb   extends BaseDb {
	private final static String TAG = "NoticeListDb";
	public final static String tabName = "NoticeListDb";

	public NoticeListDb(Context context) {
		super(context,tabName);
	}

	public static void CreateTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE if not exists NoticeListDb (";
			sql += "notice_id TEXT,";
			sql += "notice_title TEXT,";
			sql += "sendUserId TEXT,";
			sql += "notice_time TEXT,";
			sql += "uid TEXT";
			sql += ")";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * doc:删除表
	 */
	public static void dropTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS   " +tabName;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.v("TrolleyDb", e.getMessage());
		}
	}

	/**
	 * 更新公告列表
	 */
	public void insterBrd(List<ContentValues> lv) {
        for(ContentValues cv: lv) {
        	// The key is the pair of notice_id and uid, so one notice is kept once per user; a
        	// missing value becomes the text null through String.valueOf, and quotes are doubled.
        	super.Delete("notice_id='"+String.valueOf(cv.getAsString("notice_id")).replace("'", "''")+"' and uid = '"+String.valueOf(cv.getAsString("uid")).replace("'", "''")+"'");
        }
		super.SaveContentValue(lv, tabName);
	}
}
