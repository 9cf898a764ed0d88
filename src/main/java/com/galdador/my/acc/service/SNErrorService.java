/*
 * Sends an error report about one serial number to the repair service and tells the user the
 * result. The recipient mailbox depends on whether the profile's country is Singapore, and the
 * sender, name and mobile number come from the stored profile. The body is posted through
 * ServiceCredentials. A reply containing "Success" counts as sent; any other reply is parsed as
 * JSON to get a message to show.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.R;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SNErrorService extends AsyncTask<Void,Void,Boolean>{

	private Context ctx;
	private ProgressDialog pDialog;
	/**
	 * The serial number is sent unchanged in the report.
	 */
	String Serialnumber;
	/**
	 * Holds the server's message for a failed report and stays null when the reply could not be
	 * read.
	 */
	String alert = null;

	public SNErrorService(Context c,String snumber) {
		this.ctx = c;
		this.Serialnumber = snumber;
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
	protected Boolean doInBackground(Void... arg0) {

		Boolean result = false;
		try
		{

			StringEntity entity = null;
			JSONStringer paramsString = null;

			Profile oProf = new Profile(ctx);
			HashMap<String,String> oHashPro = oProf.getProfileDetails();

			CountryDetails oCountry = new CountryDetails(ctx);
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));

			try {

				String tomail = null;

				// Compared case-insensitively. A missing Country throws here, leaving paramsString
				// null, so the outer catch returns false and the server-problem text is shown.
				if(oHashPro.get("Country").equalsIgnoreCase("singapore"))
				{
					tomail="care.sg@support.example";
				}
				else
				{
					tomail="care.regional@support.example";
				}

				// Body keys are FromMail, ToMail, Serialnumber, CustomerName (first and last name
				// joined by one space), MobileNumber, and Country, which holds the country's
				// database name.
				paramsString = new JSONStringer().object()
						.key("FromMail").value(oHashPro.get("Email"))
						.key("ToMail").value(tomail)
						.key("Serialnumber").value(Serialnumber)
						.key("CustomerName").value(oHashPro.get("FirstName")+" "+oHashPro.get("LastName"))
						.key("MobileNumber").value(oHashPro.get("MobileNumber"))
						.key("Country").value(oCountryInfo.DatabaseName)
						.endObject();


			}catch(Exception ex){
				ex.printStackTrace();
			}

			entity = new StringEntity(paramsString.toString(), "UTF-8");

			ServiceCredentials.SetServiceRequest("https://repair.example/GlobalRepairDetailsAndroid/ACCService.svc/SendErrorReport", "POST");
			ServiceCredentials.postrequest.setEntity(entity);

			// The outcome is checked through responseString, not through GetResponse's return
			// value.
			ServiceCredentials.GetResponse("Status", ctx);


			// Matches "Success" anywhere in the reply, not only at its start.
			if(ServiceCredentials.responseString.contains("Success"))
			{
				result = true;
			}
			else
			{
				// A reply that is not a JSON object, or that lacks SendErrorReportResult, throws
				// and leaves alert null.
				JSONObject jobject = new JSONObject(ServiceCredentials.responseString);
				alert = jobject.getString("SendErrorReportResult");
				result = false;
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = false;
		}

		return result;

	}


	@Override
	protected void onPostExecute(Boolean value) {
		try
		{
			pDialog.dismiss();

			EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
			// On false with a null alert, the server-problem text is shown.
			if(value)		
				oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.willcallback), true);
			else
				oAlert.Show(ctx.getResources().getString(R.string.Alert), alert != null ? alert : ctx.getResources().getString(R.string.probserver), true);


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
