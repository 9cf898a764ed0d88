/*
 * Exercises repair tracking end to end under Robolectric. Each test signs up a profile and
 * registers a unit that already has cases behind it. It then opens the tracking or history screen
 * the way a My Products row or the home button would, and checks which status image, texts and
 * buttons show. productAction builds My Products, discards the screens already started, taps one
 * action of the first row and hands back the intent that tap fires, which the test then builds
 * into the next activity. The report download is judged by the files left in FSEReports and by the
 * viewer intent it starts.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdador.my.acc.service.DownloadReports;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Repair tracking (given case or picker), repair history, and the report downloads. */
public class RepairTrackingTest extends AppTest {

	@Test
	public void openCaseTrackedFromMyProductsShowsStatusImageAndDetails() throws Exception {
		signUp("Malaysia", "Kuala Lumpur");
		// This bare Activity is only passed to registerUnit. The screens under test are built
		// later from the intents the app fires.
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// earlier cases: 700104 closed, 700105 open under repair (status 3) with a technician
		registerUnit(oActivity, "NXNB14TW0A600000000135", LocalDate.now());

		// The tap must route to RepairTrackingActivity. The same intent is reused to build that
		// screen, so it carries whatever extras My Products put in.
		Intent oIntent = productAction(R.id.tocase);
		assertEquals(RepairTrackingActivity.class.getName(), oIntent.getComponent().getClassName());
		Activity oTracking = Robolectric.buildActivity(RepairTrackingActivity.class, oIntent).setup().get();
		// The tracked case is the open 700105 at status 3, not the closed 700104, so the image
		// must be the one created from R.drawable.status3. A different stage would show up as a
		// different resource id.
		assertEquals(R.drawable.status3, imageOf(oTracking, R.id.status));
		assertEquals(View.GONE, oTracking.findViewById(R.id.pending).getVisibility());
		assertEquals("Request ID 700105", text(oTracking, R.id.case_id_close));
		// Both dates are relative to today in dd/MM/yyyy: the case was created five days ago and
		// its ETD is four days ahead.
		assertEquals("Created: " + day(-5), text(oTracking, R.id.case_date_close));
		assertEquals("ETD Date: " + day(4), text(oTracking, R.id.case_datecl_close));
		assertEquals("No power after a system update", text(oTracking, R.id.case_problem));
		// While the case is open, the technician's name shows in doneby.
		assertEquals("M. Lee", text(oTracking, R.id.doneby));
		assertEquals(View.VISIBLE, oTracking.findViewById(R.id.doneby).getVisibility());
		// At stage 3 with no proposal, the notes, proposal, report button and feedback button are
		// all collapsed (GONE), not merely blank.
		assertEquals(View.GONE, oTracking.findViewById(R.id.donenotes).getVisibility());
		assertEquals(View.GONE, oTracking.findViewById(R.id.proposal).getVisibility());
		assertEquals(View.GONE, oTracking.findViewById(R.id.btnreport).getVisibility());
		assertEquals(View.GONE, oTracking.findViewById(R.id.btnfeedback).getVisibility());
	}

