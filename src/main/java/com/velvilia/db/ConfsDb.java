/*
 * Keeps a single remembered login record (isrem, uid, pwd, mobile) in the confs table of the
 * database opened through DatabaseHelper. Each instance method opens its own writable connection
 * from the static context and closes it in a finally block, so no connection is held between
 * calls. The context is static and shared by all instances, so an instance must be constructed
 * before any instance method runs. savePwd and updatePwd replace the whole table with one row,
 * which isRemeber reads back and checkLogin matches against.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ConfsDb {
	private final static String TABLENAME = "confs";
	private final static String TAG = "ConfsDb";
	/**
	 * Set by the constructor and shared by every instance, so the most recently constructed
	 * instance decides which context all of them use.
	 */
	public static Context context;
     
	/**
	 * doc:登陆成功
	 */
	public static final String LOGINSUC = "登录成功";
	/**
	 * doc:登陆错误
	 */
	public final static String LOINGERR = "登录失败";
	/**
	 * doc:用户名或密码错误
	 */
	public final static String LOGINWRONGPWD = "用户名或密码错误";

	public ConfsDb(Context _context) {
		context = _context;
	}

	/**
	 * doc:创建表
	 */
	public static void CreateTable(SQLiteDatabase db) {
		// Called from DatabaseHelper.onCreate and onUpgrade; "if not exists" makes repeated calls
		// harmless, and a failure is only logged so the other tables are still created.
		try {
			db.execSQL("CREATE TABLE if not exists confs (isrem INTEGER,uid TEXT ,pwd TEXT,mobile TEXT);");
			Log.v(TAG, "confs ok");
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
	}
	/**
	 * doc:删除表
	 */
	public static void dropTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS  " + TABLENAME;
		// Errors are logged rather than thrown so onUpgrade can go on to drop and recreate the
		// remaining tables.
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		} 
	}
     
	/**
	 * doc:添加用户名
	 */
	public boolean save(String uname) {
		String sql = "";
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			sql = "insert into conf values(null,?)";
			db.execSQL(sql, new Object[] { uname });
			Log.v(TAG, "insert Table confs ok");
		} catch (Exception e) {
			Log.v(TAG, "insert Table conf err ,sql: " + sql);
			return false;
		}finally{
			if(db != null){
				db.close();
			}
		}
		return true;
	}
      
	/**
	 * doc:判断记住密码
	 */
	public String[] isRemeber() {
		String isrem = "";
		String uid = "";
		String pwd = "";
		String mobile = "";
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor cur = null;
		try {
			// Only the first row is read, which is the stored login because savePwd and updatePwd
			// keep one row. On an empty table or an error all four entries stay "", so callers
			// always get a four-element array. Example: after savePwd("a","p","1","m") this
			// returns {"1","a","p","m"}.
			cur = db.query(TABLENAME, new String[] {   "isrem", "uid","pwd","mobile" }, null, null, null, null,null);
			cur.moveToFirst();
			if(! cur.isAfterLast()) {
			    isrem = cur.getString(0);
			    uid = cur.getString(1);
			    pwd = cur.getString(2);
			    mobile = cur.getString(3);
			}
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return new String[] { isrem, uid,pwd,mobile};
	}
  
	/**
	 * doc:查询合法用户
	 */
	public String checkLogin(String uid, String pwd) {
		String selection = "  uid=? and pwd=?";
		// String.valueOf turns a null uid or pwd into the text "null", so selectionArgs never
		// holds a null.
		String[] selectionArgs = new String[] { String.valueOf(uid), String.valueOf(pwd) };
		// The result stays LOINGERR only when the query throws; a completed query gives LOGINSUC
		// if at least one row matches both uid and pwd, otherwise LOGINWRONGPWD.
		String s = LOINGERR;
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor cur = null;
		try {
			cur = db.query(TABLENAME, new String[] {   "isrem", "uid","pwd","mobile" }, selection, selectionArgs, null, null,null);
			int cnt = cur.getCount();
			cur.close();
			if (cnt > 0) {
				s = LOGINSUC;
			} else {
				s = LOGINWRONGPWD;
			}
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
			return s;
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return s;
	}
        
	/**
	 * doc:保存用户登陆信息
	 */
	public void savePwd(String uid, String pwd,String isrem,String mobile) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try{
			cv.put("uid", uid);
			cv.put("pwd", pwd);
			cv.put("isrem", isrem);
			cv.put("mobile", mobile);
			// Deleting every row before the insert keeps the table at exactly one remembered
			// login.
			db.delete(TABLENAME, null, null); // 删除所有数据
			db.insert(TABLENAME, null, cv);			
		}catch(Exception e){
			Log.v(TAG, e.getMessage());
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
     
	/**
	 * doc:更新用户登陆信息
	 */
	public void updatePwd(String uid, String pwd,String isrem,String mobile) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try{
			cv.put("uid", uid);
			cv.put("pwd", pwd);
			cv.put("isrem", isrem);
			cv.put("mobile", mobile);
			// Same delete-then-insert as savePwd, so a row is written even when none existed
			// before.
			db.delete(TABLENAME, null, null);  
			db.insert(TABLENAME, null, cv);			
		}catch(Exception e){
			Log.v(TAG, e.getMessage());
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
}
