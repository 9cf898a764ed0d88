/*
 * Downloads a fixed application package over HTTP in the background, writes it to the app's
 * external downloads folder, and then asks the system to install it. The constructor and
 * onPreExecute run on the UI thread and need the context to be an Activity holding the progress
 * views. doInBackground streams the bytes and publishes the percent, bytes read and total length,
 * which onProgressUpdate displays. onPostExecute shows an alert if the result is null, or
 * otherwise starts the package installer.
 */
package com.galdador.my.acc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*****************************************************************
Class Name       :  AppDownLoader
Description      :  For downloading the application from server if any update available.
******************************************************************/

public class AppDownLoader extends AsyncTask<String, Integer, String>
{
	TextView percent_loader;
	Context oContext;
	int Progress;
	
	public AppDownLoader(Context context)
	{
		 oContext=context;
		 // Throws ClassCastException unless the context is an Activity.
		 percent_loader = (TextView)((Activity)oContext).findViewById(R.id.percent_loader);
	}
	
	@Override
    protected void onPreExecute() 
	{
        super.onPreExecute();
        Progress = 0;
        ((Activity)oContext).findViewById(R.id.downloadProgressbar).setVisibility(View.VISIBLE);
        percent_loader.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(String... params)
	{
		int count;
		// "Success" only when the whole package was written; anything else leaves it null.
		String result=null;
		HttpURLConnection oCon=null;
		FileOutputStream fos=null;
		InputStream is=null;
		try
		{
			// Url Address
			URL oUrl = new URL("https://downloads.example/GlobalRepairDetailsAndroid/ACCApp/ACC.apk");
			// Open Connection
			oCon = (HttpURLConnection) oUrl.openConnection();
			//Send Req
			oCon.setRequestMethod("GET");
			// Connect
			oCon.connect();
			// Any non-200 response ends the task with null, which onPostExecute reports as a
			// server problem. The finally block still disconnects.
			if(oCon.getResponseCode()!=HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			
			// The app's own folder, which other apps cannot write to
			File ofile= oContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			ofile.mkdir();
			
			// Store Location
			File outputFile = new File(ofile, "Emma.apk");
			
			//File available check
			if(outputFile.exists())
			{
				outputFile.delete();
			}
			fos = new FileOutputStream(outputFile);
			
			//Read Location
			is=oCon.getInputStream();
			
			long total = 0;
			int filelength=oCon.getContentLength();
			
			// Content length is unknown (-1) for chunked responses
			byte buffer[] = new byte[filelength > 0 ? filelength : 4096];
		    while((count = is.read(buffer)) != -1)
			{
		    	total += count;
		    	fos.write(buffer, 0, count);
		    	// For example, 250,000 of 1,000,000 bytes gives 25. Without a known length the
		    	// percent stays 0 and the total shows as -1 B.
		    	publishProgress(filelength > 0 ? (int) (total * 100 / filelength) : 0,(int)total,filelength);
			}
		    result="Success";
		}
        catch (MalformedURLException e)
		{
			e.printStackTrace();
		} 
        catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fos!=null) fos.close();
				if(is!=null) is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if(oCon!=null) oCon.disconnect();
		}
        return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		ProgressBar oProgressbar=(ProgressBar)((Activity)oContext).findViewById(R.id.downloadProgressbar);
		oProgressbar.setProgress(values[0]);
		percent_loader.setText("Downloading... "+humanReadableByteCount(values[1],true)+"/"+humanReadableByteCount(values[2],true)+"     "+values[0]+" %");
	}

	 @Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		if(result==null)
		{
			EmmaAlert oAlert = new EmmaAlert(oContext);
			oAlert.Show(oContext.getResources().getString(R.string.Alert), oContext.getResources().getString(R.string.probserver), true);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uses the same folder and file name as doInBackground, so the two must change together.
		intent.setDataAndType(Uri.fromFile(new File(oContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Emma.apk")), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		oContext.startActivity(intent); 
	}
	 
	public static String humanReadableByteCount(long bytes, boolean si) 
	{
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // exp is the power of the unit. For example, 1,500,000 bytes with si gives a log ratio of
	    // about 2.06, so exp is 2, the prefix is 'M' and the text is '1.5 MB'. Without si, 2048
	    // bytes gives '2.0 KiB'.
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
