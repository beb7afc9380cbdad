/*
 * Opens the local LCLM SQLite database, creating a Codes table keyed by a code of up to 36
 * characters, with name and description columns.
 */
package com.Lorrovia.M3.CLM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CodesOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "LCLM";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "Codes";
	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (Code TEXT(36) PRIMARY KEY, Name TEXT(80), Descr TEXT(80));";

	/**
	 * Package-private, so only classes in this package can open the database.
	 */
	CodesOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);      
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
