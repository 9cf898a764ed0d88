/*
 * Loads the user's registered products from the repair service in the background and filters them
 * for the screen that started the task. The context decides the filter: a RepairRequestActivity
 * keeps products with no open case and no service log, and any other context keeps products that
 * have either. Profile and country rows from local storage supply the path segments of the GET
 * request. doInBackground fills the instance fields, and onPostExecute reads them after closing
 * the dialog, then either hands the list to the screen's showdialog or picks an alert. The
 * collections are created only in the constructor and are never cleared.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.R;
import com.galdador.my.acc.RegisterUnitsActivity;
import com.galdador.my.acc.RepairRequestActivity;
import com.galdador.my.acc.RepairTrackingActivity;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairRequestSNService extends AsyncTask<Void,Void,Boolean>{

	private Context ctx;
	private ProgressDialog pDialog;
	/**
	 * Every kept product map goes here, and this same list is the value stored under each key of
	 * oUpTaskList_exp.
	 */
	private ArrayList<HashMap<String,String>> oProductInfoList;
	/**
	 * Group labels made of ProductLine plus the count of all products in the reply, not only the
	 * kept ones; for example, line "X" in a three-product reply gives "X (3)".
	 */
	private HashSet<String> oHash;
	private HashMap<String, List<HashMap<String, String>>> oUpTaskList_exp;
	/**
	 * Set once the server returns at least one product, even if the filter then keeps none, so
	 * onPostExecute can tell "all have open requests" apart from "nothing registered".
	 */
	boolean isProductRegsiterd = false;
	/** Set when loading fails, so onPostExecute names the server problem instead of a product alert. */
	boolean isLoadFailed = false;

	public RepairRequestSNService(Context c) {
		this.ctx = c;
		oProductInfoList = new ArrayList<HashMap<String,String>>();
		oHash = new HashSet<String>();
		oUpTaskList_exp = new HashMap<String, List<HashMap<String, String>>>();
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
			CountryDetails oCountry = new CountryDetails(ctx);
			Profile oProf = new Profile(ctx);
			HashMap<String,String> oHashPro = oProf.getProfileDetails();


			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));



			// Only the mobile number is URL-encoded; the site id, email and database name go into
			// the path as they are. Any exception while building or sending the request ends in
			// the catch below.
			ServiceCredentials.SetServiceRequest("https://repair.example/GlobalRepairDetailsAndroid/ACCService.svc/GetProductInfo/"+oProf.getIdSite()+"/"+ oHashPro.get("Email")+
					"/"+  Uri.encode(oHashPro.get("MobileNumber"))+"/"+ oCountryInfo.DatabaseName, "GET");


			// A null or empty array leaves isProductRegsiterd false, which onPostExecute turns
			// into the prompt to register a product.
			JSONArray oProductArray =(JSONArray) ServiceCredentials.GetResponse("GetProductInfoResult", ctx);
			if (oProductArray != null && oProductArray.length()>0) {
               
				isProductRegsiterd = true;
				for (int i = 0; i < oProductArray.length(); i++) {
					JSONObject oProdObj = oProductArray.getJSONObject(i);
					
                    String ServiceLogId = "";
                    String WarrantylogId = "";
					
					if (ctx instanceof RepairRequestActivity) {
					// Only products without an open case or contact log can get a new request
					if(oProdObj.getBoolean("IsOpenCaseExists") == false)
					{	
					// ContactlogIds holds "serviceLogId~warrantyLogId"
					String ContactLogId = oProdObj.getString("ContactlogIds");
					// Without "~" both ids stay empty, so the product counts as having no log.
					// "S1~W2" gives ServiceLogId "S1" and WarrantylogId "W2". "S1~" splits to one
					// element because split drops trailing empty strings, so the warranty id stays
					// empty.
					if(ContactLogId.contains("~"))
					{
					String[] Ids = ContactLogId.split("[~]");
					if(Ids.length > 1)
					{
					 ServiceLogId = Ids[0];
					 WarrantylogId = Ids[1];
					}
					else
					{
						ServiceLogId = Ids[0];
						WarrantylogId = "";		
					}
					}
						
					// A value such as "~W2" splits to an empty first element, so the product still
					// counts as having no service log and is kept.
					if(ServiceLogId.equals("")){
						
						
					HashMap<String,String> oProdMap = new HashMap<String,String>();
					oProdMap.put("ProductDesc", oProdObj.getString("ProductDesc"));
					oProdMap.put("ProductLine", oProdObj.getString("ProductLine"));
					oHash.add(oProdObj.getString("ProductLine")+" ("+oProductArray.length()+")");
					oProdMap.put("ProductModel", oProdObj.getString("ProductModel"));
					oProdMap.put("PurchaseDate", Utility.getFormattedDate(oProdObj.getString("PurchaseDate")));
					oProdMap.put("SNID", oProdObj.getString("SNID"));
					oProdMap.put("SerialNumber", oProdObj.getString("SerialNumber"));
					oProdMap.put("WarrantyClassification", oProdObj.getString("WarrantyClassification"));
					oProdMap.put("WarrantyDesc", oProdObj.getString("WarrantyDesc"));
					oProdMap.put("WarrantyExpiryDate", Utility.getFormattedDate(oProdObj.getString("WarrantyExpiryDate")));
				    oProdMap.put("WarrantyValidity", oProdObj.getString("WarrantyValidity"));
				    oProdMap.put("ServiceLogId", ServiceLogId);
				    oProdMap.put("WarrantyLogId", WarrantylogId);
				    // Only the request-screen branch stores ISOnsite, as the text "true" or
				    // "false".
				    oProdMap.put("ISOnsite", oProdObj.getBoolean("ISOnsite")+"");
				    
					oProductInfoList.add(oProdMap);
					oUpTaskList_exp.put(oProdObj.getString("ProductLine")+" ("+oProductArray.length()+")", oProductInfoList);
					}
					
					}
					}
					else
					{
						// Tracking lists products with an open case or a contact log
						String ContactLogId = oProdObj.getString("ContactlogIds");
						if(ContactLogId.contains("~"))
						{
						String[] Ids = ContactLogId.split("[~]");
						if(Ids.length > 1)
						{
						 ServiceLogId = Ids[0];
						 WarrantylogId = Ids[1];
						}
						else
						{
							ServiceLogId = Ids[0];
							WarrantylogId = "";		
						}
						}
						
						// This is the opposite of the request-screen filter: a product is kept
						// here exactly when that branch would drop it.
						if(oProdObj.getBoolean("IsOpenCaseExists") == true || !ServiceLogId.equals(""))
						{
						HashMap<String,String> oProdMap = new HashMap<String,String>();
						oProdMap.put("ProductDesc", oProdObj.getString("ProductDesc"));
						oProdMap.put("ProductLine", oProdObj.getString("ProductLine"));
						oHash.add(oProdObj.getString("ProductLine")+" ("+oProductArray.length()+")");
						oProdMap.put("ProductModel", oProdObj.getString("ProductModel"));
						oProdMap.put("PurchaseDate", Utility.getFormattedDate(oProdObj.getString("PurchaseDate")));
						oProdMap.put("SNID", oProdObj.getString("SNID"));
						oProdMap.put("SerialNumber", oProdObj.getString("SerialNumber"));
						oProdMap.put("WarrantyClassification", oProdObj.getString("WarrantyClassification"));
						oProdMap.put("WarrantyDesc", oProdObj.getString("WarrantyDesc"));
						oProdMap.put("WarrantyExpiryDate", Utility.getFormattedDate(oProdObj.getString("WarrantyExpiryDate")));
						oProdMap.put("WarrantyValidity", oProdObj.getString("WarrantyValidity"));
						
						// With an open case the log ids are blanked even if ContactlogIds held
						// some, so only products with a contact log and no open case carry ids.
						if(oProdObj.getBoolean("IsOpenCaseExists") == true)
					    {
							oProdMap.put("ServiceLogId", "");
						    oProdMap.put("WarrantyLogId", "");
					    }
						else
						{
						oProdMap.put("ServiceLogId", ServiceLogId);
						oProdMap.put("WarrantyLogId", WarrantylogId);
						}
						oProductInfoList.add(oProdMap);
						oUpTaskList_exp.put(oProdObj.getString("ProductLine")+" ("+oProductArray.length()+")", oProductInfoList);
					}
					}
					}
					


			// Success needs at least one kept product; a non-empty reply whose products are all
			// filtered out still returns false.
			if(oProductInfoList.size()>0)
				result = true;
				
		}

	}
	catch(Exception ex)
	{
		// Any JSON, database or network exception reports false and sets isLoadFailed, so the alert
		// names the server problem.
		result = false;
		isLoadFailed = true;
	}



	return result;

}


