/*
 * Abstract Robolectric base for the app's tests. Before every test it waits once for the test
 * service to accept connections. It also runs AsyncTask background work directly, so only the
 * main-thread steps are left for settle. The static helpers act out app flows and read back
 * alerts, list rows and the contact logs the service saved to disk.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.my.acc.service.ProfileService;
import com.galdador.my.acc.service.RegisterUnitsService;
import com.galdador.my.acc.sqlite.Profile;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: waits for the stand-in service (started by the build) and runs each
 * AsyncTask's background work inline, so a screen's service calls finish before the test looks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * This is static, so the wait happens once per JVM and later tests skip the connection loop.
	 */
	private static boolean serviceUp = false;

	@Before
	public void startApp() throws Exception {
		awaitService();
		// Runnable::run runs the background part on the calling thread inside execute, so only the
		// main-thread part is left queued for settle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static synchronized void awaitService() throws Exception {
		// The deadline is 120 seconds. Each attempt waits up to 1 second to connect, and retries
		// are 250 ms apart.
		long oEnd = System.currentTimeMillis() + 120000;
		while (!serviceUp) {
			try (Socket oSocket = new Socket()) {
				oSocket.connect(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 1000);
				serviceUp = true;
			} catch (Exception e) {
				if (System.currentTimeMillis() > oEnd) {
					throw new IllegalStateException("the stand-in service did not answer", e);
				}
				Thread.sleep(250);
			}
		}
	}

	/** Runs what the main thread has queued, including work posted up to the given delay. */
	static void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void settle() {
		settle(100);
	}

	/** The message of the EmmaAlert on screen, or null when none is showing. */
	static String alertMessage() {
		// The static field can still hold a dismissed dialog, which is why isShowing is checked.
		Dialog oDialog = EmmaAlert.alertdialog;
		if (oDialog == null || !oDialog.isShowing()) {
			return null;
		}
		return ((TextView) oDialog.findViewById(R.id.txtdialohMsg)).getText().toString();
	}

	/**
	 * A user as the start and the profile screen leave one: the country list loaded by SplashScreen,
	 * the local profile row, and the site id the stand-in service gave it (returned).
	 */
	static String signUp(String country, String city) throws Exception {
		// setup takes the screen through create, start and resume, and settle lets the splash
		// screen's service work finish.
		Activity oSplash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		settle();
		HashMap<String, String> oMap = new HashMap<String, String>();
		oMap.put("FirstName", "Test");
		oMap.put("LastName", "User");
		oMap.put("CountryCode", "+00");
		oMap.put("MobileNumber", "12345678");
		oMap.put("Email", "test.user@example.com");
		oMap.put("Country", country);
		oMap.put("Language", "English");
		oMap.put("Address", "1 Test Street");
		oMap.put("IdSite", "");
		oMap.put("City", city);
		oMap.put("Pincode", "50000");
		oMap.put("NewsUpdate", "No");
		Profile oProfile = new Profile(oSplash);
		// The row is written with IdSite empty before ProfileService runs. The site id returned is
		// whatever the profile holds after the service has run.
		oProfile.insertProfileDetails(oMap);
		new ProfileService(oSplash, false, false).execute();
		settle();
		if (EmmaAlert.alertdialog != null) {
			// The alert is dismissed so that a later alertMessage call sees only alerts raised by
			// the test itself.
			EmmaAlert.alertdialog.dismiss();
		}
		return oProfile.getIdSite();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static Intent nextStarted(Activity activity) {
		// Takes the next intent off the shadow's queue of started activities, or null when there
		// is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps a home tile and builds the screen it starts, which must come with no extras. */
	static <T extends Activity> T fromHome(int tile, Class<T> screen) {
		MainActivity oHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		oHome.findViewById(tile).performClick();
		Intent oIntent = nextStarted(oHome);
		// The screen is built from the same intent the tile sent, so it sees exactly what the home
		// screen passed.
		assertEquals(screen.getName(), oIntent.getComponent().getClassName());
		assertNull(oIntent.getExtras());
		return Robolectric.buildActivity(screen, oIntent).setup().get();
	}

	/** Registers a catalogue serial to the signed-up site through RegisterUnitsService, as the register screen does. */
	static void registerUnit(Activity activity, String serial, LocalDate purchase) {
		new RegisterUnitsService(activity).execute(serial,
				purchase.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
		settle();
		String oMessage = alertMessage();
		// Success means the alert text equals regsuccess. No alert, or any other text, throws with
		// that text in the message.
		if (!activity.getString(R.string.regsuccess).equals(oMessage)) {
			throw new IllegalStateException(serial + " not registered: " + oMessage);
		}
		EmmaAlert.alertdialog.dismiss();
	}

	/** The camera's or the gallery's part: a 1600x1200 JPEG photo in that file. */
	static File photo(File file) throws Exception {
		BufferedImage oImage = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
		Graphics2D oPaint = oImage.createGraphics();
		// A diagonal gradient fill. At 1600x1200 the long side is over 1024, so compressImage has
		// to scale the image down to 1024x768.
		oPaint.setPaint(new GradientPaint(0, 0, Color.BLUE, 1600, 1200, Color.ORANGE));
		oPaint.fillRect(0, 0, 1600, 1200);
		oPaint.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(oImage, "jpg", file);
		return file;
	}

	/** Attaches a camera picture: the source chooser's "Camera", a photo where it was told to write, the result. */
	static void takePhoto(Activity screen, View attach) throws Exception {
		attach.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent oCapture = nextStarted(screen);
		photo(new File(((Uri) oCapture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result carries no data, so the screen has to read the picture from the EXTRA_OUTPUT
		// file it chose.
		shadowOf(screen).receiveResult(oCapture, Activity.RESULT_OK, null);
	}

	/** The unit's row as My Products draws it. */
	static View productRow(MyProductsActivity screen, String serial) {
		ListView oList = (ListView) screen.findViewById(R.id.productlist);
		for (int i = 0; oList.getAdapter() != null && i < oList.getAdapter().getCount(); i++) {
			if (serial.equals(((HashMap<?, ?>) oList.getAdapter().getItem(i)).get("SerialNumber"))) {
				return oList.getAdapter().getView(i, null, oList);
			}
		}
		throw new AssertionError(serial + " is not listed");
	}

	/** The contact log of this type the stand-in recorded for the serial (its state folder), or null. */
	static JSONObject contactLog(String serial, String type) throws Exception {
		File[] oFiles = new File(System.getProperty("stub.state"), "contact-logs").listFiles();
		// listFiles returns null for a missing folder, which is treated as no logs. The first
		// match in listFiles order wins, and that order is not fixed.
		for (File oFile : oFiles == null ? new File[0] : oFiles) {
			JSONObject oLog = new JSONObject(new String(Files.readAllBytes(oFile.toPath()), "UTF-8"));
			// optString returns "" for an absent field, so a log without Keyvalue or Logtype never
			// matches a non-empty argument.
			if (serial.equals(oLog.optString("Keyvalue")) && type.equals(oLog.optString("Logtype"))) {
				return oLog;
			}
		}
		return null;
	}
}
