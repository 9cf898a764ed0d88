/*
 * Sends an error log to the crash-report endpoint on a background thread. It looks up the user's
 * country from the stored profile and builds a JSON body with sender, message and the country's
 * database name. It then posts that body through the shared static request in ServiceCredentials,
 * and the result is true only when the reply text contains "Success".
 */
package com.galdador.my.acc.service;

import android.content.Context;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SendErrorLogService extends AsyncTask<Void,Void,Boolean>{

	Context ctx;
	String fromemail;	
	JSONStringer paramsString = null;
	String alert,errorlog;

	public SendErrorLogService(Context ctx, String fromemail, String errorlog)
	{
		this.fromemail = fromemail;
		this.errorlog = errorlog;
		this.ctx = ctx;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean value = false;
		try
		{
			CountryDetails oCountry = new CountryDetails(ctx);
			Profile oProf = new Profile(ctx);

			// The profile's "Country" value selects the country record; any exception from this
			// lookup is caught below and the task returns false.
			CountryInfo oCountryInfo = oCountry.getCountryDetails(oProf.getProfileDetails().get("Country"));

			paramsString = new JSONStringer()
			.object()
			.key("FromMail").value(fromemail)
			.key("MessageBody").value(errorlog)
			.key("Country").value(oCountryInfo.DatabaseName)
			.endObject();

			String ServiceUrl = ServiceCredentials.SendCrashedReport;

			StringEntity entity = new StringEntity(paramsString.toString());

			ServiceCredentials.SetServiceRequest(ServiceUrl,"POST");
			ServiceCredentials.postrequest.setEntity(entity);

			// With key "Status", responseString ends up holding either the value stored under
			// "Status" or, when the body never mentions "Status", the raw body text.
			ServiceCredentials.GetResponse("Status",ctx);

			if(ServiceCredentials.responseString.contains("Success")){

				value = true;
			}
			else{
				// On failure the reply is parsed again as a JSON object to read
				// SendErrorReportResult into alert; if that parse throws, the catch still returns
				// false.
				alert = new JSONObject(ServiceCredentials.responseString).getString("SendErrorReportResult");
				value = false;
			}



		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return value;

	}
}
