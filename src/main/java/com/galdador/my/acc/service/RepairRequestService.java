/*
 * Submits a repair request for one product in the background and reports the outcome in an alert.
 * The constructor takes a product map with the same keys RepairRequestSNService puts in each
 * product. execute takes the problem text first and the appointment date second, and these join
 * the stored profile and country in one JSON body posted to the service. doInBackground records
 * the reply in oResult, and onPostExecute uses its length to choose between showing a case number,
 * a call-back notice or the failure text.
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
import com.galdador.my.acc.sqlite.RegisterUnits;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RepairRequestService extends AsyncTask<String,Void,Boolean>{

	private Context ctx;
	private ProgressDialog pDialog;
	private HashMap<String,String> oHashProd;
	Profile oProfile;
	/**
	 * Holds one slot by default. It is replaced by the split reply when the server adds a case
	 * number, so a length of 2 or more means index 1 holds that number; on failure slot 0 holds
	 * the text to show.
	 */
	private String[] oResult = new String[1];
	boolean returnval = false;


	public RepairRequestService(Context c,HashMap<String,String> oProd) {
		this.ctx = c;
		this.oHashProd = oProd;
		oProfile = new Profile(ctx);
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

			StringEntity entity = null;
			JSONStringer paramsString = null;

			CountryDetails oCountry = new CountryDetails(ctx);
			Profile oProf = new Profile(ctx);
			HashMap<String,String> oHashPro = oProf.getProfileDetails();


			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));
			
			
			JSONObject jProduct = new JSONObject();
			JSONObject jProfile = new JSONObject();
			
			try {

				// putOpt skips null values, so a key missing from the product or profile map is
				// left out of the JSON rather than sent as null.
				jProduct.putOpt("SerialNumber", oHashProd.get("SerialNumber"));
				jProduct.putOpt("SNID", oHashProd.get("SNID"));
				jProduct.putOpt("PurchaseDate", oHashProd.get("PurchaseDate"));
				jProduct.putOpt("ProductModel", oHashProd.get("ProductModel"));
				jProduct.putOpt("ProductLine", oHashProd.get("ProductLine"));
				jProduct.putOpt("ProductDesc", oHashProd.get("ProductDesc"));
				jProduct.putOpt("WarrantyDesc", oHashProd.get("WarrantyDesc"));
				jProduct.putOpt("WarrantyExpiryDate", oHashProd.get("WarrantyExpiryDate"));
				jProduct.putOpt("WarrantyValidity", oHashProd.get("WarrantyValidity"));
				jProduct.putOpt("WarrantyClassification", oHashProd.get("WarrantyClassification"));

			    jProfile.putOpt("IDSite", oHashPro.get("IdSite"));
				jProfile.putOpt("FirstName", oHashPro.get("FirstName"));
				jProfile.putOpt("LastName", oHashPro.get("LastName"));
				jProfile.putOpt("Address", oHashPro.get("Address"));
				// Postal code, city and province are always sent as empty strings.
				jProfile.putOpt("PostalCode","");
				jProfile.putOpt("City","");
				jProfile.putOpt("Province","");
				jProfile.putOpt("MobilePhone",oHashPro.get("MobileNumber"));
				jProfile.putOpt("EMail",oHashPro.get("Email")); 
				jProfile.putOpt("IDCountry",oCountryInfo.CountryId);
				jProfile.putOpt("IDLanguage",oCountryInfo.LanguageId);
				
				 // The body is
				 // {"Prod":{...},"Cust":{...},"Problem":arg0[0],"ApointmentDate":arg0[1],"Country":database
				 // name}, with keys sent exactly as spelled here; fewer than two execute arguments
				 // throw at this point.
				 paramsString = new JSONStringer().object()
						 .key("Prod").value(jProduct)
						 .key("Cust").value(jProfile)
						 .key("Problem").value(arg0[0])
						 .key("ApointmentDate").value(arg0[1])
						 .key("Country").value(oCountryInfo.DatabaseName)
						 .endObject();
			      

			} catch (Exception ex) {

				ex.printStackTrace();
				// Rethrown so the outer catch stores the server-problem text, which means the null
				// paramsString is never used after a failure here.
				throw ex;
			}




			entity = new StringEntity(paramsString.toString(), "UTF-8"); 

			// ServiceCredentials holds the request and reply as static fields: the body is
			// attached to its postrequest after SetServiceRequest, and the reply is read from
			// responseString rather than from GetResponse's return value.
			ServiceCredentials.SetServiceRequest("https://repair.example/GlobalRepairDetailsAndroid/ACCService.svc/ServiceRequest", "POST");
			ServiceCredentials.postrequest.setEntity(entity);

			ServiceCredentials.GetResponse("ServiceRequestResult", ctx);

			 // A successful reply may carry the case number after "~"
			 if(ServiceCredentials.responseString.startsWith("Success"))
	            {
	            	// For example, "Success~12345" splits to ["Success","12345"], while a plain
	            	// "Success" keeps the one-slot array with a null slot 0 and still counts as
	            	// success.
	            	if(ServiceCredentials.responseString.contains("~"))
					oResult = ServiceCredentials.responseString.split("~");
	            	returnval = true;
	            }
			 else
			 {
				 // The raw reply becomes the failure text shown by onPostExecute.
				 oResult[0] = ServiceCredentials.responseString;
			 }
			 result = returnval;

		}



	catch(Exception ex)
	{
		
		// Mirrors returnval, so a failure before the Success check reports false, with the server
		// problem as its failure text.
		result = returnval;
		oResult[0] = ctx.getResources().getString(R.string.probserver);
	}



	return result;

}


@Override
protected void onPostExecute(Boolean value) {
	try
	{
	pDialog.dismiss();
	
	if(value)
	{
		
	
		RegisterUnits oReg = new RegisterUnits(ctx);
		// Only a reply that carries a case number marks the serial number locally as having a
		// case, and that number is appended to the message.
		if(oResult.length >1)
		{
		oReg.updateCaseCreated(oHashProd.get("SerialNumber"));
		
		
		EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
		try {
			oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.sendservrequest)+oResult[1], true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		else
		{
			EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
			// Success without a case number shows a call-back notice instead.
			oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.willcallback), true);
			
		}
	}
	else
	{
		EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
		// Shows either the server's reply or the server-problem text stored by the catch.
		oAlert.Show(ctx.getResources().getString(R.string.Alert), oResult[0], false);
	}
	}
	catch(Exception ex)
	{
		// Any exception while showing alerts, such as a ClassCastException from a context that is
		// not an Activity, is only printed.
		ex.printStackTrace();
	}
}
}
