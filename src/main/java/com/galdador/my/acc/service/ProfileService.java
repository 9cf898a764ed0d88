/*
 * Sends the stored profile to the customer-update web service and reacts to the reply.
 * doInBackground builds a JSON body with the profile under "Cust" plus the country database name
 * and posts it. It accepts only a reply containing both "~" and "Success", and takes the site id
 * from after the '~'. onPostExecute saves that id into the profile. Depending on the constructor
 * flags, it then starts MyProductsUpdateService or shows a "profile updated" alert. On failure it
 * shows the server reply or a default message.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.MainActivity;
import com.galdador.my.acc.R;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ProfileService extends AsyncTask<Void, Void, Boolean> {

	private Context ctx;
	private ProgressDialog pDialog;
	String idsite;
	/**
	 * True on the startup path, where success starts the product refresh instead of an alert.
	 */
	private boolean isfromsplashscreen=false;
	/**
	 * Used only off the startup path: true gives an alert whose click returns to the main screen.
	 */
	boolean enddialog;
	public ProfileService(Context ctx, boolean isfromsplashscreen,boolean enddialog) {
		this.ctx = ctx;
		this.isfromsplashscreen=isfromsplashscreen;
		this.enddialog=enddialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(ctx);
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			JSONStringer paramsString = null;
			CountryDetails oCountry = new CountryDetails(ctx);

			Profile oProf = new Profile(ctx);
			HashMap<String, String> oHashPro = oProf.getProfileDetails();
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));

			JSONObject jProfile = new JSONObject();
			try {
				// putOpt skips null values, so absent profile entries are left out of the body
				// rather than sent as null.
				jProfile.putOpt("IDSite", oHashPro.get("IdSite"));
				// Names and email are trimmed; a missing value here throws.
				jProfile.putOpt("FirstName", oHashPro.get("FirstName").trim());
				jProfile.putOpt("LastName", oHashPro.get("LastName").trim());
				jProfile.putOpt("Address", oHashPro.get("Address"));
				jProfile.putOpt("PostalCode", "");
				jProfile.putOpt("City", oHashPro.get("City"));
				jProfile.putOpt("Province", "");
				jProfile.putOpt("MobilePhone", oHashPro.get("MobileNumber"));
				jProfile.putOpt("EMail", oHashPro.get("Email").trim());
				jProfile.putOpt("IDCountry", oCountryInfo.CountryId);
				jProfile.putOpt("IDLanguage", oCountryInfo.LanguageId);
				// Replaces the empty PostalCode put above; a null pincode keeps the empty string,
				// since putOpt ignores nulls.
				jProfile.putOpt("PostalCode", oHashPro.get("Pincode"));
				// Any value other than "Yes", ignoring case, sends false.
				if(oHashPro.get("NewsUpdate").equalsIgnoreCase("Yes")) {
					
					jProfile.putOpt("Authorizeacer", true);	
					
				} else {
					jProfile.putOpt("Authorizeacer", false);	
				}
				// Body shape: {"Cust": {profile fields}, "Country": database name}.
				paramsString = new JSONStringer().object().key("Cust").value(jProfile).key("Country")
						.value(oCountryInfo.DatabaseName).endObject();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			StringEntity entity = new StringEntity(paramsString.toString(), "UTF-8");
			ServiceCredentials.SetServiceRequest("https://care.vendor.example/GlobalRepairDetailsAndroid/ACCService.svc/UpdateCustomerInfo/"
					+ oCountryInfo.DatabaseName, "POST");

			// The body goes onto the shared request after SetServiceRequest and before
			// GetResponse; the reply text is then read from responseString.
			ServiceCredentials.postrequest.setEntity(entity);
			ServiceCredentials.GetResponse("UpdateCustomerInfoResult",ctx);
			// Both markers are required. "Success~12345" passes and gives idsite "12345"; a reply
			// such as "Failed" returns false, and its text is shown later.
			if(!ServiceCredentials.responseString.contains("~") || !ServiceCredentials.responseString.contains("Success")) {
				return false;
			}
			// A successful response carries the site id after '~'
			String[] oRespose = ServiceCredentials.responseString.split("[~]");
			// "Success~" splits to one element, so index 1 throws and the call counts as failed.
			idsite = oRespose[1];
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean value) {
		pDialog.dismiss();
		if (value) {
			if (!idsite.isEmpty()) {
				
				Profile oProfile = new Profile(ctx);
				oProfile.updateProfile(idsite);
				
				if(isfromsplashscreen){
					
					MyProductsUpdateService oPro = new MyProductsUpdateService(ctx);
					// The refresh task opens the main screen itself when it finishes.
					oPro.execute();
					
				} else {
					
					
					if(enddialog){
						View.OnClickListener oClick=new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent oint = new Intent(ctx, MainActivity.class);
								// CLEAR_TOP brings back an existing main activity and removes the
								// activities above it, instead of stacking a new one.
								oint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								ctx.startActivity(oint);
								((Activity)ctx).overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
								
							}
							
						};
						
						EmmaAlert oAlert=new EmmaAlert((Activity)ctx,oClick);
						oAlert.Show(ctx.getResources().getString(R.string.Alert),
								ctx.getResources().getString(R.string.profupdated),true);
						
					} else {
						
						EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
						oAlert.Show(ctx.getResources().getString(R.string.Alert),
								ctx.getResources().getString(R.string.profupdated),false);
						
					}
					
				}
				
			}
		} else {
			
			EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
			// An empty reply falls back to the generic not-updated message; otherwise the server's
			// own text is shown.
			if(ServiceCredentials.responseString.isEmpty()) {
				oAlert.Show(ctx.getResources().getString(R.string.Alert),
						ctx.getResources().getString(R.string.profnotupdated),false);
			} else {
				oAlert.Show(ctx.getResources().getString(R.string.Alert),
						ServiceCredentials.responseString,false);
			}
			
		}

	}

}
