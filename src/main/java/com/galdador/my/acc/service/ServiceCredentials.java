/*
 * Holds the service endpoint URLs and one static request/response slot shared by every caller. A
 * caller must first call SetServiceRequest to build a GET or POST with JSON headers, then attach
 * any body to postrequest, then call GetResponse, and finally read responseString, oJson or the
 * returned array. Each step reads static fields that the previous step wrote. GetResponse executes
 * the request and interprets a 200 reply as JSON keyed by a name the caller passes. It shows an
 * alert on the UI thread when the round trip took longer than the time limit.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.content.Context;

import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.R;

import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCredentials {
    
	public static String responseString = "";
	public static HttpResponse Response;
	public static JSONArray jsonobjResponse;
	public static JSONArray jsonResponse;
	public static JSONObject oJson = null;
	/**
	 * Compared in whole seconds against the elapsed time of a request that has already finished.
	 */
	private static long TIME_OUT_IN_SECONDS = 120; //timeout after 120 seconds 
	public final static String ServiceURI = "https://care.repair-vendor.example/GlobalRepairDetailsAndroid/ACCService.svc";
	public final static String FSEServiceURI = "https://cc.regional-vendor.example/FSEService/FSEService.svc";
	public final static String EmmaAppURI="https://care.repair-vendor.example/GlobalRepairDetailsAndroid/ACCApp/ACC.apk";	

	public final static String ProductInfo          = ServiceURI + "/GetProductInfo";
	public final static String FetchCaseDetails     = ServiceURI + "/FetchCaseDetails";
	public final static String ServiceRequest 	    = ServiceURI + "/ServiceRequest";
	public final static String ImageUpload		    = ServiceURI + "/InsertContactLogAttachment";
	public final static String CreateContactLog     = ServiceURI + "/CreateContactLog";
	public final static String CaseInfo 		    = ServiceURI + "/GetCaseInfo";
	public final static String RegisterProduct      = ServiceURI + "/RegisterProduct";	
	public final static String ProfileDetails		= ServiceURI + "/GetProfileDetails"; 
	public final static String UpdateCustomer       = ServiceURI + "/UpdateCustomerInfo"; 
	public final static String LocateUsDetails      = ServiceURI + "/GetRepairCenterInfo";
	public final static String SendErrorReport      = ServiceURI + "/SendErrorReport"; 
	public final static String GetProductDetails    = ServiceURI + "/GetProductDetails";
	public final static String GetLatestUpdate      = ServiceURI + "/GetEmmaAlert";
	public final static String SendCrashedReport    = ServiceURI + "/SendCrashedReport";
	public final static String GetCountryDetails    = ServiceURI + "/GetCountryMaster";
	public final static String GetDownloadReports   = FSEServiceURI + "/DownloadReport";
	
	public final static String GetProductDetailsNew     = "https://care.repair-vendor.example/GlobalRepairDetails/api/GlobalStatus/FetchSerialNumberGet?";
	public final static String LocateUsDetailsNew = "https://care.repair-vendor.example/GlobalRepairDetails/api/GlobalStatus/FetchRepairCenterGet?";
	


	public static String requesttype;
	public static HttpGet request;
	public static HttpPost postrequest;

	/**
	 * Overwritten at the start of every GetResponse call, so this initial value is never used for
	 * timing.
	 */
	static long requestStratTime=new Date().getTime();

	/**
	 * Clears responseString so that a reply left over from an earlier call cannot be read as this
	 * call's reply. Any type other than "GET" (any case), including an unknown string, builds a
	 * POST.
	 */
	public static void SetServiceRequest(String ServiceUrl,String type)
	{

		requesttype=type;
		responseString = "";
		if(type.equalsIgnoreCase("GET"))
		{
			request = new HttpGet(ServiceUrl);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
		}
		else
		{
			postrequest = new HttpPost(ServiceUrl);
			postrequest.setHeader("Accept", "application/json");
			postrequest.setHeader("Content-type", "application/json");
		}
	}

	/**
	 * Returns jsonResponse, which is non-null only when the named key held a JSON array, the
	 * object lacked the key (an empty array), or the raw body parsed as an array. Non-200 statuses
	 * and I/O errors are thrown to the caller, while a timeout is absorbed after the alert and
	 * returns null.
	 */
	public static Object GetResponse(String ResponseUrl, final Context ctx) throws Exception
	{

		DefaultHttpClient httpclient = new DefaultHttpClient();
		try
		{
        	
			String Result = "";
			requestStratTime=new Date().getTime();

			/** Check type of request GET or POST and execute accordingly */
			if(requesttype.equalsIgnoreCase("POST"))
			{
				Response = httpclient.execute(postrequest);					
			}
			else
			{
				Response = httpclient.execute(request);
			}

			//check connection gets timeout 
			long requestEndTime=new Date().getTime();
			// Elapsed milliseconds are divided with truncation: 121000 ms gives 121 and throws,
			// while 120999 ms gives 120 and passes.
			long timeOfRequest=(requestEndTime - requestStratTime)/1000;

			if(timeOfRequest > TIME_OUT_IN_SECONDS){
				throw new TimeoutException();
			}

			int statuscode = Response.getStatusLine().getStatusCode();
			jsonResponse = null;

			if (statuscode == 200)
			{
				HttpEntity ent = Response.getEntity();
				// The reply is read to its end, decoded with the charset it names (UTF-8 when it
				// names none), whether or not it declares a Content-Length.
				Result = EntityUtils.toString(ent, "UTF-8");
				try
				{
					// oJson starts as an empty object and is replaced by the parsed reply when the
					// body text contains the key name anywhere, or when the caller passed
					// "responseobject". Otherwise the body is kept raw in responseString, and the
					// empty oJson routes to the raw-array branch below; a body that fails to parse
					// sets oJson to null.
					oJson = new JSONObject();
					if (Result.contains(ResponseUrl))
					{
						oJson = new JSONObject(Result);
					}
					else if (ResponseUrl.equalsIgnoreCase("responseobject"))
					{
						oJson = new JSONObject(Result);
					}
					else
					{
						responseString = Result;
					}
				}
				catch (JSONException e)
				{
					oJson = null;
				}
			}

			else
			{
				throw new RuntimeException(statuscode + ":" + Response.getStatusLine());
			}

			// If parsing failed, the raw text is kept. A non-empty object yields the array under
			// the key, or an empty array when the key is absent, which is the case for
			// "responseobject", so those callers read oJson itself. An empty object tries the raw
			// text as an array.
			if (oJson == null)
			{
				responseString = Result;
			}
			else if (oJson.length() > 0)
			{
				jsonResponse = new JSONArray();
				if (oJson.has(ResponseUrl))
				{
					try
					{
						// Example: for {"Status":"Success"} with key "Status", getJSONArray
						// throws, so responseString becomes "Success" and null is returned.
						jsonResponse = oJson.getJSONArray(ResponseUrl);		
					}
					catch(Exception ee)
					{
						responseString = oJson.getString(ResponseUrl);
						jsonResponse = null;
					}
				}
			}
			else if (responseString.length() > 0)
			{
				try
				{
					jsonResponse = new JSONArray(responseString);
				}
				catch (JSONException e)
				{
					jsonResponse = null;
				}
			}
			else
			{
				jsonResponse = null;
			}

		}


		/** Show a server problem alert if the service timed out */
		catch(TimeoutException e){

			jsonResponse = null;
			((Activity)ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try
					{
						EmmaAlert oAlert = new EmmaAlert(ctx);
						oAlert.Show(ctx.getResources().getString(R.string.Alert), ctx.getResources().getString(R.string.probserver), false);
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}				
			});

		}
		catch (Exception e)
		{
			// Rethrown unchanged so that the caller sees the HTTP status or I/O failure; the
			// finally block still runs first.
			throw e;
		}
		finally
		{
			// A new client is made for each call, and its connection manager is shut down on every
			// path out of the try.
			httpclient.getConnectionManager().shutdown();
		}

		return jsonResponse;
	}

}
