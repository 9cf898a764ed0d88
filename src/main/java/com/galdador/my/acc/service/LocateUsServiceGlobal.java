/*
 * Loads repair centers for the user's country in the background, then either lists them through
 * ContactAcerActivity.loadList or, when the first center has no address but has a web link, opens
 * that link in WebViewActivity and finishes the current activity. Each JSON element becomes a map:
 * Phone, RepairCenterName and PostalCode are stored as PhoneNumber, RepaircenterName and ZipCode,
 * and WebLink, Longitude and Latitude are added. Centers whose city contains the stored city also
 * go into a near list.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galdador.my.acc.ContactAcerActivity;
import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.R;
import com.galdador.my.acc.WebViewActivity;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocateUsServiceGlobal extends AsyncTask<Void, Void, Boolean> {
    private Context ctx;
    private JSONArray oLocationResponse = null;
    private ArrayList<HashMap<String, String>> oLocationInfoList = new ArrayList<HashMap<String,String>>();
    private ArrayList<HashMap<String, String>> oNearLocationInfoList = new ArrayList<HashMap<String,String>>();
    private ProgressDialog pDialog;
    private HashMap<String,String> oMap;
    
    /**
     * ctx must be an Activity, since onPostExecute casts it to one.
     */
    public LocateUsServiceGlobal(Context ctx)
    {
    	this.ctx = ctx;
    	oLocationInfoList = new ArrayList<HashMap<String,String>>();
		oNearLocationInfoList = new ArrayList<HashMap<String,String>>();	
    }
    
    @Override
    protected void onPreExecute() 
    {        	     
        super.onPreExecute();       
        pDialog = new ProgressDialog(ctx);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();    	
    }
    
    @Override
    protected Boolean doInBackground(Void... arg0) 
    {
    	try
    	{
    		CountryDetails oCountry = new CountryDetails(ctx);
        	Profile oProf = new Profile(ctx);
        	HashMap<String,String> oHashPro = oProf.getProfileDetails();

        	CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country")); 

    		// Only Location is filled in, with the country id; Product, LanguageID and DateTime
    		// are sent empty.
    		ServiceCredentials.SetServiceRequest("https://care-portal.example/GlobalRepairDetails/api/GlobalStatus/FetchRepairCenterGet?Product=&Location=" + 
    						oCountryInfo.CountryId +"&LanguageID=&DateTime=","GET");
    		ServiceCredentials.GetResponse("responseobject", ctx);  		  		
    		
    		// The array is read from ServiceCredentials.oJson after GetResponse for the
    		// responseobject key; a missing RepairCenterResult throws and the task returns false.
    		oLocationResponse = ServiceCredentials.oJson.getJSONArray("RepairCenterResult");
    		
    		String city = oProf.GetCityName();
    			JSONObject resp_obj;
        		for(int i=0; i < oLocationResponse.length(); i++)
        		{
        			// A failure inside one element, such as a missing key, skips only that center
        			// after printing the trace.
        			try
        			{
        				oMap = new HashMap<String, String>();
        	
        				resp_obj = oLocationResponse.getJSONObject(i);
        				
        				oMap.put("WebLink", resp_obj.getString("WebLink"));
        				oMap.put("Longitude", resp_obj.getString("Longitude"));
        				oMap.put("Latitude", resp_obj.getString("Latitude"));        				
        				oMap.put("Address1", resp_obj.getString("Address1"));
	        			oMap.put("Address2", resp_obj.getString("Address2"));
	        			oMap.put("Address3", resp_obj.getString("Address3"));
	        			oMap.put("Country", resp_obj.getString("Country"));
	        			oMap.put("City", resp_obj.getString("City"));
	        			oMap.put("Email", resp_obj.getString("Email"));
	        			oMap.put("Fax", resp_obj.getString("Fax"));
	        			oMap.put("PhoneNumber", resp_obj.getString("Phone"));
	        			oMap.put("RepaircenterName", resp_obj.getString("RepairCenterName"));
	        			oMap.put("ZipCode", resp_obj.getString("PostalCode"));	       			
	        			// A lower-case substring test: with stored city paris, a center in Paris
	        			// Nord counts as near; an empty stored city matches every center.
	        			if(resp_obj.getString("City").trim().toLowerCase().contains(city.toLowerCase()))
	        				oNearLocationInfoList.add(oMap);	        			    			
	        			oLocationInfoList.add(oMap);
        			}
        			catch(Exception e)
        			{
        				e.printStackTrace();
        			}
        		}
    		return true;	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}    	
    }
    @Override
    protected void onPostExecute(Boolean value) 
    {
    	pDialog.dismiss();
    	// The isEmpty check guards the get(0) calls below, so a successful call with no usable
    	// center shows nothing.
    	if(value && !oLocationInfoList.isEmpty())
    	{
    		// Only the first center picks the branch: a non-empty Address1 lists all centers,
    		// otherwise a non-empty WebLink opens that page, and if both are empty nothing
    		// happens.
    		if(oLocationInfoList.get(0).get("Address1").length() > 0)
    		{
		    	if(oNearLocationInfoList.size() > 0)
				{
					ContactAcerActivity.loadList(oLocationInfoList, oNearLocationInfoList);
				}
				else
				{
					ContactAcerActivity.loadList(oLocationInfoList, null);
				}
    		}
    		else if(oLocationInfoList.get(0).get("WebLink").length() > 0)
    		{
    			// The link goes in the PageURL extra with the contact title string, and finish()
    			// then removes the calling activity from the back stack.
    			Intent oint = new Intent(ctx,WebViewActivity.class);
		        oint.putExtra("PageURL", oLocationInfoList.get(0).get("WebLink").toString());
		        oint.putExtra("Title", ctx.getResources().getString(R.string.contact_acer));
		        ctx.startActivity(oint);
		        ((Activity)ctx).finish();
		        ((Activity)ctx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);  
    		}
    		
    	}
    }

   
}
