/*
 * Looks up one repair case by its id and opens the matching tracking screen. doInBackground sends
 * a FetchCaseDetails GET request with the URI-encoded case id, the country's database name and the
 * profile's site id. It then parses ServiceCredentials.responseString into one map of case fields.
 * onPostExecute opens RepairHistoryActivity for closed cases and RepairTrackingActivity otherwise,
 * passing the one-map list. If the lookup fails, it shows an alert whose text depends on the
 * cause. The context must be an Activity, because it is cast for the alert.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.R;
import com.galdador.my.acc.RepairHistoryActivity;
import com.galdador.my.acc.RepairTrackingActivity;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseTrackService extends AsyncTask<String, Void, Boolean> {
	private Context ctx;
	private ProgressDialog pDialog;
	/**
	 * Holds at most one map, the found case, and is sent as the headerlist extra.
	 */
	private ArrayList<HashMap<String, String>> oCaseInfoList;
	/**
	 * True when the server marks the case as closed; this chooses the history screen over the
	 * tracking screen.
	 */
	private boolean isHistory = false;
	/**
	 * Set only in the catch block; it separates connection or server failures from unknown case
	 * ids when the alert text is chosen.
	 */
	private boolean isFailed = false;

	public CaseTrackService(Context ctx) {
		this.ctx = ctx;
		oCaseInfoList = new ArrayList<HashMap<String, String>>();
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
	protected Boolean doInBackground(String... arg0) {
		try {
			CountryDetails oCountry = new CountryDetails(ctx);
			Profile oProf = new Profile(ctx);

			HashMap<String, String> oHashPro = oProf.getProfileDetails();
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro
					.get("Country"));
			String idsite = oHashPro.get("IdSite");

			// Uri.encode stops characters such as slashes or spaces in the id from breaking the
			// path segments.
			ServiceCredentials
					.SetServiceRequest(
							"https://repair.example/GlobalRepairDetailsAndroid/ACCService.svc/FetchCaseDetails/" + Uri.encode(arg0[0])
									+ "/" + oCountryInfo.DatabaseName + "/"
									+ idsite, "GET");

			// The return value is not used; the body is read afterwards from the static
			// responseString, so this call must come first.
			ServiceCredentials.GetResponse("FetchCaseDetailsResult", ctx);

			JSONObject oCaseObj = new JSONObject(
					ServiceCredentials.responseString);

			// A case is found only if the object has fields and a non-empty CaseId; otherwise the
			// result is false with isFailed still false, which gives the invalid case id alert.
			if (oCaseObj.length() > 0&& oCaseObj.getString("CaseId").length()>0) {

				HashMap<String, String> oCaseMap = new HashMap<String, String>();
				oCaseMap.put("IsContactLog", "No");
				oCaseMap.put("CaseId", oCaseObj.getString("CaseId"));
				oCaseMap.put("CreatedDate", Utility.getFormattedDate(oCaseObj
						.getString("CreatedDate")));
				// Any value other than "true", ignoring case, counts as open.
				if (oCaseObj.getString("ISClosed")
						.equalsIgnoreCase("true")) {
					isHistory = true;
				} else {
					isHistory = false;
				}
				oCaseMap.put("Status", oCaseObj.getString("Status"));
				oCaseMap.put("Problem", oCaseObj.getString("Problem"));
				oCaseMap.put("ETD_Date", Utility.getFormattedDate(oCaseObj
						.getString("ETD_Date")));
				oCaseMap.put("ClosedDate", Utility.getFormattedDate(oCaseObj
						.getString("ClosedDate")));
				oCaseMap.put("TechnicianName",
						oCaseObj.getString("TechnicianName"));
				oCaseMap.put("RepairActivity",
						oCaseObj.getString("RepairActivity"));
				// AppointmentDate is stored as received, unlike the dates above, which pass
				// through Utility.getFormattedDate.
				oCaseMap.put("AppointmentDate",oCaseObj.getString("AppointmentDate"));
				oCaseMap.put("StatusId",oCaseObj.getString("StatusId"));
				oCaseMap.put("IsOnsite",oCaseObj.getString("IsOnsite"));				
				oCaseMap.put("ProposalNumber",oCaseObj.getString("ProposalNumber"));
				oCaseMap.put("Idlocation",oCaseObj.getString("Idlocation"));
				oCaseMap.put("Idresource",oCaseObj.getString("Idresource"));
				oCaseInfoList.add(oCaseMap);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// A reply that is no case means an unknown case id; any other failure is the
			// connection's or the server's.
			isFailed = !(e instanceof JSONException);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean value) {
		pDialog.dismiss();
		if (value) {
			Intent oint;
			if (isHistory) {
				oint = new Intent(ctx, RepairHistoryActivity.class);
			} else {
				oint = new Intent(ctx, RepairTrackingActivity.class);
			}
			oint.putExtra("headerlist", oCaseInfoList);
			ctx.startActivity(oint);

		} else {
			EmmaAlert oAlert = new EmmaAlert((Activity) ctx);
			// The server-problem text appears only when isFailed is true; a missing CaseId or a
			// JSON parse error gives the invalid case id text.
			oAlert.Show((ctx.getResources().getString(R.string.Alert)),
					(ctx.getResources().getString(isFailed ? R.string.probserver : R.string.invalidcaseid)),
					false);
		}
	}

}
