/*
 * Registers a product for the current user. execute() takes the serial number and the purchase
 * date, which are posted with the stored profile and the country database name to the
 * register-product service. A reply starting with "Success" shows a success alert whose click
 * opens the product list. Any other reply, or the exception message, becomes an alert, with known
 * server messages replaced by friendlier wording. oResult carries that message from the worker
 * thread to onPostExecute.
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
import com.galdador.my.acc.MyProductsActivity;
import com.galdador.my.acc.R;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegisterUnitsService extends AsyncTask<String, Void, Boolean> {

	private Context ctx;
	private ProgressDialog pDialog;
	/**
	 * One slot, so the failure paths can store the message at index 0; on success it is replaced
	 * by the colon-split reply.
	 */
	private String[] oResult = new String[1];
	/**
	 * Stays false unless the reply starts with "Success"; returned from both the normal path and
	 * the exception path.
	 */
	boolean returnval = false;
	/**
	 * Created in the constructor; onPostExecute uses it for the country-name check.
	 */
	Profile oProfile;
	public RegisterUnitsService(Context ctx) {
		this.ctx = ctx;
		oProfile=new Profile(ctx);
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
	protected Boolean doInBackground(String... params) {
		try {
			JSONStringer paramsString = null;
			CountryDetails oCountry = new CountryDetails(ctx);

			Profile oProf = new Profile(ctx);
			HashMap<String, String> oHashPro = oProf.getProfileDetails();
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));

			JSONObject jProfile = new JSONObject();
			try {
				// Values are sent untrimmed, and neither a pincode nor a news flag is included.
				jProfile.putOpt("IDSite", oHashPro.get("IdSite"));
				jProfile.putOpt("FirstName", oHashPro.get("FirstName"));
				jProfile.putOpt("LastName", oHashPro.get("LastName"));
				jProfile.putOpt("Address", oHashPro.get("Address"));
				jProfile.putOpt("PostalCode", "");
				jProfile.putOpt("City", oHashPro.get("City"));
				jProfile.putOpt("Province", "");
				jProfile.putOpt("MobilePhone", oHashPro.get("MobileNumber"));
				jProfile.putOpt("EMail", oHashPro.get("Email"));
				jProfile.putOpt("IDCountry", oCountryInfo.CountryId);
				jProfile.putOpt("IDLanguage", oCountryInfo.LanguageId);

				// params[0] is the serial number and params[1] the purchase date; the body holds
				// Cust, SerialNumber, Country and PurchaseDate.
				paramsString = new JSONStringer().object().key("Cust").value(jProfile).key("SerialNumber")
						.value(params[0]).key("Country").value(oCountryInfo.DatabaseName).key("PurchaseDate")
						.value(params[1]).endObject();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			StringEntity entity = new StringEntity(paramsString.toString(), "UTF-8");
			ServiceCredentials.SetServiceRequest("https://care.vendor.example/GlobalRepairDetailsAndroid/ACCService.svc/RegisterProduct",
					"POST");
			ServiceCredentials.postrequest.setEntity(entity);
			ServiceCredentials.GetResponse("RegisterProductResult",ctx);
			
			// "Success:ABC" splits into ["Success", "ABC"]; only returnval decides which alert is
			// shown.
			if(ServiceCredentials.responseString.startsWith("Success")) {
				oResult = ServiceCredentials.responseString.split(":");
				returnval = true;
			} else {
				// The failure reply is kept as the alert text.
				oResult[0]=ServiceCredentials.responseString;
			}
			return returnval;
		} catch (Exception e) {
			e.printStackTrace();
			 // The exception text becomes the alert text; an exception without one gives the
			 // server-problem text.
			 oResult[0] = e.getMessage() != null ? e.getMessage() : ctx.getResources().getString(R.string.probserver);
			return returnval;
		}
	}

	@Override
	protected void onPostExecute(Boolean value) {
		pDialog.dismiss();
		if (value) {
			// Runs when the alert's button is pressed, replacing this screen with the product
			// list.
			View.OnClickListener oClick=new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent oint = new Intent(ctx, MyProductsActivity.class);
					((Activity) ctx).startActivity(oint);

					((Activity) ctx).finish();

					((Activity) ctx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
				}
				
			};
			
			EmmaAlert oAlert=new EmmaAlert((Activity)ctx,oClick);
			oAlert.Show(ctx.getResources().getString(R.string.Alert),
					ctx.getResources().getString(R.string.regsuccess),true);
			
		} else {
			EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
			// Map server error messages to user-facing text
			String alert=oResult[0];
			if (alert.trim().equalsIgnoreCase("Product Already Regitered")) {
				alert="This product has been registered with your profile.";
			} else if (alert.trim().equalsIgnoreCase(
					"Product Already Registered With different Customer.Please contact Customer Care.")) {
				alert="This product is not able to register with your profile.";
			} else if (alert.trim().equalsIgnoreCase("Purcahse Date should be greater than Production Date")) {
				alert="Purchase date entered is before the production date";
			} else if (alert.trim().equalsIgnoreCase("Purcahse Date should be less than Current Date.")) {
				alert="Purchase date entered is beyond today date";
			} else if (alert.trim().equalsIgnoreCase(
					"Invalid Purchase Date.Please enter valid purchase date or contact acer call center for further assistance.")) {
				alert="Invalid Purchase Date.Please enter valid purchase date.";
			} else if (alert.trim().equalsIgnoreCase("Problem in registering your product.")) {
				 alert="Problem in registering your product. Please retry later.";
			} else if (alert.trim()
					.equalsIgnoreCase("Production Date not found.Please contact acer call center for further assistance.")) {
				
				// This message changes only for Singapore; elsewhere, or if the country lookup
				// throws, the server text is shown unchanged.
				try {
					if(oProfile.GetCountryName().equalsIgnoreCase("Singapore")) {
						alert="This product is unable to register using this mobile application. You may register via vendor.example";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Unmatched messages, including exception text, are shown as received.
			oAlert.Show(ctx.getResources().getString(R.string.Alert),
					alert,false);
			
		}

	}

}
