/*
 * Checks that error reports reach the service by reading what it stored as JSON files under the
 * folder named by the stub.state system property. The crash tests throw from a fresh thread while
 * a screen is open. They then find the stored report by a marker unique to the run and check its
 * trace, sender and country, and that the screen is finishing. The serial-number test runs
 * SNErrorService directly for a Singapore and an India profile and checks the alert shown and the
 * fields stored, including the refusal for an empty serial.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galdador.my.acc.service.SNErrorService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Crash report (UnCaughtException -> SendErrorLogService) and serial-number error report (SNErrorService). */
public class ErrorReportTest extends AppTest {

	/** The report the stand-in stored in its state folder whose text holds the marker, or null. */
	private static JSONObject stored(String folder, String marker) throws Exception {
		// listFiles returns null when the folder doesn't exist yet, for example before any report
		// of that kind was stored, so the loop is guarded and the method falls through to null.
		File[] oFiles = new File(System.getProperty("stub.state"), folder).listFiles();
		if (oFiles != null) {
			for (File oFile : oFiles) {
				String text = new String(Files.readAllBytes(oFile.toPath()), "UTF-8");
				// Files are matched by content, not by name; the first whose text contains the
				// marker is parsed, and since every marker carries System.nanoTime, reports left
				// by earlier runs never match.
				if (text.contains(marker)) {
					return new JSONObject(text);
				}
			}
		}
		return null;
	}

	/** Throws the marker on a thread of its own, as a background crash would, and lets the report go. */
	private static void crashOnAThread(final String marker) throws Exception {
		Thread oThread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException(marker);
			}
		});
		// join returns only after the thread has ended, and an uncaught exception's handler runs
		// on that thread before it ends, so the crash handler has already run when settle() is
		// called.
		oThread.start();
		oThread.join();
		settle();
	}

	@Test
	public void backgroundCrashReachesTheServiceWithItsTrace() throws Exception {
		signUp("Malaysia", "Kuala Lumpur");
		Activity oHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();

		final String marker = "crash-" + System.nanoTime();
		crashOnAThread(marker);

		JSONObject oReport = stored("crash-reports", marker);
		assertNotNull("no crash report stored", oReport);
		String body = oReport.getString("MessageBody");
		assertTrue(body, body.contains("java.lang.IllegalStateException: " + marker));
		// The Runnable is an inner class of this test, so its frame reads "at
		// com.galdador.my.acc.ErrorReportTest$1.run", which contains the class name checked here.
		assertTrue(body, body.contains("at " + getClass().getName()));
		assertEquals("test.user@example.com", oReport.getString("FromMail"));
		// The Malaysia profile from signUp gives the country code DB_MY.
		assertEquals("DB_MY", oReport.getString("Country"));
		assertTrue(oHome.isFinishing());
	}

	@Test
	public void crashBeforeTheFirstProfileIsStillReported() throws Exception {
		// No signUp here: the crash comes while the profile screen is open and no profile has been
		// saved.
		Activity oProfile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		settle();
		final String marker = "first-start-" + System.nanoTime();
		crashOnAThread(marker);

		assertNotNull("no crash report stored", stored("crash-reports", marker));
		assertTrue(oProfile.isFinishing());
	}

	@Test
	public void serialErrorReportGoesToTheProfilesAddress() throws Exception {
		signUp("Singapore", "Singapore");
		Activity oScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		String serial = "SG" + System.nanoTime();
		new SNErrorService(oScreen, serial).execute();
		settle();
		// An accepted report shows the willcallback text.
		assertEquals(oScreen.getString(R.string.willcallback), alertMessage());
		JSONObject oReport = stored("error-reports", serial);
		assertNotNull("no error report stored", oReport);
		assertEquals(serial, oReport.getString("Serialnumber"));
		assertEquals("care.sg@support.example", oReport.getString("ToMail"));
		assertEquals("test.user@example.com", oReport.getString("FromMail"));
		assertEquals("Test User", oReport.getString("CustomerName"));
		assertEquals("12345678", oReport.getString("MobileNumber"));
		assertEquals("DB_SG", oReport.getString("Country"));

		// a refusal shows the service's own text
		EmmaAlert.alertdialog = null;
		// An empty serial is refused, and the alert carries the service's own message instead of
		// willcallback.
		new SNErrorService(oScreen, "").execute();
		settle();
		assertEquals("Serial number is required.", alertMessage());

		// any other country goes to the regional address
		signUp("India", "Chennai");
		oScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		serial = "IN" + System.nanoTime();
		// Cleared again so the check below reads this report's alert, not the refusal's.
		EmmaAlert.alertdialog = null;
		new SNErrorService(oScreen, serial).execute();
		settle();
		assertEquals(oScreen.getString(R.string.willcallback), alertMessage());
		oReport = stored("error-reports", serial);
		assertNotNull("no error report stored", oReport);
		// Unlike the Singapore profile's own address above, India's report goes to the regional
		// address.
		assertEquals("care.regional@support.example", oReport.getString("ToMail"));
		assertEquals("DB_IN", oReport.getString("Country"));
	}
}
