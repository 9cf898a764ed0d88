/*
 * Fetches the current alert text for this user in the background and hands it to
 * MainActivity.SetAlerts on the UI thread. The request path carries the stored site id, email,
 * mobile number and the country's database name.
 */
package com.galdador.my.acc.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.MainActivity;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.HashMap;

public class LatestUpdateService extends AsyncTask<Void, Void, Boolean>
{

	/**
	 * Stays null if the request fails, and is then passed to SetAlerts as null.
	 */
	String oResponse = null;
	private ProgressDialog pDialog;
	private Context ctx;


	public LatestUpdateService(Context ctx)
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
			Profile oProf = new Profile(ctx);
			HashMap<String,String> oHashPro = oProf.getProfileDetails();

			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country")); 

			ServiceCredentials.SetServiceRequest("https://care-portal.example/GlobalRepairDetailsAndroid/ACCService.svc/GetEmmaAlert/" + 
					oProf.getIdSite()+ "/" + oHashPro.get("Email") + "/" + 
					Uri.encode(oHashPro.get("MobileNumber")) + "/" + oCountryInfo.DatabaseName,
					"GET");
			ServiceCredentials.GetResponse("GetEmmaAlertResult", ctx);


			oResponse = ServiceCredentials.responseString;		

		}

		catch(Exception ex)
		{
			ex.printStackTrace();

		}
		// The Boolean result is unused; onPostExecute reads oResponse instead.
		return null;	
	}

	@Override
	protected void onPostExecute(Boolean value) 
	{
		pDialog.dismiss();
		try
		{
			MainActivity.SetAlerts(oResponse);
		}
		catch(Exception e)
		{

		}


	}

}
