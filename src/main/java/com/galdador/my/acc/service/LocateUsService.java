/*
 * Loads the repair centers for the user's country in the background and passes them to
 * ContactAcerActivity.loadList, as the full list plus the centers in the user's city.
 * doInBackground takes the country id from the stored profile, gets a JSON array through
 * ServiceCredentials, and turns each element into a map of string fields. onPostExecute, on the UI
 * thread, passes both lists, or null for the near list when no center matched the city.
 */
package com.galdador.my.acc.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galdador.my.acc.ContactAcerActivity;
import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocateUsService extends AsyncTask<Void, Void, Boolean> {
    private Context ctx;
    private JSONArray oLocationResponse = null;
    private ArrayList<HashMap<String, String>> oLocationInfoList = new ArrayList<HashMap<String,String>>();
    private ArrayList<HashMap<String, String>> oNearLocationInfoList = new ArrayList<HashMap<String,String>>();
    private ProgressDialog pDialog;
    /**
     * Each loop pass assigns a fresh map here, so each center has its own map even when it is
     * added to both lists.
     */
    private HashMap<String,String> oMap;
    
    public LocateUsService(Context ctx)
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

    		ServiceCredentials.SetServiceRequest("https://care-portal.example/GlobalRepairDetailsAndroid/ACCService.svc/GetRepairCenterInfo/"+oCountryInfo.CountryId, "GET");
    		// The response is cast to JSONArray; any other type throws and the task returns false.
    		oLocationResponse = (JSONArray) ServiceCredentials.GetResponse("GetRepairCenterInfoResult", ctx); 
    		
    		Profile opro = new Profile(ctx);
    		String city = opro.GetCityName();
    			JSONObject resp_obj;
        		for(int i=0; i < oLocationResponse.length(); i++)
        		{
        			// A failure inside one element, such as a missing key, skips only that center;
        			// the others still load.
        			try
        			{
        				oMap = new HashMap<String, String>();
        				resp_obj = oLocationResponse.getJSONObject(i);         				
        				oMap.put("Address1", resp_obj.getString("Address1"));
	        			oMap.put("Address2", resp_obj.getString("Address2"));
	        			oMap.put("Address3", resp_obj.getString("Address3"));
	        			oMap.put("Country", resp_obj.getString("Country"));
	        			oMap.put("City", resp_obj.getString("City"));
	        			oMap.put("Email", resp_obj.getString("Email"));
	        			oMap.put("Fax", resp_obj.getString("Fax"));
	        			oMap.put("PhoneNumber", resp_obj.getString("PhoneNumber"));
	        			oMap.put("RepaircenterName", resp_obj.getString("RepaircenterName"));
	        			oMap.put("ZipCode", resp_obj.getString("ZipCode"));
	        			oMap.put("State", resp_obj.getString("State"));
	        			// A lower-case substring test: with stored city paris, a center in Paris
	        			// Nord counts as near. An empty stored city matches every center.
	        			if(resp_obj.getString("City").trim().toLowerCase().contains(city.toLowerCase()))
	        				oNearLocationInfoList.add(oMap);
	        			oLocationInfoList.add(oMap);
        			}
        			catch(Exception e)
        			{
        				
        			}
        		}
    		return true;	
    	}
    	catch(Exception e)
    	{
    		return false;
    	}    	
    }
    @Override
    protected void onPostExecute(Boolean value) 
    {
    	pDialog.dismiss();
    	// When the task failed, loadList is not called at all.
    	if(value)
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
    }

}
