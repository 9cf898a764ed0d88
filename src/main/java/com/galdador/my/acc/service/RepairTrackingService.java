/*
 * Fetches repair cases for the current profile in the background and opens a list screen with
 * them. The constructor flag chooses between history and current tracking: it is sent as the last
 * path segment and picks RepairHistoryActivity or RepairTrackingActivity. doInBackground turns
 * each JSON case into a map of strings in oCaseInfoList, and onPostExecute passes that list on as
 * the "headerlist" extra. On failure or an empty result, only the progress dialog closes.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.R;
import com.galdador.my.acc.RepairHistoryActivity;
import com.galdador.my.acc.RepairTrackingActivity;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairTrackingService extends AsyncTask<String,Void,Boolean>{

	private Context ctx;
	private ProgressDialog pDialog;
	private ArrayList<HashMap<String,String>> oCaseInfoList;
	private boolean isHistory = false;

	public RepairTrackingService(Context c,boolean ishistory) {
		this.ctx = c;
		this.isHistory = ishistory;
		oCaseInfoList = new ArrayList<HashMap<String,String>>();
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

		Boolean result = false;
		try
		{

			CountryDetails oCountry = new CountryDetails(ctx);
			Profile oProf = new Profile(ctx);
			HashMap<String,String> oHashPro = oProf.getProfileDetails();
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));
			String idsite = oHashPro.get("IdSite");

			// arg0[0] goes into the path as given, between the site id and the database name, and
			// isHistory appears as "true" or "false".
			ServiceCredentials.SetServiceRequest("https://repair.example/GlobalRepairDetailsAndroid/ACCService.svc/GetCaseInfo/"+idsite+"/"+arg0[0]+"/"+oCountryInfo.DatabaseName+"/"+this.isHistory, "GET");

			JSONArray oCaseArray =(JSONArray) ServiceCredentials.GetResponse("GetCaseInfoResult", ctx);
			// A null reply throws here and is caught, so it ends like an empty one: false, and no
			// screen opens.
			if(oCaseArray.length() >0)
			{

				for(int i=0;i<oCaseArray.length();i++)
				{
					JSONObject oCaseObj = oCaseArray.getJSONObject(i);
					HashMap<String,String> oCaseMap = new HashMap<String,String>();
					// Every case from this service is marked as not a contact log.
					oCaseMap.put("IsContactLog", "No");
					// getString throws on a missing key, which fails the whole load even if
					// earlier cases were already added.
					oCaseMap.put("CaseId",oCaseObj.getString("CaseId"));
					oCaseMap.put("CreatedDate",Utility.getFormattedDate(oCaseObj.getString("CreatedDate")));
					oCaseMap.put("Status",oCaseObj.getString("Status"));
					oCaseMap.put("Problem",oCaseObj.getString("Problem"));
					oCaseMap.put("ETD_Date",Utility.getFormattedDate(oCaseObj.getString("ETD_Date")));
					oCaseMap.put("ClosedDate",Utility.getFormattedDate(oCaseObj.getString("ClosedDate")));
					oCaseMap.put("TechnicianName",oCaseObj.getString("TechnicianName"));
					oCaseMap.put("RepairActivity",oCaseObj.getString("RepairActivity"));
					// Only the created, estimated and closed dates are reformatted;
					// AppointmentDate keeps the server's text.
					oCaseMap.put("AppointmentDate",oCaseObj.getString("AppointmentDate"));
					oCaseMap.put("StatusId",oCaseObj.getString("StatusId"));
					oCaseMap.put("IsOnsite",oCaseObj.getString("IsOnsite"));
					oCaseMap.put("ProposalNumber",oCaseObj.getString("ProposalNumber"));
					oCaseMap.put("Idlocation",oCaseObj.getString("Idlocation"));
					oCaseMap.put("Idresource",oCaseObj.getString("Idresource"));
					
					oCaseInfoList.add(oCaseMap);
				}
				result = true;
			}

		}

		catch(Exception ex)
		{
			result = false;
		}



		return result;

	}


	@Override
	protected void onPostExecute(Boolean value) {
		pDialog.dismiss();
		if (value) {
			Intent oint;
			if(isHistory)
				oint = new Intent(ctx,RepairHistoryActivity.class);
			else
				oint = new Intent(ctx,RepairTrackingActivity.class);
			// The ArrayList of HashMaps goes into the Intent as a Serializable extra.
			oint.putExtra("headerlist",oCaseInfoList);
			ctx.startActivity(oint);
			// When the task runs from the tracking screen, that screen is finished so the new
			// instance replaces it instead of stacking on top.
			if(ctx instanceof RepairTrackingActivity)
				((Activity)ctx).finish();

			((Activity) ctx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
		}
		
	}
}