	@Test
	public void historyListsClosedCasesHidingWhatTheyLack() throws Exception {
		signUp("Singapore", "Singapore");
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// closed cases 700102 (with a proposal) and 700103 (without)
		registerUnit(oActivity, "NXNB15TW0A600000000134", LocalDate.now());

		Intent oIntent = productAction(R.id.casehistory);
		assertEquals(RepairHistoryActivity.class.getName(), oIntent.getComponent().getClassName());
		Activity oHistory = Robolectric.buildActivity(RepairHistoryActivity.class, oIntent).setup().get();
		ListView oList = (ListView) oHistory.findViewById(R.id.list);
		// Each of the two closed cases becomes exactly one row.
		assertEquals(2, oList.getAdapter().getCount());

		// Row 0 holds 700103, so rows run newest first, ahead of 700102.
		View oNewest = oList.getAdapter().getView(0, null, oList);
		assertEquals("700103", text(oNewest, R.id.case_id_close));
		// The closed date is 52 days ago, under a "Closed Date:" label.
		assertEquals("Closed Date: " + day(-52), text(oNewest, R.id.case_datecl_close));
		assertEquals("L. Tan", text(oNewest, R.id.doneby));
		// Without a proposal, the number, its header and the report link all collapse, and the row
		// keeps no empty space for them.
		assertEquals(View.GONE, oNewest.findViewById(R.id.proposal).getVisibility());
		assertEquals(View.GONE, oNewest.findViewById(R.id.proposal_hdr).getVisibility());
		assertEquals(View.GONE, oNewest.findViewById(R.id.proposalreport).getVisibility());
		// While the profile has a country, the feedback button stays hidden.
		assertEquals(View.GONE, oNewest.findViewById(R.id.btnfeedback).getVisibility());

		View oOlder = oList.getAdapter().getView(1, null, oList);
		// The proposal number is shown exactly as the case holds it, QP- prefix included, and it
		// brings the report link with it.
		assertEquals("QP-700102", text(oOlder, R.id.proposal));
		assertEquals(View.VISIBLE, oOlder.findViewById(R.id.proposalreport).getVisibility());
		assertEquals(View.GONE, oOlder.findViewById(R.id.btnfeedback).getVisibility());

		// no profile, so no country: the rows still draw, with their feedback button
		oHistory.deleteDatabase("ACCDB");
		// The rebuild uses the same intent, so the missing profile is the only change, and row 0's
		// feedback button flips from GONE to VISIBLE.
		oHistory = Robolectric.buildActivity(RepairHistoryActivity.class, oIntent).setup().get();
		oList = (ListView) oHistory.findViewById(R.id.list);
		assertEquals(View.VISIBLE, oList.getAdapter().getView(0, null, oList).findViewById(R.id.btnfeedback).getVisibility());
	}

