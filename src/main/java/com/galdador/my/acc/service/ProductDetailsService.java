/*
 * Looks up a product by the string passed to execute() on the serial-number status service and
 * passes the results to the registration screen. The response is read from
 * ServiceCredentials.oJson after GetResponse, not from GetResponse's return value. Fields come
 * from the first entry of the ExtendedWarranty, Product and Error arrays.
 * RegisterUnitsActivity.setdate is called only when the lookup succeeded and a start date was
 * read.
 */
package com.galdador.my.acc.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galdador.my.acc.RegisterUnitsActivity;

import org.json.JSONObject;

public class ProductDetailsService extends AsyncTask<String, Void, Boolean> {

	private Context ctx;
	private ProgressDialog pDialog;
	 /**
	  * The fields below are written by doInBackground and read in onPostExecute; any left null
	  * reach setdate as null.
	  */
	 String oResponse = null;
	 String IDSite = null;
	 String IsPurchaseDateEditable = null;
	 String WarrantyBufferMonths = null;
	String serialnumber=null;
	String dateproduction=null;
	String WarrantyExpDate = null;
	String Error = null;

	public ProductDetailsService(Context ctx) {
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
	protected Boolean doInBackground(String... params) {
		try {
			ServiceCredentials.SetServiceRequest("https://care.vendor.example/GlobalRepairDetails/api/GlobalStatus/FetchSerialNumberGet?Product="
					+ params[0] +"&Location=&LanguageID=FRA&CallFrom=ACCApp", "GET");

	     	  ServiceCredentials.GetResponse("responseobject",ctx); 

	     	  JSONObject oProductObject=ServiceCredentials.oJson;
	     	   oResponse=oProductObject.getJSONArray("ExtendedWarranty").getJSONObject(0).getString("StartDate");
	     	   // Fixed values, not taken from the response.
	     	   IsPurchaseDateEditable="True";
	     	   WarrantyBufferMonths ="3";
	     	  String sno=oProductObject.getJSONArray("Product").getJSONObject(0).getString("SerialNumber");
	     	  // An empty serial number in the response leaves serialnumber null.
	     	  if(sno!=null && sno.length()>0)
	     		 serialnumber=sno;

	     	  dateproduction=oProductObject.getJSONArray("ExtendedWarranty").getJSONObject(0).getString("StartDate");
	     	  WarrantyExpDate=oProductObject.getJSONArray("ExtendedWarranty").getJSONObject(0).getString("ExpiryDate");
	     	 // A missing array or key anywhere here throws, and the whole lookup counts as failed
	     	 // even though earlier fields were already set.
	     	 Error=oProductObject.getJSONArray("Error").getJSONObject(0).getString("ErrorMessage");

			return true;
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean value) {
		pDialog.dismiss();
		if (value) {
			if (oResponse != null) {

				RegisterUnitsActivity.setdate(oResponse,IDSite,IsPurchaseDateEditable,
						WarrantyBufferMonths,serialnumber,dateproduction,WarrantyExpDate,Error);
			}
		}

	}

}
