/*
 * Asks a web service for the application version with a JSON GET and returns it as an int,
 * synchronously on the calling thread, so on Android it cannot be called from the main thread.
 */
package com.galdador.my.acc.service;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EmmaVersionService extends ServiceCredentials{
	
	
	public  int GetApplicationVersion()
	{
		// Stays 0 when the status is not 200 or the result string is empty; any exception,
		// including a non-numeric result, sets 888 instead.
		int ret =0;
		DefaultHttpClient httpclient =  new DefaultHttpClient();        		
		try
		{					
			HttpGet Req = new HttpGet("https://care-portal.example/GlobalRepairDetailsAndroid/ACCService.svc/GetApplicationVersion");        	
			Req.setHeader("Accept", "application/json");
			Req.setHeader("Content-type", "application/json");   	        	
			HttpResponse Response = httpclient.execute(Req);          	
			if (Response.getStatusLine().getStatusCode() == 200) {
				HttpEntity ent = Response.getEntity();
				// The reply is read to its end, decoded with the charset it names (UTF-8 when it
				// names none), whether or not it declares a Content-Length.
				JSONObject Json = new JSONObject(EntityUtils.toString(ent, "UTF-8"));
				String Result = Json.getString("GetApplicationVersionResult");
				if(!Result.equalsIgnoreCase(""))
				{
					ret =Integer.parseInt(Result);
				}	
					
			}		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ret = 888;
		}
		finally
		{
			// Runs on every path, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		return ret;
	}

}
