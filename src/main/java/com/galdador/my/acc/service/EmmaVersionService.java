package com.galdador.my.acc.service;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class EmmaVersionService extends ServiceCredentials{
	
	
	/**
	 * Returns the version number from the service. It returns 0 when the status is not 200 or the
	 * result string is empty, and 888 when anything throws, including a non-numeric result.
	 */
	public  int GetApplicationVersion()
	{
		int ret =0;
		try
		{					
			HttpGet Req = new HttpGet("https://care-portal.example/GlobalRepairDetailsAndroid/ACCService.svc/GetApplicationVersion");        	
			Req.setHeader("Accept", "application/json");
			Req.setHeader("Content-type", "application/json");   	        	
			DefaultHttpClient httpclient =  new DefaultHttpClient();        		
			HttpResponse Response = httpclient.execute(Req);          	
			if (Response.getStatusLine().getStatusCode() == 200) {
				HttpEntity ent = Response.getEntity();
				char[] buffer = new char[(int) ent.getContentLength()];
				InputStream stream = ent.getContent();
				InputStreamReader reader = new InputStreamReader(stream);    
				int contentLength = (int) ent.getContentLength();
				int hasRead = 0;    
				// read may return fewer chars than asked, so the loop continues until the declared
				// length is filled.
				while (hasRead < contentLength) {			
					hasRead += reader.read(buffer, hasRead, contentLength - hasRead);		        
				}
				stream.close();		    
				JSONObject Json = new JSONObject((new String(buffer)));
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
		return ret;
	}

}
