/*
 * Downloads the user's profile in the background, saves it to the local profile store, then opens
 * the profile screen. doInBackground reads the stored country and site id, builds the GET through
 * the static ServiceCredentials helpers, and copies the reply's JSON fields into a map under the
 * store's own keys before insertProfileDetails. onPostExecute dismisses the progress dialog and
 * starts ProfileActivity whether the fetch worked or not.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.ProfileActivity;
import com.galdador.my.acc.R;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.HashMap;

import org.json.JSONObject;

public class GetProfileService extends AsyncTask<Void, Void, Boolean>
{

	private ProgressDialog pDialog;
	Profile oProf;    
	private Context ctx;



	/**
	 * ctx must be an Activity, since onPostExecute casts it to one.
	 */
	public GetProfileService(Context ctx)
	{
		this.ctx = ctx;

	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		pDialog = new ProgressDialog(ctx);
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();	    	
	}

	@Override
	protected Boolean doInBackground(Void... arg0)
	{		
		try
		{			
			CountryDetails oCountry = new CountryDetails(ctx);

			oProf = new Profile(ctx);

			HashMap<String, String> oHashPro = oProf.getProfileDetails();			
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));			
			// The path ends with the site id and then the database name: site 17 and database X
			// give .../GetProfileDetails/17/X.
			ServiceCredentials.SetServiceRequest("https://care-portal.example/GlobalRepairDetailsAndroid/ACCService.svc/GetProfileDetails/" +  oProf.getIdSite()+"/"+ oCountryInfo.DatabaseName,
					"GET");
			ServiceCredentials.GetResponse("GetProfileDetailsResult", ctx);
			// responseString is read only after GetResponse runs for the GetProfileDetailsResult
			// key, so these two calls must stay in this order.
			JSONObject getprofilresp = new JSONObject(ServiceCredentials.responseString);

			String oIsNewsCheck = "";
			HashMap<String,String> oSave = new HashMap<String, String>();
			oSave.put("FirstName", getprofilresp.getString("FirstName"));
			oSave.put("LastName", getprofilresp.getString("LastName"));
			oSave.put("CountryCode", getprofilresp.getString("IDCountry"));
			oSave.put("MobileNumber", getprofilresp.getString("MobilePhone"));
			oSave.put("Email", getprofilresp.getString("EMail"));
			// Country is stored as the name GetDefaultCountry returns for the ID, while
			// CountryCode keeps the raw ID.
			oSave.put("Country", oCountry.GetDefaultCountry(getprofilresp.getString("IDCountry")));
			oSave.put("Language", getprofilresp.getString("IDLanguage"));
			oSave.put("Address", getprofilresp.getString("Address"));
			oSave.put("IdSite", getprofilresp.getString("IDSite"));
			oSave.put("City", getprofilresp.getString("City"));
			oSave.put("Pincode", getprofilresp.getString("PostalCode"));
			// Only the text true, in any case, gives Yes; any other value gives No.
			if(getprofilresp.getString("Authorizeacer").equalsIgnoreCase("true"))
				oIsNewsCheck = "Yes";
			else
				oIsNewsCheck = "No";
			oSave.put("NewsUpdate", oIsNewsCheck);			
			oProf.insertProfileDetails(oSave);
			return true;			
		}
		catch(Exception ex)
		{

			// Any failure, such as a missing JSON key making getString throw, leaves the profile
			// unsaved; onPostExecute does not look at this value.
			return false;
		}	
	}
	@Override
	protected void onPostExecute(Boolean value) 
	{
		pDialog.dismiss();
		try
		{
			Intent oint = new Intent(ctx,ProfileActivity.class);
			ctx.startActivity(oint);
			((Activity)ctx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);  

		}  	            
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