@Override
protected void onPostExecute(Boolean value) {
	// onPostExecute runs on the UI thread after doInBackground finishes, so the lists and flags
	// are complete when read here.
	pDialog.dismiss();
	if(value)
	{
		if (ctx instanceof RepairRequestActivity) 
		((RepairRequestActivity)ctx).showdialog(oProductInfoList);
		else
		((RepairTrackingActivity)ctx).showdialog(oProductInfoList);
	}
	else if(isLoadFailed)
	{
		EmmaAlert oAlert = new EmmaAlert(ctx);
		oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.probserver), true);
	}
	else
	{
       // No list and no load failure. The request screen shows one alert when every product
       // already has a request and a register prompt when none are registered; the tracking screen
       // says no case exists.
       if (ctx instanceof RepairRequestActivity) { 
		if(isProductRegsiterd)
		{
		EmmaAlert oAlert = new EmmaAlert(ctx);
		oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.openrequests), true);
		}
		else
		{
		View.OnClickListener oClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the alert opens product registration and finishes the current screen,
				// and the slide transition is applied after finish.
				Intent oint = new Intent(ctx,RegisterUnitsActivity.class);
				ctx.startActivity(oint);
				((Activity)ctx).finish();
				((Activity) ctx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
				
			}
		};
		EmmaAlert oAlert = new EmmaAlert(ctx,oClick);
		oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.regprodtorep), false);
		}
       }
       else
       {
    		EmmaAlert oAlert = new EmmaAlert(ctx);
    		oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.nocasecreated), true);
       }
	}
}
}
