/*
 * Exercises the feedback screen, EmmaFeedbackActivity, which shows one question per page of a
 * ViewFlipper and then a last page holding the remarks and save button. Answers build up in its
 * AnswerList field as comma-joined "question-answer" pairs, both counted from 1, so taps on rows 0
 * and 1 give "1-1,2-2"; Previous and back trim the last pair. Screens open through open() and are
 * answered through answer(), with intents built either by a real history or tracking screen over
 * caseScreen's header or directly by feedbackIntent. Saved feedback is checked by reopening the
 * ticket, which locks the answers, or by reading the JSON file under the stub.state folder.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The customer feedback on a finished repair (EmmaFeedbackActivity on feedbacklib), opened
 * from the history list and the tracking screen, against the stand-in's questions and saved answers.
 * Each test that saves feedback uses its own case of stubs/data/cases.txt as the ticket.
 */
public class FeedbackTest extends AppTest {

	@Before
	public void noAlertYet() {
		// Cleared so alertMessage() sees only this test's alerts.
		EmmaAlert.alertdialog = null;
	}

	/** The job: every question answered, remarks saved, the screen closes; reopened, all is locked. */
	@Test
	public void answersAndRemarksAreSavedAndReopenLocked() throws Exception {
		signUp("Malaysia", "Ipoh");
		Activity oHistory = Robolectric.buildActivity(RepairHistoryActivity.class,
				caseScreen(RepairHistoryActivity.class, "700101", "Y")).setup().get();
		settle();
		ListView oCases = (ListView) oHistory.findViewById(R.id.list);
		oCases.getChildAt(0).findViewById(R.id.btnfeedback).performClick();
		Intent oOpen = nextStarted(oHistory);
		// The button passes the case's own location and resource from the header, 101 and 2001,
		// not the 2002 that feedbackIntent uses.
		assertEquals("700101", oOpen.getStringExtra("Idticket"));
		assertEquals("101", oOpen.getStringExtra("Idlocation"));
		assertEquals("2001", oOpen.getStringExtra("Idresource"));

		EmmaFeedbackActivity oFeedback = open(oOpen);
		ViewFlipper oPages = (ViewFlipper) oFeedback.findViewById(R.id.myviewflipper);
		// Five question pages plus the remarks page make 6 children, and the counter reads "n /
		// 5".
		assertEquals(6, oPages.getChildCount());
		assertEquals("1 / 5", text(oPages.getChildAt(0), R.id.feedbackcount));
		assertEquals("How satisfied are you with the repair service overall?",
				text(oPages.getChildAt(0), R.id.feedbackquestion));
		// Each pick is a row position; every answer moves one page on, so after five the flipper
		// shows child 5, the remarks page with its controls visible.
		int[] oPicks = { 0, 1, 1, 2, 0 };
		for (int oPick : oPicks) {
			answer(oFeedback, oPick);
		}
		assertEquals(5, oPages.getDisplayedChild());
		assertEquals(View.VISIBLE, oFeedback.findViewById(R.id.controlslayout).getVisibility());
		((EditText) oFeedback.findViewById(R.id.fbremarks)).setText("Fixed on the first visit.");
		oFeedback.findViewById(R.id.btnsavefeedback).performClick();
		settle();
		assertEquals("Feedback data saved Successfully.", ShadowToast.getTextOfLatestToast());
		// A successful save shows the toast and closes the screen.
		assertTrue(oFeedback.isFinishing());

		// Reopening the same ticket loads the saved feedback: each answer list has its saved
		// position checked and is disabled, the remarks come back, and save is disabled.
		EmmaFeedbackActivity oAgain = open(oOpen);
		ViewFlipper oSaved = (ViewFlipper) oAgain.findViewById(R.id.myviewflipper);
		for (int i = 0; i < oPicks.length; i++) {
			ListView oAnswers = (ListView) oSaved.getChildAt(i).findViewById(R.id.answerslist);
			assertEquals(oPicks[i], oAnswers.getCheckedItemPosition());
			assertFalse(oAnswers.isEnabled());
		}
		assertEquals("Fixed on the first visit.", text(oSaved.getChildAt(5), R.id.fbremarks));
		assertFalse(oAgain.findViewById(R.id.btnsavefeedback).isEnabled());
	}

