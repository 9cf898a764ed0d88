/*
 * Keeps a list of registered units in the RegisterUnits table, one row per insert, with no key or
 * duplicate check. Rows are added with an IsCaseCreated flag chosen by the caller, listed in full,
 * filtered by that flag, and later marked 'Y' by Id. The read methods share the db and cursor
 * fields and close the database in finally.
 */
package com.galdador.my.acc.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*****************************************************************
Class Name       :  RegisterUnits
Description      :  Registered Units
******************************************************************/
public class RegisterUnits extends DataBaseHandler
{
	
	/**
	 * IsCaseCreated has no declared type. The code writes and compares it as text, and
	 * updateCaseCreated sets it to 'Y'.
	 */
	public static String CreateTableStatement = "CREATE TABLE RegisterUnits(Purpose TEXT,Id TEXT,PurchaseDate TEXT,IsCaseCreated)";
	public static String DropTableStatement = "DROP TABLE IF EXISTS RegisterUnits";
	SQLiteDatabase db = null;
	/**
	 * A new map is created for every row in getRegUnitsList, so list entries never share one map.
	 */
	private HashMap<String,String> oRegUnits; 
	Cursor cursor;
	public RegisterUnits(Context ctx) 
	{
		 super(ctx);
	}
	/**
	 * Logs and returns false on any failure. The same Id can be inserted more than once.
	 */
	public boolean insertProductRegister(String Purpose,String Id,String PurchaseDate,String IsCaseCreated)
	{
		boolean Result=false;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("Purpose",Purpose);
			values.put("Id",Id);
			values.put("PurchaseDate",PurchaseDate);
			values.put("IsCaseCreated",IsCaseCreated);
			db.insertOrThrow("RegisterUnits", null, values);
			db.close();
			Result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return Result;
	}
	
	public ArrayList<HashMap<String,String>> getRegUnitsList() throws Exception
	{
		try
		{
			String selectQuery = "SELECT * FROM RegisterUnits";
		    db = this.getReadableDatabase();
		    cursor = db.rawQuery(selectQuery, null);
		    ArrayList<HashMap<String,String>> oRegUnitslist=new ArrayList<HashMap<String, String>>();
		    while (cursor.moveToNext()) 
		    {
		    	oRegUnits=new HashMap<String, String>();
		    	// IsCaseCreated at index 3 is not copied into the map.
		    	oRegUnits.put("Purpose", cursor.getString(0));
		    	oRegUnits.put("Id", cursor.getString(1));
		    	oRegUnits.put("PurchaseDate", cursor.getString(2));
		    	
		    	oRegUnitslist.add(oRegUnits);
		    } 
		  cursor.close();
		  db.close();
		  return oRegUnitslist;
		}
		catch (Exception ex)
		{
			throw ex;		
		}
		finally
		{
			if(db!=null)
			{
				if(db.isOpen())
					db.close();
				db = null;
			}
		}
	}
	
	public List<String> getRegUnitsID(String status) throws Exception
	{
		try
		{
			String selectQuery = "SELECT Id FROM RegisterUnits WHERE IsCaseCreated=?";
		    db = this.getReadableDatabase();
		    // The status is bound as a parameter. String.valueOf turns a null status into the text
		    // 'null', which only matches rows that stored that text.
		    cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(status) });
		    List<String> oRegUnitslist=new ArrayList<String>();
		    while (cursor.moveToNext()) 
		    {
		    	oRegUnitslist.add(cursor.getString(0));
		    } 
		  cursor.close();
		  db.close();
		  return oRegUnitslist;
		}
		catch (Exception ex)
		{
			throw ex;		
		}
		finally
		{
			if(db!=null)
			{
				if(db.isOpen())
					db.close();
				db = null;
			}
		}
	}
	
	public void updateCaseCreated(String serialnumber)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("IsCaseCreated","Y");
			db = this.getWritableDatabase();
			// Marks every row with this Id. An Id with no row changes nothing and raises no error.
			db.update("RegisterUnits", values, "Id=?", new String[] { serialnumber });
			db.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
