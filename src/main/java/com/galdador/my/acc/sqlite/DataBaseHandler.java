/*
 * Opens one SQLite database shared by every table helper that extends this class. On first
 * creation it runs each table's create statement, and on any version change it drops all three
 * tables and recreates them empty.
 */
package com.galdador.my.acc.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*****************************************************************
Class Name       :  DataBaseHandler
Description      :  Creates the database tables and recreates them on upgrade
******************************************************************/

public class DataBaseHandler extends SQLiteOpenHelper
{
	static String DBName = "ACCDB";
	/**
	 * Raising this number makes the framework call onUpgrade, which discards every stored row.
	 */
	static int DBVersion = 1;

	public DataBaseHandler(Context ctx)
	{
		 super(ctx, DBName, null, DBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(RegisterUnits.CreateTableStatement);
		db.execSQL(Profile.CreateTableStatement);
		db.execSQL(CountryDetails.CreateTableStatement);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL(RegisterUnits.DropTableStatement);
		db.execSQL(Profile.DropTableStatement);
		db.execSQL(CountryDetails.DropTableStatement);
		onCreate(db);
	}

}