	/** Next with no answer checked, or no question loaded, stays on the page and asks for one (ValidateSelection). */
	@Test
	public void nextWithoutAnAnswerAsksForOne() throws Exception {
		EmmaFeedbackActivity oFeedback = open(feedbackIntent("700102"));
		// Nothing is tapped, so Next must keep page 0 and leave AnswerList empty.
		oFeedback.findViewById(R.id.btnnext).performClick();
		assertEquals("Please select an answer to continue.", alertMessage());
		assertEquals(0, ((ViewFlipper) oFeedback.findViewById(R.id.myviewflipper)).getDisplayedChild());
		assertEquals("", oFeedback.AnswerList);
		// a ticket the service has no questions for
		EmmaAlert.alertdialog = null;
		// Ticket 799999 loads no questions, and Next still gives the same alert rather than moving
		// on.
		open(feedbackIntent("799999")).findViewById(R.id.btnnext).performClick();
		assertEquals("Please select an answer to continue.", alertMessage());
	}

	/** Previous goes back one question and drops its answer, so answering again replaces it. */
	@Test
	public void previousDropsTheLastAnswer() throws Exception {
		EmmaFeedbackActivity oFeedback = open(feedbackIntent("700103"));
		answer(oFeedback, 0);
		answer(oFeedback, 1);
		assertEquals("1-1,2-2", oFeedback.AnswerList);
		// Previous returns to the second question (child 1) and removes its pair "2-2".
		oFeedback.findViewById(R.id.btnprev).performClick();
		settle();
		assertEquals(1, ((ViewFlipper) oFeedback.findViewById(R.id.myviewflipper)).getDisplayedChild());
		assertEquals("1-1", oFeedback.AnswerList);
		// Row 3 is answer 4, so the new pair "2-4" takes the dropped one's place.
		answer(oFeedback, 3);
		assertEquals("1-1,2-4", oFeedback.AnswerList);
	}

	/** Back from the confirmation page, by its own button or the home button, reopens the last question and drops its answer. */
	@Test
	public void backFromTheConfirmationPageReopensTheLastQuestion() throws Exception {
		EmmaFeedbackActivity oFeedback = open(feedbackIntent("700103"));
		ViewFlipper oPages = (ViewFlipper) oFeedback.findViewById(R.id.myviewflipper);
		for (int i = 0; i < 5; i++) {
			answer(oFeedback, 0);
		}
		// Back from the remarks page returns to question 5 and drops its "5-1", leaving four
		// pairs.
		oFeedback.findViewById(R.id.btnprevious).performClick();
		settle();
		assertEquals("1-1,2-1,3-1,4-1", oFeedback.AnswerList);
		answer(oFeedback, 1);
		assertEquals("1-1,2-1,3-1,4-1,5-2", oFeedback.AnswerList);
		// The home item, sent through onOptionsItemSelected, does the same: child 4 again,
		// navigation shown, save controls hidden, and "5-2" dropped.
		oFeedback.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle();
		assertEquals(4, oPages.getDisplayedChild());
		assertEquals(View.VISIBLE, oFeedback.findViewById(R.id.navigationlayout).getVisibility());
		assertEquals(View.GONE, oFeedback.findViewById(R.id.controlslayout).getVisibility());
		assertEquals("1-1,2-1,3-1,4-1", oFeedback.AnswerList);
	}

	/** On a short screen the answers scroll: the row tapped further down is the answer recorded. */
	@Test
	public void scrolledAnswerListRecordsTheTappedRow() throws Exception {
		EmmaFeedbackActivity oFeedback = open(feedbackIntent("700102"));
		ViewFlipper oPages = (ViewFlipper) oFeedback.findViewById(R.id.myviewflipper);
		ListView oAnswers = (ListView) oPages.getCurrentView().findViewById(R.id.answerslist);
		// The list is cut to two rows' height so that row 3 can be reached only by scrolling.
		oAnswers.getLayoutParams().height = oAnswers.getChildAt(0).getHeight() * 2;
		oAnswers.requestLayout();
		oAnswers.setSelection(3);
		settle();
		// After setSelection(3) the first visible position is above 0, so row 3's child index is
		// below 3; the click then passes that child with adapter position 3, and "1-4" shows the
		// answer follows the position, not the child index.
		int oRow = 3 - oAnswers.getFirstVisiblePosition();
		assertTrue(oRow < 3);
		oAnswers.performItemClick(oAnswers.getChildAt(oRow), 3, oAnswers.getItemIdAtPosition(3));
		settle();
		assertEquals("1-4", oFeedback.AnswerList);
	}

