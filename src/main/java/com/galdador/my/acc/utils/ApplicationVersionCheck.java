/*
 * Fetches the latest application version number in the background and compares it on the UI thread
 * with the version passed in. A different, non-zero number hides the progress bar and shows an
 * alert whose button starts AppDownLoader. Otherwise, including when the fetch yields 0, it
 * continues by running CountryService with the same progress bar.
 */
package com.galdador.my.acc.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.R;
import com.galdador.my.acc.service.CountryService;
import com.galdador.my.acc.service.EmmaVersionService;

/*****************************************************************
Class Name       :  ApplicationVersionCheck
Description      :  Checks the current version of application against the latest version from server.
					If updates available then prompt for updating else will continue.
******************************************************************/
public class ApplicationVersionCheck extends AsyncTask<String, Void, String>//AsyncTask<Params, Progress, Result>
{
	Context oContext;
	/**
	 * A NewVersion of 0 is treated as no answer from the service, and no update prompt is shown.
	 */
	int OldVersion,NewVersion=0;
	ProgressBar acercare_prog;
	
	public ApplicationVersionCheck(Context context,int oldVersion,ProgressBar acercare_prog)
	{
		oContext=context;
		OldVersion=oldVersion;
		this.acercare_prog=acercare_prog;
	}
	
	public int getApplicationVersion()
	{
		 //Getting webservice from EmmaVersionService
		 EmmaVersionService oService=new EmmaVersionService();
		 return oService.GetApplicationVersion();
	}

	@Override
	protected String doInBackground(String... params)
	{
		//Receive Application Version
		NewVersion=getApplicationVersion();
		
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// Any difference counts as an update, so a server version lower than the installed one
		// also prompts a download.
		if(OldVersion != NewVersion && NewVersion!=0)
		{
			//If update is available
			acercare_prog.setVisibility(View.GONE);
			EmmaAlert Alert=new EmmaAlert(oContext, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					EmmaAlert.alertdialog.dismiss();
					//Start Downloading Updates
					AppDownLoader updatedownload=new AppDownLoader(oContext);
					updatedownload.execute("");					
				}
			});
			Alert.Show(oContext.getResources().getString(R.string.updavailable), oContext.getResources().getString(R.string.updatesavailable),false);
		}
		else
		{
			//If update is not available
			new CountryService(oContext,acercare_prog).execute();
		}
	}
}
