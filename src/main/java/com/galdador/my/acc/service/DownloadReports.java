/*
 * Fetches a PDF report for one ticket from a web service, saves it under external storage and
 * opens it in MuPDFActivity. The constructor picks one of two report kinds, which sets the
 * ReportName sent in the request, the saved file's suffix and the viewer's title. download starts
 * the inner task: onPreExecute shows a progress dialog, doInBackground posts a JSON body built
 * from the stored profile and writes the reply bytes to a file, and onPostExecute opens the viewer
 * or shows an alert. The task reads the outer fields mContext, Idlocation, isProposalrep and
 * reportheader.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.MuPDFActivity;
import com.galdador.my.acc.R;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONStringer;

public class DownloadReports extends ServiceCredentials{

	/**
	 * Used as a Context and, in onPostExecute, cast to Activity, so callers must pass an Activity.
	 */
	Context mContext;
	File file;
	String ReportName;
	String reportheader;
	boolean isProposalrep;
	String Idlocation;
	/**
	 * prop true selects the proposal report and false the repair-center report; idlocation is sent
	 * unchanged as Idlocation in the request body.
	 */
	public DownloadReports(Context ctx, boolean prop, String idlocation)
	{
		mContext = ctx;			
		Idlocation = idlocation;
		isProposalrep =  prop;
		if(isProposalrep)
		{
			ReportName = "ProposalReport";
			reportheader = "Proposal Document";
		}
		else
		{
			ReportName = "RepaircenterReport";
			reportheader = "Service Document";
		}
	}

	/**
	 * Caseid becomes params[0] in doInBackground, naming the ticket and the file: with prop true,
	 * 1234 gives 1234-Proposal.pdf. A new task is made on each call because an AsyncTask can be
	 * executed only once.
	 */
	public void download(String Caseid)
	{
		try
		{
			downloader loader = new downloader();
			loader.execute(Caseid);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	public class downloader extends AsyncTask<String, Void, String>
	{	
		DefaultHttpClient httpclient;
		JSONStringer paramsString;
		ProgressDialog pDialog;
		String FilePath = "";
		String FileName;
		/**
		 * result stays empty unless the file is written, so every failure path reaches the alert
		 * branch in onPostExecute.
		 */
		String result = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();		
		}

		@Override
		protected String doInBackground(String... params) {
			try
			{	
				if(isProposalrep)
					FileName = params[0] + "-Proposal.pdf";
				else
					FileName = params[0] + "-RCReport.pdf";
				CountryDetails oCountry = new CountryDetails(mContext);
				Profile oProf  = new Profile(mContext);
				HashMap<String, String> oHashPro = oProf.getProfileDetails();			
				// The profile's stored country is looked up to get the database name the service
				// expects under Country.
				CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));			

				paramsString = new JSONStringer().object()
						.key("Idlocation")
						.value(Idlocation)
						.key("Country")
						.value(oCountryInfo.DatabaseName)
						.key("Idticket")
						.value(params[0])
						.key("ReportName")
						.value(ReportName)
						.endObject();		
				StringEntity entity = new StringEntity(paramsString.toString());
				// SetServiceRequest must come first, because the next line attaches the JSON body
				// to the postrequest it prepares.
				SetServiceRequest("https://fse-portal.example/FSEService/FSEService.svc/DownloadReport", "Post");		
				postrequest.setEntity(entity);		
				httpclient = new DefaultHttpClient();
				Response = httpclient.execute(postrequest);		
				int statuscode = Response.getStatusLine().getStatusCode();
				// Any status other than 200 leaves result empty.
				if (statuscode == 200) {
					HttpEntity ent = Response.getEntity();
					// A fixed read buffer, as the declared Content-Length may be absent (chunked) or
					// zero. byteBuffer collects the bytes whatever size each chunk turns out to be.
					byte[] bbuffer = new byte[4096];
					ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
					int len = 0;
					InputStream stream = ent.getContent();
					while ((len = stream.read(bbuffer)) != -1) {
						byteBuffer.write(bbuffer, 0, len);
					}
					stream.close();
					// An empty body writes no file and leaves result empty.
					if (byteBuffer.size() > 0) {
						File dir = new File(Environment.getExternalStorageDirectory()+"/FSEReports");
						if(!dir.exists()) {							
							dir.mkdirs();
						}

						// Every file already in FSEReports is deleted, so the folder holds only
						// the report just fetched.
						for(File f: dir.listFiles())
						{
							f.delete();
						}							
						FilePath = Environment.getExternalStorageDirectory()+"/FSEReports/"+FileName;
						// Trying to create the file
						file = new File(FilePath);
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						FileOutputStream fo;
						fo = new FileOutputStream(file);
						try
						{
							fo.write(byteBuffer.toByteArray());
						}
						finally
						{
							fo.close();
						}
						result = "Success";
					}
				}	

			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// httpclient is still null if an exception came before it was created; otherwise
				// its connections are released whether or not the download worked.
				if(httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}

			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();	
			// FilePath is a plain path with no scheme and is passed as the intent data, with
			// reportheader as the ReportName extra.
			if(result.equals("Success"))
			{		
				Uri uri = Uri.parse(FilePath);				
				Intent ObjIntent = new Intent(mContext,MuPDFActivity.class);				
				ObjIntent.putExtra("ReportName", reportheader);
				ObjIntent.setAction(android.content.Intent.ACTION_VIEW);
				ObjIntent.setData(uri);
				mContext.startActivity(ObjIntent);
				((Activity)mContext).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
			}
			else{
				EmmaAlert oAlert = new EmmaAlert((Activity)mContext);			
				oAlert.Show(mContext.getResources().getString(R.string.Alert), mContext.getResources().getString(R.string.probinreport), true);
			}
		}

	}



}
