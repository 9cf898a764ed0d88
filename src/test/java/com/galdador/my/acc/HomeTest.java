/*
 * Checks the home screen, MainActivity, after signUp and registerUnit have stored a profile and
 * units. It covers the alert strip built from a unit's warranty end and its latest case, the
 * case-search dialog in the action bar, and the exit menu item. The first test files a real repair
 * request through RepairRequestService to get a fresh case number from the service's alert, then
 * expects the strip to show it. openSearch and search drive the dialog found through
 * ShadowDialog.getLatestDialog, and caseOf reads the case number from the started screen's
 * headerlist extra.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galdador.my.acc.service.RepairRequestService;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home screen: the warranty and case alert strip, the case search, the exit item. */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsWarrantyAndCaseAlertsAndStripOpensMyProducts() throws Exception {
		signUp("Malaysia", "Kuala Lumpur");
		// A plain Activity serves as the context for registering and requesting before the home
		// screen exists.
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// made 355 days ago with 12 months of warranty: bought that day, it ends within 30 days
		LocalDate oPurchase = LocalDate.now().minusDays(355);
		registerUnit(oActivity, "NXNB14TW0A500000000119", oPurchase);
		HashMap<String, String> oProd = new HashMap<String, String>();
		oProd.put("SerialNumber", "NXNB14TW0A500000000119");
		new RepairRequestService(oActivity, oProd).execute("Keyboard stops responding", "");
		settle();
		String oSent = oActivity.getString(R.string.sendservrequest);
		assertTrue(alertMessage(), alertMessage().startsWith(oSent));
		// The new case number is whatever follows the sendservrequest text in the alert.
		String caseId = alertMessage().substring(oSent.length());
		EmmaAlert.alertdialog.dismiss();

		MainActivity oHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// 12 months after a purchase 355 days ago is 365 or 366 days after it, so days comes out
		// as 10 or 11, inside the strip's window.
		long days = ChronoUnit.DAYS.between(LocalDate.now(), oPurchase.plusMonths(12));
		assertEquals(View.VISIBLE, oHome.findViewById(R.id.alertlayout).getVisibility());
		assertEquals("NXNB14TW0A500000000119", text(oHome, R.id.wtyalert1));
		assertEquals("NB14-310", text(oHome, R.id.prodmodel));
		assertEquals("Warranty Period will Expire in " + days + " days.", text(oHome, R.id.wtyalert2));
		assertEquals(caseId, text(oHome, R.id.wtyalert3));
		assertEquals("Request received", text(oHome, R.id.wtyalert4));

		oHome.findViewById(R.id.alertlayout).performClick();
		assertEquals(MyProductsActivity.class.getName(), nextStarted(oHome).getComponent().getClassName());

		shadowOf(oHome).clickMenuItem(R.id.exitmenu);
		assertTrue(oHome.isFinishing());
	}

	@Test
	public void stripHidesWithoutAlertsAndShowsACaseAlone() throws Exception {
		signUp("Malaysia", "Penang");
		MainActivity oHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// A fresh profile has no units and no cases, so the strip is hidden.
		assertEquals(View.GONE, oHome.findViewById(R.id.alertlayout).getVisibility());

		// a unit far from its warranty end whose earlier case 700112 is still open (final check)
		registerUnit(oHome, "NXTB10TW0A600000000141", LocalDate.now());
		// The home screen is rebuilt so that it reads the unit just registered.
		oHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, oHome.findViewById(R.id.alertlayout).getVisibility());
		// Bought today, the unit has no warranty alert, but its open case alone still shows the
		// strip.
		assertEquals(View.GONE, oHome.findViewById(R.id.wtyalertlayout).getVisibility());
		assertEquals(View.VISIBLE, oHome.findViewById(R.id.ticketalertlayout).getVisibility());
		assertEquals("700112", text(oHome, R.id.wtyalert3));
		assertEquals("Final check", text(oHome, R.id.wtyalert4));
	}

	@Test
	public void caseSearchOpensTrackingOrHistoryAndAlertsOnUnknownId() throws Exception {
		signUp("Malaysia", "Johor Bahru");
		MainActivity oHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// the unit's earlier cases: 700110 closed, 700111 open
		registerUnit(oHome, "NXMN27TW0A500000000140", LocalDate.now());

		// Drains the intents started so far so that the checks below see only what the search
		// starts.
		while (nextStarted(oHome) != null) {
			// screens the sign-up started
		}
		Dialog oDialog = openSearch(oHome);
		// With the field empty, search keeps the dialog open and starts nothing.
		oDialog.findViewById(R.id.search_btn).performClick();
		settle();
		assertTrue(oDialog.isShowing());
		assertNull(nextStarted(oHome));

		search(oHome, "700111");
		Intent oIntent = nextStarted(oHome);
		// An open case opens the tracking screen; the closed 700110 below opens the history screen
		// instead.
		assertEquals(RepairTrackingActivity.class.getName(), oIntent.getComponent().getClassName());
		assertEquals("700111", caseOf(oIntent));
		Activity oTracking = Robolectric.buildActivity(RepairTrackingActivity.class, oIntent).setup().get();
		// Building the tracking screen from the intent shows that it accepts the header and titles
		// it with the case number.
		assertEquals("Request ID 700111", text(oTracking, R.id.case_id_close));

		search(oHome, "700110");
		oIntent = nextStarted(oHome);
		assertEquals(RepairHistoryActivity.class.getName(), oIntent.getComponent().getClassName());
		assertEquals("700110", caseOf(oIntent));

		search(oHome, "999999");
		assertNull(nextStarted(oHome));
		// An unknown number starts nothing and shows the invalidcaseid alert.
		assertEquals(oHome.getString(R.string.invalidcaseid), alertMessage());
	}

	private static Dialog openSearch(Activity oHome) {
		// The search icon sits in the action bar's custom view; each click opens a new dialog, so
		// the latest one is the one just opened.
		oHome.getActionBar().getCustomView().findViewById(R.id.searchcase).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void search(Activity oHome, String caseId) {
		Dialog oDialog = openSearch(oHome);
		((EditText) oDialog.findViewById(R.id.casesearch)).setText(caseId);
		oDialog.findViewById(R.id.search_btn).performClick();
		settle();
	}

	@SuppressWarnings("unchecked")
	private static String caseOf(Intent oIntent) {
		// The header list is an ArrayList of maps, and the first map's CaseId is the case the
		// screen was opened for.
		return ((ArrayList<HashMap<String, String>>) oIntent.getSerializableExtra("headerlist")).get(0).get("CaseId");
	}
}
