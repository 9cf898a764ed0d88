/*
 * Exchanges JSON with the feedback service over HTTP, keeping its state in static fields.
 * SetServiceRequest stores a request and its method. GetResponse executes it and leaves either a
 * JSONArray in jsonResponse or reply text in responseString, and the two public calls read those
 * fields right after. All instances share these fields, and each new instance overwrites
 * SERVICE_URL. GetFeedbackQuestions turns the array into FeedbackData rows, while
 * SaveCustomerFeedabck posts the answers and returns the reply text.
 */
package com.galdador.feedbacklib;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/* 
 * Connects with the feedback web service
 */

public class FeedbackService
{
    public static String SERVICE_URL = ""; 
    public static HttpGet request  = null;
    public static HttpPost	postrequest = null;
    public static String requesttype;
    public static HttpResponse Response= null;
    public static JSONArray jsonResponse = null,jsonobjResponse=null;
    public static String responseString="";
    
	public FeedbackService(String ServiceUrl) 
	{
		this.SERVICE_URL = ServiceUrl;
	}
	
	 /** Get Feedback questions from Web service and return list*/
	public ArrayList<FeedbackData> GetFeedbackQuestions(String Idlocation, String Idticket,Context ctx)
	{
		// Stays null when the reply holds no array, in which case the caller builds no pages.
		ArrayList<FeedbackData> oList=null;
		try
    	{
			SetServiceRequest(this.SERVICE_URL+"/GetFeedbackQuestions/"+Idlocation+"/"+Idticket, "GET"); //Setting Service request
    		GetResponse("GetFeedbackQuestionsResult"); //Getting response
    		
    		if(jsonResponse!=null) //Convert result in to ListArray
    		{
    			oList=new ArrayList<FeedbackData>();
	    		JSONObject jobject = null;
		        for(int i=0; i<jsonResponse.length();i++)
		        {
					// getInt and getString throw on a missing key, so one incomplete row is enough
					// to lose the whole list.
					jobject = jsonResponse.getJSONObject(i);
					FeedbackData oFeed=new FeedbackData();
					oFeed.FeedbackId=jobject.getInt("FeedbackId");
					oFeed.Question=jobject.getString("Question");
					oFeed.AnswerId=jobject.getInt("AnswerId");
					oFeed.AnswersGroup=jobject.getString("AnswersGroup");
					oFeed.Remarks=jobject.getString("Remarks");
					oList.add(oFeed);
		         }
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		// A partly read list is no answer: the caller gets null, as for a failed request.
    		oList=null;
    	}
    	return oList;
	}
	
	/** method for Saving Feedback answers to Web service */
	public String SaveCustomerFeedabck(String Idlocation, String Idticket, String Idresource, String ResourceName, String Remarks,String FeedbackAnslist)
	{
		String Status="";
		try
		{
			        
			// A single object with these six keys; the answers go as the comma-joined string, such
			// as "5-2,6-4".
			JSONStringer paramsString = new JSONStringer().object()
					.key("Idlocation").value(Idlocation)
					.key("Idticket").value(Idticket)
					.key("Idresource").value(Idresource)
					.key("ResourceName").value(ResourceName) 
					.key("FeedbackAnslist").value(FeedbackAnslist) 
					.key("Remarks").value(Remarks)
					.endObject();
			
			SetServiceRequest(this.SERVICE_URL+"/SaveCustomerFeedback", "POST"); 
			
	    	StringEntity entity = new StringEntity(paramsString.toString(), "UTF-8");
	    	postrequest.setEntity(entity);
    		GetResponse("SaveCustomerFeedbackResult"); 
    		// Returns the text set by GetResponse; {"SaveCustomerFeedbackResult":"Success"} gives
    		// "Success". It stays "" after any exception.
    		if(!responseString.equalsIgnoreCase(""))
    		{
    			Status=responseString;
    		}
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return Status;
	}
	
	/** Request generating code*/
	public static void SetServiceRequest(String ServiceUrl,String type)
	{
		// requesttype selects which of the two static requests GetResponse executes; the other
		// keeps its earlier value.
		requesttype=type;
		if(type.equalsIgnoreCase("GET"))
		{
			request =new HttpGet(ServiceUrl);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
		}
		else
		{
			postrequest =new HttpPost(ServiceUrl);
			postrequest.setHeader("Accept", "application/json");
			postrequest.setHeader("Content-type", "application/json");
		}
	}
	
	/* Executes the current request and parses the response*/
	public static void GetResponse(String ResponseUrl) throws Exception
	{
		// ResponseUrl is the key that holds the result in the reply. A non-200 status throws
		// before the outputs are reset.
		DefaultHttpClient httpclient = new DefaultHttpClient(); 
		try{
			String Result="";
			if(requesttype.equalsIgnoreCase("POST"))
				Response = httpclient.execute(postrequest);
			else
				Response = httpclient.execute(request);
			int statuscode=Response.getStatusLine().getStatusCode();
			jsonResponse=null;responseString="";
			if (statuscode == 200) 
			{
	            HttpEntity ent=Response.getEntity(); 

	            // Reads the body in chunks of 4096 chars until the end of the stream.
	            char[] buffer = new char[4096];
	            java.io.InputStream stream=ent.getContent();
	            InputStreamReader reader = new InputStreamReader(stream);
	            StringBuilder content = new StringBuilder();
	            
	            int hasRead;
	            
	            while ((hasRead = reader.read(buffer, 0, buffer.length)) != -1) {
	                content.append(buffer, 0, hasRead);
	            } 
	            
	            stream.close();
	            
	            JSONObject oJson=null;
	            try
	            {
	            	Result=content.toString();
	            	oJson=new JSONObject();
	            	// Only a body that contains the key's text is parsed as an object. Otherwise
	            	// oJson stays empty and the raw text is tried as an array below.
	            	if(Result.contains(ResponseUrl))
	            		oJson=new JSONObject(Result);
	            	else
	            		responseString=Result;
	            }
	            catch(JSONException js){ oJson=null; }
	            catch(Exception ex){throw ex;}
	            
	            // If the object does not parse, the text is kept and jsonResponse stays null. An
	            // array under the key goes to jsonResponse, and a string value goes to
	            // responseString, so {"SaveCustomerFeedbackResult":"Success"} gives "Success". An
	            // object without the key as a member leaves an empty array.
	            if(oJson==null)
            		responseString=Result;
	            else if(oJson.length()>0)
            	{
			            jsonResponse=new JSONArray();
			            
			            if(oJson.has(ResponseUrl))
			            {
				            try
				            {
				            	jsonResponse = oJson.getJSONArray(ResponseUrl);
				            }
				            catch(Exception jx) {
				            	
				            	responseString = oJson.getString(ResponseUrl);
				            	jsonResponse=null;
				           	}
			            	
			            }
			            
            	}
            	else if(responseString.length()>0)
		            try{
		            	jsonResponse = new JSONArray(responseString);
		            }
		            catch(JSONException jx){
		            	jsonResponse=null;
		            }
	            else
	            	jsonResponse=null;
	        }
	        else 
	        {
	            // The message carries the status code and status line; both public callers catch
	            // it.
	            throw new RuntimeException(statuscode + ":" + Response.getStatusLine());
	        }
		}catch(Exception ex){
			throw ex;
		}
		finally
		{
			// Releases the connection, also after a non-200 status or a read error.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