	/** The tracking screen of a case at status 5 opens its questions; the saved feedback carries its location, resource and remarks. */
	@Test
	public void trackingScreenFeedbackCarriesTheCaseLocationAndResource() throws Exception {
		// Deleting first makes sure the file read below comes from this save; File.delete just
		// returns false when nothing is there.
		File oStored = new File(System.getProperty("stub.state"), "feedback/700106.json");
		oStored.delete();
		Activity oTracking = Robolectric.buildActivity(RepairTrackingActivity.class,
				caseScreen(RepairTrackingActivity.class, "700106", "N")).setup().get();
		// The header's StatusId "5" makes the tracking screen show its feedback button.
		View oButton = oTracking.findViewById(R.id.btnfeedback);
		assertEquals(View.VISIBLE, oButton.getVisibility());
		oButton.performClick();
		EmmaFeedbackActivity oFeedback = open(nextStarted(oTracking));
		ViewFlipper oPages = (ViewFlipper) oFeedback.findViewById(R.id.myviewflipper);
		assertEquals(6, oPages.getChildCount());
		assertEquals("1 / 5", text(oPages.getChildAt(0), R.id.feedbackcount));
		for (int i = 0; i < 5; i++) {
			answer(oFeedback, 0);
		}
		((EditText) oFeedback.findViewById(R.id.fbremarks)).setText("Réparé à temps, 谢谢");
		oFeedback.findViewById(R.id.btnsavefeedback).performClick();
		settle();
		// case 700106 of stubs/data/cases.txt: location 101, resource 2001
		JSONObject oSaved = new JSONObject(new String(Files.readAllBytes(oStored.toPath()), "UTF-8"));
		assertEquals("101", oSaved.getString("Idlocation"));
		assertEquals("2001", oSaved.getString("Idresource"));
		assertEquals("Réparé à temps, 谢谢", oSaved.getString("Remarks"));
	}

	private static EmmaFeedbackActivity open(Intent intent) {
		// setup() and settle() let the questions load before callers look at the pages.
		EmmaFeedbackActivity oFeedback = Robolectric.buildActivity(EmmaFeedbackActivity.class, intent).setup().get();
		settle();
		return oFeedback;
	}

	/** Taps the answer row at the given position on the question on screen, as the user does. */
	private static void answer(EmmaFeedbackActivity feedback, int position) {
		ViewFlipper oPages = (ViewFlipper) feedback.findViewById(R.id.myviewflipper);
		ListView oAnswers = (ListView) oPages.getCurrentView().findViewById(R.id.answerslist);
		// getChildAt(position) assumes the row is on screen with child index equal to position,
		// which holds only while the list is unscrolled; the scrolling test calls performItemClick
		// itself for that reason.
		oAnswers.performItemClick(oAnswers.getChildAt(position), position, oAnswers.getItemIdAtPosition(position));
		settle();
	}

	/** The intent the history list's feedback button builds for a case of stubs/data/cases.txt. */
	private static Intent feedbackIntent(String caseId) {
		Intent oIntent = new Intent();
		oIntent.putExtra("UserName", "");
		oIntent.putExtra("Idticket", caseId);
		oIntent.putExtra("Idresource", "2002");
		oIntent.putExtra("Idlocation", "101");
		// A fixed service address is enough, as every test here runs against the same service.
		oIntent.putExtra("ServiceUrl", "https://service.example/FSEService/FSEService.svc");
		return oIntent;
	}

	/** The case header CaseTrackService hands to the tracking or history screen. */
	private static Intent caseScreen(Class<? extends Activity> screen, String caseId, String closed) {
		HashMap<String, String> oCase = new HashMap<String, String>();
		oCase.put("IsContactLog", "No");
		oCase.put("CaseId", caseId);
		oCase.put("CreatedDate", "01/05/2025");
		// The closed flag sets only Status and ClosedDate; StatusId is "5" either way.
		oCase.put("Status", closed.equals("Y") ? "Closed" : "Open");
		oCase.put("Problem", "Left hinge broken");
		oCase.put("ETD_Date", "01/10/2025");
		oCase.put("ClosedDate", closed.equals("Y") ? "01/12/2025" : "");
		oCase.put("TechnicianName", "K. Wong");
		oCase.put("RepairActivity", "Replaced the left hinge");
		oCase.put("AppointmentDate", "");
		oCase.put("StatusId", "5");
		oCase.put("IsOnsite", "False");
		oCase.put("ProposalNumber", "");
		oCase.put("Idlocation", "101");
		oCase.put("Idresource", "2001");
		ArrayList<HashMap<String, String>> oList = new ArrayList<HashMap<String, String>>();
		oList.add(oCase);
		Intent oIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		// The screens read the case from a one-element list under "headerlist".
		oIntent.putExtra("headerlist", oList);
		return oIntent;
	}
}