	@Test
	public void proposalDownloadWritesThePdfAndOpensTheViewer() throws Exception {
		signUp("Malaysia", "Penang");
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// open case 700106, ready (status 5), with proposal QP-700106
		registerUnit(oActivity, "NXNB15TW0A600000000136", LocalDate.now());
		// This case is at status 5 with proposal QP-700106, so unlike the stage-3 case its
		// proposal text and feedback button show.
		Activity oTracking = Robolectric.buildActivity(RepairTrackingActivity.class, productAction(R.id.tocase)).setup().get();
		assertEquals("QP-700106", text(oTracking, R.id.proposal));
		assertEquals(View.VISIBLE, oTracking.findViewById(R.id.btnfeedback).getVisibility());

		// The test must create the reports folder itself so it can seed a file there before the
		// click.
		File oDir = new File(Environment.getExternalStorageDirectory(), "FSEReports");
		oDir.mkdirs();
		// An older report is planted here so the test can show that the download clears earlier
		// files from the folder.
		File oEarlier = new File(oDir, "700101-RCReport.pdf");
		// One byte is enough, since only the file's existence is checked afterwards.
		Files.write(oEarlier.toPath(), new byte[] { 1 });
		oTracking.findViewById(R.id.btnreport).performClick();
		settle();

		// The saved name is the proposal number plus -Proposal.pdf, so QP-700106 becomes
		// QP-700106-Proposal.pdf.
		File oPdf = new File(oDir, "QP-700106-Proposal.pdf");
		// ISO-8859-1 maps every byte to one char, so the %PDF header is compared byte for byte
		// whatever binary follows.
		assertTrue(new String(Files.readAllBytes(oPdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		assertFalse(oEarlier.exists());
		Intent oView = nextStarted(oTracking);
		assertEquals(MuPDFActivity.class.getName(), oView.getComponent().getClassName());
		// The viewer is pointed at the path of the file just checked, not at a remote address.
		assertEquals(oPdf.getPath(), oView.getData().getPath());
		Activity oViewer = Robolectric.buildActivity(MuPDFActivity.class, oView).setup().get();
		// The title comes from the intent's ReportName extra, so the proposal download must pass
		// "Proposal Document".
		assertEquals("Proposal Document", oViewer.getTitle().toString());
	}

	@Test
	public void failedDownloadShowsTheAlert() throws Exception {
		signUp("Malaysia", "Melaka");
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Screens started during sign-up are cleared first, so the null check at the end only sees
		// what the download itself starts.
		drainStarted(oActivity);
		// This proposal number has no report behind it, so the download has to fail.
		new DownloadReports(oActivity, true, "101").download("QP-000000");
		settle();
		assertEquals(oActivity.getString(R.string.probinreport), alertMessage());
		// A failed download must leave the viewer unopened.
		assertNull(nextStarted(oActivity));
	}

	@Test
	public void pickerListsUnitsWithAnOpenCaseOrAlertsWhenNone() throws Exception {
		signUp("Malaysia", "Ipoh");
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// This unit has no open case, so the home tracking button finds nothing to offer.
		registerUnit(oActivity, "NXMN27TW0A600000000110", LocalDate.now());
		fromHome(R.id.repair_tracking, RepairTrackingActivity.class);
		settle();
		// The first attempt must raise the nocasecreated alert instead of a picker.
		assertEquals(oActivity.getString(R.string.nocasecreated), alertMessage());
		EmmaAlert.alertdialog.dismiss();

		// open onsite case 700108, ready (status 5), appointment set
		registerUnit(oActivity, "NXDT60TW0A600000000138", LocalDate.now());
		Activity oPicker = fromHome(R.id.repair_tracking, RepairTrackingActivity.class);
		settle();
		// Of the two registered units, only the one with an open case appears in the picker
		// dialog.
		Dialog oDialog = ShadowDialog.getLatestDialog();
		ListView oList = (ListView) oDialog.findViewById(R.id.dialog_prod_list);
		assertEquals(1, oList.getAdapter().getCount());
		View oRow = oList.getAdapter().getView(0, null, oList);
		assertEquals("NXDT60TW0A600000000138", text(oRow, R.id.serialnum_exp));
		// Picking a row finishes the picker and starts a fresh RepairTrackingActivity for that
		// unit.
		oList.performItemClick(oRow, 0, 0);
		settle();
		assertTrue(oPicker.isFinishing());

		Intent oIntent = nextStarted(oPicker);
		assertEquals(RepairTrackingActivity.class.getName(), oIntent.getComponent().getClassName());
		Activity oTracking = Robolectric.buildActivity(RepairTrackingActivity.class, oIntent).setup().get();
		// Onsite cases draw from their own image set, so stage 5 shows onsitestatus5. The
		// appointment layout shows because an appointment is set.
		assertEquals(R.drawable.onsitestatus5, imageOf(oTracking, R.id.status));
		assertEquals(View.VISIBLE, oTracking.findViewById(R.id.app_lay).getVisibility());
		assertEquals(View.VISIBLE, oTracking.findViewById(R.id.btnfeedback).getVisibility());
		// The technician line is hidden for this case, yet feedback still receives R. Kumar, so
		// the name comes from the case data rather than from the visible field.
		assertEquals(View.GONE, oTracking.findViewById(R.id.doneby).getVisibility());
		// its feedback names the case's technician
		oTracking.findViewById(R.id.btnfeedback).performClick();
		assertEquals("R. Kumar", nextStarted(oTracking).getStringExtra("UserName"));
	}

	/** Opens My Products, taps the given action of its first row, and returns the screen it starts. */
	private static Intent productAction(int id) {
		Activity oProducts = Robolectric.buildActivity(MyProductsActivity.class).setup().get();
		settle();
		// Intents My Products fired while loading are discarded, so the nextStarted call below
		// returns the one caused by the tap.
		drainStarted(oProducts);
		ListView oList = (ListView) oProducts.findViewById(R.id.productlist);
		// getView(0, ...) inflates row 0 straight from the adapter, so the click reaches the
		// listeners the adapter binds without the list being laid out.
		oList.getAdapter().getView(0, null, oList).findViewById(id).performClick();
		settle();
		return nextStarted(oProducts);
	}

	private static void drainStarted(Activity oActivity) {
		// The body is empty on purpose: the loop ends only because each nextStarted call takes one
		// intent off the queue.
		while (nextStarted(oActivity) != null) {
			// screens started before this point
		}
	}

	private static int imageOf(Activity oActivity, int id) {
		// Robolectric records the resource a drawable was created from, so tests compare
		// R.drawable ids instead of pixels. The view must be an ImageView with a drawable set.
		return shadowOf(((ImageView) oActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A day relative to today as the screens show it. */
	private static String day(int offset) {
		// Negative offsets count back, so day(-52) is the closed date the history rows show.
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}
}
