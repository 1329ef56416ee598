/*
 * Handles the same remembered login as ConfsDb, without the mobile column, on the confs1 table in
 * a separate yyy.db file. The constructor opens that database into a static field and creates the
 * table, and every later method reuses that one connection until close is called. Because db and
 * context are static, constructing another instance replaces the shared connection for all
 * instances.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ConfsDb1 {
	private final static String TABLENAME = "confs1";
	private final static String TAG = "ConfsDb";
	public static Context context;
	public static SQLiteDatabase db;
   
	public final static String LOGINSUC = "登录成功";
	public final static String LOINGERR = "登录失败";
	public final static String LOGINWRONGPWD = "用户名或密码错误";

	public ConfsDb1(Context _context) {
		context = _context;
		// Opens or creates yyy.db in app-private storage; the connection stays open for the later
		// calls.
		db = context.openOrCreateDatabase("yyy.db", Context.MODE_PRIVATE, null);
		CreateTable();
		Log.v(TAG, "db path="+db.getPath());
	}

	public void CreateTable() {
		try {
			db.execSQL("CREATE TABLE if not exists confs1 (isrem INTEGER,uid TEXT ,pwd TEXT);");
			Log.v(TAG, "confs1 ok");
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
	}
   
	public boolean save(String uname) {
		String sql = "";
		boolean ok = true;
		try {
			sql = "insert into conf values(null,?)";
			db.execSQL(sql, new Object[] { uname });
			Log.v(TAG, "insert Table confs1 ok");
		} catch (Exception e) {
			Log.v(TAG, "insert Table conf err ,sql: " + sql);
			ok = false;
		}
		return ok;
	}
      
	public String[] isRemeber() {
		// Returns {isrem, uid, pwd} from the first row, or three empty strings when the table is
		// empty.
		Cursor cur = db.query(TABLENAME, new String[] {   "isrem", "uid","pwd" }, null, null, null, null,null);
		String isrem = "";
		String uid = "";
		String pwd = "";
		cur.moveToFirst();
		if( cur.isAfterLast()) {
		   
		} else{
		   isrem = cur.getString(0);
		   uid = cur.getString(1);
		   pwd = cur.getString(2);
		}
		cur.close();
		return new String[] { isrem, uid,pwd};
	}
  
	public String checkLogin(String uid, String pwd) {
		String selection = "  uid=? and pwd=?";
		String[] selectionArgs = new String[] { String.valueOf(uid), String.valueOf(pwd) };
		// Any exception leaves LOINGERR as the result; otherwise a match count above zero gives
		// LOGINSUC and zero gives LOGINWRONGPWD.
		String s = LOINGERR;
		try {
			Cursor cur = db.query(TABLENAME, new String[] {   "isrem", "uid","pwd" }, selection, selectionArgs, null, null,null);
			int cnt = cur.getCount();
			cur.close();
			if (cnt > 0) {
				s = LOGINSUC;
			} else {
				s = LOGINWRONGPWD;
			}
		} catch (Exception e) {
    
		}
		return s;
	}
        
	public void savePwd(String uid, String pwd) {
		  ContentValues cv = new ContentValues();
		  cv.put("uid", uid);
		  cv.put("pwd", pwd);
		  // isrem is always stored as "1" here, and the delete before the insert keeps a single
		  // row.
		  cv.put("isrem", "1");
		  db.delete(TABLENAME, null, null); // 删除所有数据
		  db.insert(TABLENAME, null, cv);
	}
     
	/**
	 * After this, the static db must be reopened by constructing a new instance before any other
	 * method is called.
	 */
	public void close() {
		db.close();
	}
}
