/*
 * Stores a single user profile as one row of the Profile table, written with ID '1'. The write
 * method builds ContentValues from a map with fixed key names, then updates that row or inserts it
 * depending on whether the table has any row. The read methods query one column or the whole row
 * and map the results back to names. Those read methods share the db and cursor fields: each opens
 * a readable database, reads, and closes in finally, so one instance should not run two reads at
 * the same time.
 */
package com.galdador.my.acc.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/*****************************************************************
Class Name       :  Profile
Description      :  Profile Details
******************************************************************/

public class Profile extends DataBaseHandler
{
	/**
	 * All columns are TEXT. getProfileDetails reads them by position, so this order must match its
	 * indexes: ID is 0, FirstName is 1, and so on up to NewsUpdate at 12.
	 */
	public static String CreateTableStatement = "CREATE TABLE Profile(ID TEXT,FirstName TEXT,LastName TEXT,CountryCode TEXT,MobileNumber TEXT,Email TEXT,Country TEXT,Language TEXT,Address TEXT,IdSite TEXT,City TEXT,Pincode TEXT,NewsUpdate TEXT)";
	public static String DropTableStatement = "DROP TABLE IF EXISTS Profile";
	/**
	 * Shared by the read methods, and reset to null in their finally blocks after closing.
	 */
	SQLiteDatabase db = null;
	Cursor cursor ;
	
	public Profile(Context ctx)
	{
		 super(ctx);
	}
	
	public boolean CheckProfileExist() throws  Exception
	{
		boolean Exists=false;
		try
		{
			 // Any row counts, whatever its ID, so the result is true whenever the table is not
			 // empty.
			 String countQuery = "SELECT  1 FROM Profile";
		     db = this.getReadableDatabase();
		     cursor = db.rawQuery(countQuery, null);
		     if(cursor.moveToFirst())
		     {
		    	 Exists=true;
		     }
		     cursor.close(); 
		}
		catch(Exception ex)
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
			if(cursor!=null)
			{
				if(!cursor.isClosed())
					cursor.close();
				cursor = null;
			}
		}
		return Exists;
	}
	
	public String GetCityName() throws  Exception
	{
		String City=null;
		try
		{
			 // Only the row with ID '1' is read. If there is no such row, null is returned.
			 String countQuery = "SELECT City FROM Profile WHERE ID='1'";
		     db = this.getReadableDatabase();
		     cursor = db.rawQuery(countQuery, null);
		     if(cursor.moveToFirst())
		     {
		    	 City = cursor.getString(0);
		     }
		     cursor.close(); 
		}
		catch(Exception ex)
		{
			throw	ex;
		}
		finally
		{
			if(db!=null)
			{
				if(db.isOpen())
					db.close();
				db = null;
			}
			if(cursor!=null)
			{
				if(!cursor.isClosed())
					cursor.close();
				cursor = null;
			}
		}
		return City;
	}
	
	public String GetCountryName() throws  Exception
	{
		String City=null;
		try
		{
			 // Reads the Country column despite the local variable name, and returns null when no
			 // row with ID '1' exists.
			 String countQuery = "SELECT Country FROM Profile WHERE ID='1'";
		     db = this.getReadableDatabase();
		     cursor = db.rawQuery(countQuery, null);
		     if(cursor.moveToFirst())
		     {
		    	 City = cursor.getString(0);
		     }
		     cursor.close(); 
		}
		catch(Exception ex)
		{
			throw	ex;
		}
		finally
		{
			if(db!=null)
			{
				if(db.isOpen())
					db.close();
				db = null;
			}
			if(cursor!=null)
			{
				if(!cursor.isClosed())
					cursor.close();
				cursor = null;
			}
		}
		return City;
	}
	
	public boolean insertProfileDetails(HashMap<String,String> prodet)
	{
		// Stays false unless the write finishes without an exception. Failures are logged, not
		// thrown, and keys missing from prodet are stored as NULL.
		boolean Result=false;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ID","1");
			values.put("FirstName",prodet.get("FirstName"));
			values.put("LastName",prodet.get("LastName"));
			values.put("CountryCode",prodet.get("CountryCode"));
			values.put("MobileNumber",prodet.get("MobileNumber"));
			values.put("Email",prodet.get("Email"));
			values.put("Country",prodet.get("Country"));
			values.put("Language",prodet.get("Language"));
			values.put("Address",prodet.get("Address"));
			values.put("IdSite",prodet.get("IdSite"));
			values.put("City",prodet.get("City"));
			values.put("Pincode",prodet.get("Pincode"));
			values.put("NewsUpdate",prodet.get("NewsUpdate"));
			
			// CheckProfileExist closes the database it opened, so a writable handle is fetched
			// again before writing.
			if (CheckProfileExist()) 
			{
				 db = this.getWritableDatabase();
				 // Overwrites the existing row in place, so repeated saves keep a single profile
				 // row.
				 db.update("Profile", values, "ID = ?", new String[] { "1" });
			}
			else
			{
				db = this.getWritableDatabase();
				db.insertOrThrow("Profile", null, values);
			}
			db.close();
			Result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return Result;
	}
	
	public boolean updateProfile(String IdSite)
	{
		boolean Result=false;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("IdSite",IdSite);
			db = this.getWritableDatabase();
			// There is no where clause, so IdSite is set on every row. With zero rows nothing
			// changes, but true is still returned.
			db.update("Profile", values, null, null);
			db.close();
			Result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return Result;
	}
	
	public HashMap<String,String> getProfileDetails() throws Exception
	{
		try
		{
			String selectQuery = "SELECT * FROM Profile";
		    db = this.getReadableDatabase();
		    cursor = db.rawQuery(selectQuery, null);
		    HashMap<String,String> oProfileDetails=new HashMap<String, String>();
		    // Each row writes the same keys, so with several rows the last one wins and with none
		    // the map is empty. ID at index 0 is never copied.
		    while (cursor.moveToNext()) 
		    {
		    	oProfileDetails.put("FirstName", cursor.getString(1));
		    	oProfileDetails.put("LastName", cursor.getString(2));
		    	oProfileDetails.put("CountryCode", cursor.getString(3));
		    	oProfileDetails.put("MobileNumber", cursor.getString(4));
		    	oProfileDetails.put("Email", cursor.getString(5));
		    	oProfileDetails.put("Country", cursor.getString(6));
		    	oProfileDetails.put("Language", cursor.getString(7));
		    	oProfileDetails.put("Address", cursor.getString(8));
		    	oProfileDetails.put("IdSite", cursor.getString(9));
		    	oProfileDetails.put("City", cursor.getString(10));
		    	oProfileDetails.put("Pincode", cursor.getString(11));
		    	oProfileDetails.put("NewsUpdate", cursor.getString(12));
		    	
		    } 
		  cursor.close();
		  db.close();
		  return oProfileDetails;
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
	
	public String getIdSite() throws Exception
	{
		String oIdSite="";
		try
		{
			String selectQuery = "SELECT IdSite FROM Profile";
		    db = this.getReadableDatabase();
		    cursor = db.rawQuery(selectQuery, null);
		    // With several rows the last IdSite read wins. With no rows the empty string set above
		    // is returned.
		    while (cursor.moveToNext()) 
		    {
		    	oIdSite=cursor.getString(0);
		    } 
		  cursor.close();
		  db.close();
		  return oIdSite;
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

	
}
