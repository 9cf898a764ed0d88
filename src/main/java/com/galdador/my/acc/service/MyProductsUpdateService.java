/*
 * Refreshes the local product registrations from the product-info web service, then opens the main
 * screen. For each product returned, it inserts a row through RegisterUnits with the type
 * "Personal", the serial number, the formatted purchase date and a Y/N open-case flag. The first
 * product's customer id is written back into the profile. onPostExecute navigates whatever
 * doInBackground returned, so a failed download still leads to the main screen.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.MainActivity;
import com.galdador.my.acc.R;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.sqlite.RegisterUnits;
import com.galdador.my.acc.utils.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProductsUpdateService extends AsyncTask<Void, Void, Boolean> {
	private ProgressDialog pDialog;
	private Context ctx;

	public MyProductsUpdateService(Context ctx) {
		this.ctx = ctx;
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
			CountryDetails oCountry = new CountryDetails(ctx);

			Profile oProf = new Profile(ctx);
			HashMap<String, String> oHashPro = oProf.getProfileDetails();
			CountryInfo oCountryInfo=oCountry.getCountryDetails(oHashPro.get("Country"));

			ServiceCredentials.SetServiceRequest("https://care.vendor.example/GlobalRepairDetailsAndroid/ACCService.svc/GetProductInfo/"
					+ oProf.getIdSite() + "/" + oHashPro.get("Email")
					+ "/" + Uri.encode(oHashPro.get("MobileNumber")) + "/"+oCountryInfo.DatabaseName, "GET");
			JSONArray oProductArray = (JSONArray) ServiceCredentials.GetResponse("GetProductInfoResult", ctx);

			for (int i = 0; i < oProductArray.length(); i++) {
				JSONObject oProdObj = oProductArray.getJSONObject(i);
				// A fresh RegisterUnits helper is created for each product.
				RegisterUnits oReg = new RegisterUnits(ctx);
				String iscasecreated;

				// "Y" only when IsOpenCaseExists equals "true" ignoring case; "false" or "" gives
				// "N".
				if (oProdObj.getString("IsOpenCaseExists").equalsIgnoreCase("true")) {
					iscasecreated = "Y";
				} else {
					iscasecreated = "N";
				}

				oReg.insertProductRegister("Personal", oProdObj.getString("SerialNumber"),
						Utility.getFormattedDate(oProdObj.getString("PurchaseDate")), iscasecreated);

				// Only the first product updates the profile; an empty array leaves the profile
				// unchanged.
				if (i == 0) {
					oProf.updateProfile(oProdObj.getString("CustomerId"));
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean value) {
		// The result is not checked. ctx must be an Activity, because it is cast for finish and
		// the transition.
		pDialog.dismiss();

		Intent oint = new Intent(ctx, MainActivity.class);
		ctx.startActivity(oint);
		((Activity) ctx).finish();
		((Activity) ctx).overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

	}

}
