/*
 * Drives SplashScreen under Robolectric and checks where it goes next. A fresh install opens the
 * profile screen with the country list, and a saved profile opens home. Offline, only an alert
 * shows. When the service reports a higher versionCode, the update is downloaded and installed.
 * The update tests steer the version check through files in the folder named by the stub.state
 * system property and delete them in finally, so later tests see the installed version again.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdador.my.acc.utils.Utility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start (SplashScreen: version check, country list, first screen) and the app update. */
public class StartTest extends AppTest {

	private static Activity splash() {
		// The alert field is static and shared between tests. Clearing it first means any
		// alertdialog found later can only have come from this splash.
		EmmaAlert.alertdialog = null;
		Activity oSplash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		settle();
		return oSplash;
	}

	private static PackageInfo installed() throws Exception {
		Context oApp = RuntimeEnvironment.getApplication();
		// Flag 0 asks for no extra package data; only versionName and versionCode are read.
		return oApp.getPackageManager().getPackageInfo(oApp.getPackageName(), 0);
	}

	@Test
	public void freshInstallOpensProfileWithTheCountryList() throws Exception {
		Activity oSplash = splash();
		assertEquals(oSplash.getString(R.string.app_name), text(oSplash, R.id.acercare));
		// The label is "Version " followed by the installed versionName.
		assertEquals("Version " + installed().versionName,
				((TextView) oSplash.findViewById(R.id.acercareversion)).getText().toString());

		Intent oNext = nextStarted(oSplash);
		assertEquals(ProfileActivity.class.getName(), oNext.getComponent().getClassName());
		// isFinishing confirms the splash finished itself after starting the profile screen.
		assertTrue(oSplash.isFinishing());

		Activity oProfile = Robolectric.buildActivity(ProfileActivity.class, oNext).setup().get();
		Spinner oCountry = (Spinner) oProfile.findViewById(R.id.country_edit);
		// The expected list is built from the bundled GetCountryMaster.txt with the placeholder
		// first, so an asset of 3 countries gives 4 spinner entries in the same order.
		JSONArray oAsset = new JSONArray(Utility.assettojson(oProfile, "GetCountryMaster.txt"));
		String[] expected = new String[oAsset.length() + 1];
		expected[0] = "[ Select Country ]";
		for (int i = 0; i < oAsset.length(); i++) {
			expected[i + 1] = oAsset.getJSONObject(i).getString("CountryName");
		}
		String[] shown = new String[oCountry.getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = (String) oCountry.getItemAtPosition(i);
		}
		assertArrayEquals(expected, shown);
	}

	@Test
	public void savedProfileOpensHome() throws Exception {
		// With a saved profile, the splash skips the profile screen.
		signUp("Singapore", "Singapore");
		Intent oNext = nextStarted(splash());
		assertEquals(MainActivity.class.getName(), oNext.getComponent().getClassName());
	}

	@Test
	public void offlineShowsTheInternetAlertAndOpensNothing() {
		ConnectivityManager oManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi network is set as active and available but DISCONNECTED, so the app's
		// connectivity check must fail even though a network object exists.
		shadowOf(oManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Activity oSplash = splash();
		// The extra wait gives a delayed start time to appear before the test asserts that nothing
		// opened.
		settle(1000);
		assertEquals(oSplash.getString(R.string.internetconnection), alertMessage());
		assertNull(nextStarted(oSplash));
	}

	@Test
	public void newerVersionDownloadsAndInstallsTheUpdate() throws Exception {
		Path oVersion = Paths.get(System.getProperty("stub.state"), "app-version");
		Files.createDirectories(oVersion.getParent());
		try {
			// versionCode + 1 is the smallest newer version, so an installed 12 is offered 13.
			Files.writeString(oVersion, String.valueOf(installed().versionCode + 1));
			Activity oSplash = splash();
			assertEquals(oSplash.getString(R.string.updatesavailable), alertMessage());
			// The update alert holds the start back, and no next screen opens before it is
			// answered.
			assertNull(nextStarted(oSplash));

			((Button) EmmaAlert.alertdialog.findViewById(R.id.btnOk)).performClick();
			settle();

			// the app's own folder: the shared download folder is open to other apps
			File oApk = new File(oSplash.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Emma.apk");
			// When app-package exists it names the file served as the update; otherwise the
			// default package under stubs/data is served. Either way, the saved APK must match it
			// byte for byte.
			Path oSetting = Paths.get(System.getProperty("stub.state"), "app-package");
			Path oServed = Files.exists(oSetting) ? Paths.get(Files.readString(oSetting).trim())
					: Paths.get("stubs/data/app-package.bin");
			assertArrayEquals(Files.readAllBytes(oServed), Files.readAllBytes(oApk.toPath()));
			// The progress label must end at "100 %", so the full length was counted.
			assertTrue(((TextView) oSplash.findViewById(R.id.percent_loader)).getText().toString().endsWith("100 %"));

			// The install is an ACTION_VIEW with the APK MIME type and a file Uri to the saved
			// copy in the app's own downloads folder.
			Intent oInstall = nextStarted(oSplash);
			assertNotNull(oInstall);
			assertEquals(Intent.ACTION_VIEW, oInstall.getAction());
			assertEquals("application/vnd.android.package-archive", oInstall.getType());
			assertEquals(Uri.fromFile(oApk), oInstall.getData());
		} finally {
			// Deleted in finally, so a failed assertion cannot leave later splash runs believing
			// an update is available.
			Files.deleteIfExists(oVersion);
		}
	}

	@Test
	public void failedUpdateDownloadShowsTheAlertAndInstallsNothing() throws Exception {
		Path oVersion = Paths.get(System.getProperty("stub.state"), "app-version");
		Path oPackage = oVersion.resolveSibling("app-package");
		Files.createDirectories(oVersion.getParent());
		try {
			Files.writeString(oVersion, String.valueOf(installed().versionCode + 1));
			// app-package points at a path that does not exist, so the update download has to
			// fail.
			Files.writeString(oPackage, oVersion.resolveSibling("no-such-package").toString());
			Activity oSplash = splash();
			((Button) EmmaAlert.alertdialog.findViewById(R.id.btnOk)).performClick();
			settle();
			// The failure shows the probserver alert, and the test asserts that nothing was
			// started.
			assertEquals(oSplash.getString(R.string.probserver), alertMessage());
			assertNull(nextStarted(oSplash));
		} finally {
			Files.deleteIfExists(oVersion);
			Files.deleteIfExists(oPackage);
		}
	}
}
