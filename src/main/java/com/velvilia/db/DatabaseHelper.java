/*
 * Owns the xsm.db schema for the table classes in this package through SQLiteOpenHelper. On first
 * creation onCreate asks each table class to create its table; when the stored version is lower
 * than DATABASE_VERSION, onUpgrade drops tables and then recreates them, so the data in those
 * tables is discarded. Each table class exposes static CreateTable and dropTable methods that take
 * the open database for this purpose.
 */
package com.velvilia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "xsm.db";
	/**
	 * Raising this number makes the platform run onUpgrade the next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 10;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库第一次被创建时onCreate()会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		TrolleyDb.createTable(db);
		ConfsDb.CreateTable(db);
		Brand_name.CreateTable(db);
		Brd_type.CreateTable(db);
		Cgt_type.CreateTable(db);
		CigarDb.CreateTable(db);
		MarketInfo.CreateTable(db);
		Order.CreateTable(db);
		Sale_ploy.CreateTable(db);
		FavoritesDb.CreateTable(db);
		HistoryListDb.CreateTable(db);
		HistoryDetailDb.CreateTable(db);
		SystemSetDb.CreateTable(db);
		NoticeListDb.CreateTable(db);
		NoticeContentDb.CreateTable(db);
	}

	/**
	 * doc:当数据库更新时，调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops run before creates so each CREATE TABLE IF NOT EXISTS builds the current column
		// layout instead of keeping the old table.
		TrolleyDb.dropTable(db);
		ConfsDb.dropTable(db);
		Brand_name.dropTable(db);
		Brd_type.dropTable(db);
		Cgt_type.dropTable(db);
		CigarDb.dropTable(db);
		MarketInfo.dropTable(db);
		Order.dropTable(db);
		Sale_ploy.dropTable(db);
		FavoritesDb.dropTable(db);
		HistoryDetailDb.dropTable(db);
		HistoryListDb.dropTable(db);
		NoticeListDb.dropTable(db);
		NoticeContentDb.dropTable(db);
		
		TrolleyDb.createTable(db);
		ConfsDb.CreateTable(db);
		Brand_name.CreateTable(db);
		Brd_type.CreateTable(db);
		Cgt_type.CreateTable(db);
		CigarDb.CreateTable(db);
		MarketInfo.CreateTable(db);
		Order.CreateTable(db);
		Sale_ploy.CreateTable(db);
		FavoritesDb.CreateTable(db);
		HistoryListDb.CreateTable(db);
		HistoryDetailDb.CreateTable(db);
		NoticeListDb.CreateTable(db);
		NoticeContentDb.CreateTable(db);
	}

}
