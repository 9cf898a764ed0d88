/*
 * Downloads a page with a plain HTTP GET and returns its body as text.
 */
package com.galdador.my.acc.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*****************************************************************
Class Name       :  GetSourceofHTML
Description      :  Fetches a web page and returns its HTML text
******************************************************************/
public class GetSourceofHTML
{
	/**
	 * The page's HTML, decoded with the charset the server names (UTF-8 when it names none).
	 */
	public static String GetResponse(String url) throws Exception
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try
		{
			HttpGet oRequest = new HttpGet(url);
			// The status code is not checked, so whatever body the server sends is returned.
			HttpResponse oResponse = httpclient.execute(oRequest);
			HttpEntity oEntity = oResponse.getEntity();
			if (oEntity == null)
			{
				return "";
			}
			return EntityUtils.toString(oEntity, "UTF-8");
		}
		finally
		{
			// This runs on success, on an empty entity and on any exception, so the connections of
			// this single-use client are always released.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
