/*
 * Keeps the country master table. insertCountryMaster writes a whole list in one transaction and
 * deleteCountryMaster empties the table. The getters read the row count, the ordered names, a full
 * row or a single column. The table has no key, so a reload without deleteCountryMaster first
 * duplicates rows, and lookups return the first match. Each method puts its handles in the shared
 * db and cursor fields and releases them through closeAll in a finally block; read failures are
 * rethrown and write failures return false.
 */
package com.galdador.my.acc.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdador.my.acc.CountryInfo;

import java.util.ArrayList;
import java.util.HashMap;

/*****************************************************************
Class Name       :  CountryDetails
Description      :  Country master: one row per country as CountryService loads it.
					UrlList holds "Key~url||Key~url".
******************************************************************/
public class CountryDetails extends DataBaseHandler
{
	/**
	 * Every column is TEXT and there is no primary key or unique constraint, so nothing stops the
	 * same country from being stored twice.
	 */
	public static String CreateTableStatement = "CREATE TABLE CountryDetails(IDResourceGroup TEXT,DatabaseId TEXT,DatabaseName TEXT,CountryId TEXT,CountryName TEXT,LanguageId TEXT,LanguageName TEXT,PhonePrefix TEXT,PhoneNumbers TEXT,UrlList TEXT,CustomerRequestDB TEXT,FetchGSNWarranty TEXT,CalcStdWarranty TEXT)";
	public static String DropTableStatement = "DROP TABLE IF EXISTS CountryDetails";
	/**
	 * These fields are shared by all methods. Each call puts its handle here and closeAll closes
	 * and clears it, so a value means something only during that one call.
	 */
	SQLiteDatabase db = null;
	Cursor cursor;

	public CountryDetails(Context ctx)
	{
		 super(ctx);
	}

