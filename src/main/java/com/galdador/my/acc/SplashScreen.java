/*
 * Launch screen that shows the app version and a country-specific title, then checks connectivity.
 * When online, it waits a short delay and runs an ApplicationVersionCheck with the numeric version
 * code and the progress bar. When offline, it hides the progress bar and shows an alert instead.
 * The country name from the stored profile chooses between the Malaysia, Singapore and default
 * texts. The two version helpers read the same package info and fall back to 0 or null when it
 * cannot be read.
 */
package com.galdador.my.acc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.ApplicationVersionCheck;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

public class SplashScreen extends Activity {
	/**
	 * Delay in milliseconds before the version check is posted.
	 */
	private int SPLASH_TIME_OUT = 50;
	ProgressBar acercare_prog;
	/**
	 * Static, so it holds the country last read by any instance.
	 */
	static String Country = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the layout is set, so crashes during the rest of setup also reach this
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.activity_splashscreen);

		Utility.getActionBarSettings(this, getString(R.string.app_name));
		Utility.setcustomfont(this, R.id.rootlayout);

		ActionBar bar = getActionBar();
		bar.hide();

		// Any exception in this block is caught and ignored, leaving the texts as the layout
		// defines them.
		try {
			Profile oProfile = new Profile(this);
			Country = oProfile.GetCountryName();
			TextView acercare = (TextView) findViewById(R.id.acercare);
			TextView txtnet2 = (TextView) findViewById(R.id.txtnet2);

			acercare_prog = (ProgressBar) findViewById(R.id.acercare_prog);

			String version = GetApplicationVersionName();

			// The version line is set only when the version name could be read.
			if (version != null) {
				TextView acercareversion = (TextView) findViewById(R.id.acercareversion);
				acercareversion.setText("Version " + version);
			}

			// Matching ignores case; any other country gets the generic app name and keeps the
			// layout's shipping text.
			if (Country.equalsIgnoreCase("Malaysia")) {
				acercare.setText(getResources().getString(R.string.app_name_my));
				txtnet2.setText(getResources().getString(R.string.shipped_my));
			} else if (Country.equalsIgnoreCase("Singapore")) {
				acercare.setText(getResources().getString(R.string.app_name_sg));
				txtnet2.setText(getResources().getString(R.string.shipped_sg));
			}else {
				acercare.setText(getResources().getString(R.string.app_name));
			}
		} catch (Exception e) {
		}

		acercare_prog.setVisibility(View.VISIBLE);

		TextView view = (TextView) findViewById(R.id.txtnet);

		// An offline start never reaches the version check, so the user stays on this screen with
		// the alert.
		if (Utility.isConnectingToInternet(this)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Errors while creating or starting the check are ignored.
					try {
						new ApplicationVersionCheck(SplashScreen.this,
								GetApplicationVersion(), acercare_prog).execute();
					} catch (Exception e) {
					}
				}
			}, SPLASH_TIME_OUT);
		} else {
			acercare_prog.setVisibility(View.GONE);
			EmmaAlert oAlert = new EmmaAlert(this);
			oAlert.Show(
					(getResources().getString(R.string.Alert)),
					(getResources().getString(R.string.internetconnection)),
					false);
		}
	}

	/*
	 * method to get the Application VersionCode
	 */
	public int GetApplicationVersion() {
		// Stays 0 if the package info lookup throws.
		int i = 0;
		try {
			// get ApplicationDetails
			PackageManager pm = getApplicationContext().getPackageManager();

			PackageInfo pi = pm.getPackageInfo(getApplicationContext()
					.getPackageName(), 0);

			i = pi.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/*
	 * method to get the Application VersionName
	 */
	public String GetApplicationVersionName() {
		// Stays null on failure; onCreate then skips the version label.
		String versionName = null;

		try {
			// get ApplicationDetails
			PackageManager pm = getApplicationContext().getPackageManager();

			PackageInfo pi = pm.getPackageInfo(getApplicationContext()
					.getPackageName(), 0);

			versionName = pi.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
