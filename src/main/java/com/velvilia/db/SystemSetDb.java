/*
 * Stores string settings as configkey/configval rows in a single table. The table is seeded with
 * two defaults as soon as it is created. getValue looks a setting up, and it returns an empty
 * string when nothing is found. SaveValueOrUpdate uses that empty-string result to choose between
 * inserting a new row and updating an existing one.
 */
package com.velvilia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class SystemSetDb  extends BaseDb {
	public final static String tabName = "SystemSetDb";
	private static final String TAG = "SystemSetDb";
	
	public SystemSetDb(Context ctx) {
		super(ctx, tabName);
   	}
	
	 public static void CreateTable( SQLiteDatabase db){
		 	try{
		 		String sql ="CREATE TABLE if not exists " + tabName + " (";
		        sql+="configkey TEXT,";
		        sql+="configval TEXT"; 
		        sql+=")";		    
		        db.execSQL(sql);
	    		// The defaults are written on the same database handle right after the CREATE
	    		// statement, inside the same try block.
	    		setValue("isshowimage","true",db);
	    		setValue("imageversion","1",db);
		 	}
			catch(Exception e)
			{
				Log.v( "SystemSetDb" , e.getMessage()) ;
			}
	 }
	 
	  public static void dropTable(SQLiteDatabase db){
		 	String sql="DROP TABLE IF EXISTS   " + tabName;
			 try {
				 db.execSQL(sql);
			} catch (Exception e) {
				Log.v( "TrolleyDb" , e.getMessage()) ; 
			}
	 }
	  
	 public String getValue(String key){
		  // quotes in the key are doubled so it stays a single SQL literal
		  String sql = " configkey = '"+ String.valueOf(key).replace("'", "''") + "'";  
		  List<Map<String, Object>> list = this.searchBySql(tabName,sql);
		  // The loop returns on its first pass, so only the first matching row counts; an empty
		  // result falls through to "".
		  for(int i=0;i<list.size();i++){
			  return list.get(i).get("configval").toString();
		  }
		  return "";
	 }
	 
	 private static void setValue(String key,String value , SQLiteDatabase db){
		  String sql = "insert into " + tabName + "(configkey,configval)values('"+ key + "','"  + value + "')";  
			 db.execSQL(sql);
	 }
	 
	 public void UpdateValue(String key,String value){
		  String sql = "update " + tabName + " set configval = ? where configkey = ?"; 
		  // Each call opens its own helper and writable database, and the finally block closes it
		  // even when the statement fails.
		  DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
	      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		  try { 
				 db.execSQL(sql, new Object[]{String.valueOf(value), String.valueOf(key)});
			} catch (Exception e) {
				Log.v( "TrolleyDb" , e.getMessage()) ; 
			}finally{
				db.close();
			}
	 }
	 
public void SaveValueOrUpdate(String key,String value){  
	 	String del_sql = "delete from " + tabName + " where configkey = ?";
		// An empty result covers both a missing key and a stored empty value. For example, a key
		// saved with "" takes this branch, so its old row is deleted before the insert and only
		// one row remains. A key that already holds "true" goes to UpdateValue instead.
		if (this.getValue(key).equals("") ){
			String sql = "insert into " + tabName + "(configkey,configval)values(?,?)"; 
		     DatabaseHelper mOpenHelper = new DatabaseHelper(ctx);
		     SQLiteDatabase db = mOpenHelper.getWritableDatabase();		
	 			try { 
	 				db.execSQL(del_sql, new Object[]{String.valueOf(key)});
	 				db.execSQL(sql, new Object[]{String.valueOf(key), String.valueOf(value)});
				} catch (Exception e) {
					Log.v( "TrolleyDb" , e.getMessage()) ; 
				}finally{
					db.close();
				} 

		} else{
			this.UpdateValue(key, value);
		} 

	 }
    
}
