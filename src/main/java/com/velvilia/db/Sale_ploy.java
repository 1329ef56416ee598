/*
 * Keeps a table of five text columns and refills it from a list of ContentValues. The static
 * CreateTable and dropTable methods act on a SQLiteDatabase passed in by the caller, while
 * insterSale works through the BaseDb instance bound to this table name.
 */
package com.velvilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class Sale_ploy  extends BaseDb {
	public final static String tabName = "sale_ploy";
	private static final String TAG = "sale_ploy";
	
	public Sale_ploy(Context ctx) {
		super(ctx, tabName);
   	}
	
	 public static void CreateTable( SQLiteDatabase db){
		 	try{
		 		// The "if not exists" clause makes repeated creation harmless, and any exception
		 		// is caught without being logged.
		 		String sql ="CREATE TABLE if not exists " + tabName + " (";
		        sql+="unsale_cgt_code TEXT,";
		        sql+="sale_cgt_code TEXT,";
		        sql+="unsale_qty TEXT,"; 
		        sql+="sale_qty TEXT,"; 
		        sql+="rule_tip TEXT";
		        sql+=")";		    
		        db.execSQL(sql); 
		 	}
			catch(Exception e)
			{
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
	
	public  void insterSale( List<ContentValues> lv)
	{  
		// The deletion runs before the save, so the list replaces the rows already stored instead
		// of being added to them.
		super.DeleteAllData(); 
		super.SaveContentValue(lv,tabName) ; 
	}
}
