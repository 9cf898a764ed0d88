/*
 * Checks in the background whether a product's serial number already has an open repair case,
 * before a repair request is opened. doInBackground builds a GetCaseInfo GET request from the
 * profile's site id, the serial passed as the first argument and the country's database name, then
 * scans the returned array. onPostExecute either alerts that an open case exists or opens
 * RepairRequestActivity with the product details. The context must be an Activity, since it is
 * cast for both the alert and the navigation.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.MyProductsActivity;
import com.galdador.my.acc.R;
import com.galdador.my.acc.RepairRequestActivity;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseStatusService extends AsyncTask<String, Void, Boolean> {

	/*
	 * Intialize Variables
	 */
	private Context ctx;
	/**
	 * The caller may supply this dialog; only when it is null does this task create and show its
	 * own, but it is dismissed in either case.
	 */
	private ProgressDialog pDialog;
	HashMap<String, String> oProddetails;
	/**
	 * Set to true on the first matching open case and never reset, so one match is enough.
	 */
	private boolean isCaseOpen = false;

	public CaseStatusService(Context ctx, HashMap<String, String> oProddetails,
			ProgressDialog pd) {
		this.ctx = ctx;
		this.oProddetails = oProddetails;
		pDialog = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (pDialog == null) {
			pDialog = new ProgressDialog(ctx);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		// Any failure in the profile, network or JSON steps is swallowed and the result stays
		// false, which leads to the repair request screen.
		try {
			CountryDetails oCountry = new CountryDetails(ctx);
			Profile oProf = new Profile(ctx);
			HashMap<String, String> oHashPro = oProf.getProfileDetails();
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro
					.get("Country"));
			String idsite = oHashPro.get("IdSite");
			ServiceCredentials
					.SetServiceRequest(
							"https://repair.example/GlobalRepairDetailsAndroid/ACCService.svc/GetCaseInfo/" + idsite + "/"
									+ arg0[0] + "/" + oCountryInfo.DatabaseName
									+ "/" + "False",
							"GET");
			JSONArray oCaseArray = (JSONArray) ServiceCredentials
					.GetResponse("GetCaseInfoResult", ctx);
			for (int i = 0; i < oCaseArray.length(); i++) {
				JSONObject oCaseObj = oCaseArray.getJSONObject(i);
				// A case counts only when its serial number matches the argument ignoring case and
				// its status is Open; for example, serial "ab12" matches "AB12" with status
				// "open".
				if (arg0[0].toString().equalsIgnoreCase(
						oCaseObj.getString("SerialNumber"))
						&& oCaseObj.getString("Status").equalsIgnoreCase("Open")) {
					isCaseOpen = true;
				}
			}
		} catch (Exception e) {
		}

		return isCaseOpen;
	}

	@Override
	protected void onPostExecute(Boolean value) {
		pDialog.dismiss();

		if (value) {
			EmmaAlert oAlert = new EmmaAlert((Activity) ctx);
			oAlert.Show(
					(ctx.getResources().getString(R.string.Alert)),
					(ctx.getResources().getString(R.string.opencaseexists)),
					true);
		} else {
			Intent oint = new Intent(ctx, RepairRequestActivity.class);
			oint.putExtra("Productdetail", oProddetails);
			((Activity) ctx).startActivityForResult(oint, 1001);
			// MyProductsActivity stays open to receive the result for request 1001; any other
			// caller is finished.
			if (!(ctx instanceof MyProductsActivity)) {
				((Activity) ctx).finish();
			}
			((Activity) ctx).overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_right_out);
		}
	}

}