	public boolean insertCountryMaster(ArrayList<HashMap<String,String>> countrylist)
	{
		boolean Result=false;
		try
		{
			db = this.getWritableDatabase();
			db.beginTransaction();
			try
			{
				// An empty list commits an empty transaction and still returns true. A key missing
				// from a map stores NULL in that column.
				for (HashMap<String,String> oCountry : countrylist)
				{
					ContentValues values = new ContentValues();
					values.put("IDResourceGroup",oCountry.get("IDResourceGroup"));
					values.put("DatabaseId",oCountry.get("DatabaseId"));
					values.put("DatabaseName",oCountry.get("DatabaseName"));
					values.put("CountryId",oCountry.get("CountryId"));
					values.put("CountryName",oCountry.get("CountryName"));
					values.put("LanguageId",oCountry.get("LanguageId"));
					values.put("LanguageName",oCountry.get("LanguageName"));
					values.put("PhonePrefix",oCountry.get("PhonePrefix"));
					values.put("PhoneNumbers",oCountry.get("PhoneNumbers"));
					values.put("UrlList",oCountry.get("UrlList"));
					values.put("CustomerRequestDB",oCountry.get("CustomerRequestDB"));
					values.put("FetchGSNWarranty",oCountry.get("FetchGSNWarranty"));
					values.put("CalcStdWarranty",oCountry.get("CalcStdWarranty"));
					// insertOrThrow makes any failing row throw, which skips
					// setTransactionSuccessful. endTransaction then rolls back every row of the
					// batch and the method returns false.
					db.insertOrThrow("CountryDetails", null, values);
				}
				db.setTransactionSuccessful();
				Result = true;
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			closeAll();
		}
		return Result;
	}

	public boolean deleteCountryMaster()
	{
		boolean Result=false;
		try
		{
			db = this.getWritableDatabase();
			// A null where clause removes all rows. The row count that delete returns is ignored,
			// so an already empty table also gives true.
			db.delete("CountryDetails", null, null);
			Result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			closeAll();
		}
		return Result;
	}

	public int getCountryDetailscount() throws Exception
	{
		int count=0;
		try
		{
			 String countQuery = "SELECT COUNT(*) FROM CountryDetails";
		     db = this.getReadableDatabase();
		     cursor = db.rawQuery(countQuery, null);
		     if(cursor.moveToFirst())
		     {
		    	 count = cursor.getInt(0);
		     }
		     cursor.close();
		}
		catch(Exception ex)
		{
			// The exception is rethrown after the finally block has run closeAll, so the caller
			// sees the failure and no handle is left open.
			throw ex;
		}
		finally
		{
			closeAll();
		}
		return count;
	}

	/**
	 * Country names in the order they were loaded.
	 */
	public ArrayList<String> GetCountryNames() throws Exception
	{
		ArrayList<String> oNames=new ArrayList<String>();
		try
		{
			 // SQLite assigns rowids in increasing order as rows are inserted into this keyless
			 // table, so the list follows the insert order of the last load.
			 String selectQuery = "SELECT CountryName FROM CountryDetails ORDER BY rowid";
		     db = this.getReadableDatabase();
		     cursor = db.rawQuery(selectQuery, null);
		     while(cursor.moveToNext())
		     {
		    	 oNames.add(cursor.getString(0));
		     }
		     cursor.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			closeAll();
		}
		return oNames;
	}

	/**
	 * The row for this country name, or an empty CountryInfo when the name is null or has no row.
	 */
	public CountryInfo getCountryDetails(String countryname) throws Exception
	{
		CountryInfo oInfo=new CountryInfo();
		if(countryname==null)
		{
			return oInfo;
		}
		try
		{
			 // UrlList is not selected, so the CountryInfo returned here has no urls; getUrl reads
			 // them. The column indexes 0 to 11 below follow this select list, and PhoneNumbers
			 // goes into PhoneNumber.
			 String selectQuery = "SELECT IDResourceGroup,DatabaseId,DatabaseName,CountryId,CountryName,LanguageId,LanguageName,PhonePrefix,PhoneNumbers,CustomerRequestDB,FetchGSNWarranty,CalcStdWarranty FROM CountryDetails WHERE CountryName=?";
		     db = this.getReadableDatabase();
		     cursor = db.rawQuery(selectQuery, new String[] { countryname });
		     if(cursor.moveToFirst())
		     {
		    	 oInfo.IDResourceGroup = cursor.getString(0);
		    	 oInfo.DatabaseId = cursor.getString(1);
		    	 oInfo.DatabaseName = cursor.getString(2);
		    	 oInfo.CountryId = cursor.getString(3);
		    	 oInfo.CountryName = cursor.getString(4);
		    	 oInfo.LanguageId = cursor.getString(5);
		    	 oInfo.LanguageName = cursor.getString(6);
		    	 oInfo.PhonePrefix = cursor.getString(7);
		    	 oInfo.PhoneNumber = cursor.getString(8);
		    	 oInfo.CustomerRequestDB = cursor.getString(9);
		    	 oInfo.FetchGSNWarranty = cursor.getString(10);
		    	 oInfo.CalcStdWarranty = cursor.getString(11);
		     }
		     cursor.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			closeAll();
		}
		return oInfo;
	}

	/**
	 * The url stored under key in the country's UrlList ("Key~url||Key~url"), or "" when there is
	 * none.
	 */
	public String getUrl(String countryname, String key) throws Exception
	{
		String UrlList = getColumn("UrlList", "CountryName", countryname);
		if(UrlList!=null)
		{
			// Entries are split on the literal "||" and each entry on its first "~". With
			// "Faq~u1||Help~u2" and key "help", the trimmed key of the second entry matches
			// case-insensitively, so "u2" is returned. An entry with no "~", or with nothing
			// before it, is skipped.
			for(String oEntry : UrlList.split("\\|\\|"))
			{
				int sep = oEntry.indexOf("~");
				if(sep>0 && oEntry.substring(0, sep).trim().equalsIgnoreCase(key))
				{
					return oEntry.substring(sep+1).trim();
				}
			}
		}
		return "";
	}

	/**
	 * The country's call centre number, or "" when there is none.
	 */
	public String getCallcenterNumber(String countryname) throws Exception
	{
		String Number = getColumn("PhoneNumbers", "CountryName", countryname);
		// A stored text "null" is treated the same as a missing value.
		if(Number==null || Number.equalsIgnoreCase("null"))
		{
			return "";
		}
		return Number.trim();
	}

	/**
	 * The country name for a country id, or "" when there is none.
	 */
	public String GetDefaultCountry(String countryid) throws Exception
	{
		String Name = getColumn("CountryName", "CountryId", countryid);
		if(Name==null)
		{
			return "";
		}
		return Name;
	}

	/** One column of the first row whose keycolumn equals value; null when there is no row. */
	private String getColumn(String column, String keycolumn, String value) throws Exception
	{
		String Result=null;
		try
		{
			 // Column names are joined into the SQL text and only value is bound as a parameter,
			 // so callers pass fixed column names, as the three getters above do.
			 String selectQuery = "SELECT " + column + " FROM CountryDetails WHERE " + keycolumn + "=?";
		     db = this.getReadableDatabase();
		     cursor = db.rawQuery(selectQuery, new String[] { value });
		     if(cursor.moveToFirst())
		     {
		    	 Result = cursor.getString(0);
		     }
		     cursor.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			closeAll();
		}
		return Result;
	}

	/**
	 * isOpen and isClosed are checked first, so a handle the method has already closed, such as
	 * the cursor after cursor.close, is only cleared.
	 */
	private void closeAll()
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
}
