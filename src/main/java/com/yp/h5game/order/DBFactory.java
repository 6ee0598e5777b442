/*
 * Creates and versions the SQLite database file that stores payment orders, with one order table
 * built on first create. When the installed schema version is older than the one passed to the
 * helper, the order table is dropped and rebuilt, so saved rows are lost.
 */
package com.yp.h5game.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBFactory extends SQLiteOpenHelper {

	String strSQLText;
	private static final String dbname = "YPSDKDB.db";
	/**
	 * Raising this above the installed value makes onUpgrade run on the next open.
	 */
	private static final int version = 102;

	public DBFactory(Context context) {
		super(context, dbname, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		GenerateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tab_order");
		GenerateTable(db);
	}
	
	private void GenerateTable(SQLiteDatabase db)
	{
		generateOrderTable(db);
	}

	private void generateOrderTable(SQLiteDatabase db) {
		// 订单表
		db.execSQL("create table IF NOT EXISTS tab_order("
				+ "nId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid varchar(64)," + "order_id varchar(64) UNIQUE,"//订单ID
				+ "productname varchar(64)," + "productid varchar(64),"
				+ "producttype varchar(64)," + "paytype varchar(10),"
				+ "money float," + "status integer," + "createtime integer,"
				+ "retry integer)");
	}

}
