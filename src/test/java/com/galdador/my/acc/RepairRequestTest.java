/*
 * Covers the repair request flow: opening RepairRequestActivity for a given unit from My Products,
 * or through the home tile's unit picker. Each test signs up, registers its own serial with
 * registerUnit, then works the screen and reads back its alerts, the local RegisterUnits and
 * Profile rows, and the service's case or contact log. requestScreen repeats the picker route used
 * by most tests; host gives a plain Activity to use as a Context for the helpers and services.
 * Each test uses its own serial, so cases opened by one test cannot change another test's picker.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.my.acc.service.RepairRequestService;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.sqlite.RegisterUnits;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The repair request for a given or a picked unit, contact details, attachments and
 * submit, against the stand-in service (catalogue serials 146, 145, 150, 112, 111 and 149 are this
 * class's own).
 */
public class RepairRequestTest extends AppTest {

	/**
	 * One serial per test. TAKEN and FREE are both used in the picker test: one gets an open case,
	 * the other stays free.
	 */
	private static final String REQUESTED = "NXNB14TW0A600000000146";
	private static final String RULES = "NXNB14TW0A600000000145";
	private static final String CONTACT = "NXNB16TW0A600000000150";
	private static final String TAKEN = "NXPJX1TW0A600000000112";
	private static final String FREE = "NXPJX1TW0A600000000111";
	private static final String ATTACHED = "NXTB10TW0A600000000149";

	@Before
	public void noAlertYet() {
		// The alert is held in a static field; it is cleared so a dialog from an earlier test
		// cannot answer alertMessage().
		EmmaAlert.alertdialog = null;
	}

	/** The job: the unit's request is sent, its case number shown, the case open at the service as typed, the unit marked. */
	@Test
	public void requestIsSentShowsItsCaseNumberAndMarksTheUnit() throws Exception {
		signUp("India", "Mumbai");
		Activity oHost = host();
		LocalDate oBought = LocalDate.now().minusDays(20);
		// Twenty days before today keeps the unit in warranty, which the screen later shows.
		registerUnit(oHost, REQUESTED, oBought);
		// the local row the register screen keeps beside it (RegisterUnitsActivity.registerproduct_db)
		new RegisterUnits(oHost).insertProductRegister("Personal", REQUESTED,
				oBought.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), "N");

		MyProductsActivity oProducts = Robolectric.buildActivity(MyProductsActivity.class).setup().get();
		settle();
		// The row's repair button opens the request screen for that serial, and the intent is kept
		// so its result can be returned later.
		productRow(oProducts, REQUESTED).findViewById(R.id.torepreq).performClick();
		Intent oOpen = nextStarted(oProducts);
		RepairRequestActivity oScreen = Robolectric.buildActivity(RepairRequestActivity.class, oOpen).setup().get();
		// Unit details come from the service's product data; contact details come from the
		// signed-up profile.
		assertEquals(REQUESTED, text(oScreen, R.id.prod_id));
		assertEquals("Notebook - NB14-310", text(oScreen, R.id.prod_line));
		assertEquals("In Warranty", text(oScreen, R.id.prod_warrnty));
		assertEquals("Test User", text(oScreen, R.id.cust_name));
		assertEquals("test.user@example.com", text(oScreen, R.id.cust_email));
		assertEquals("12345678", text(oScreen, R.id.cust_num));
		assertEquals("India", text(oScreen, R.id.cust_country));

		((EditText) oScreen.findViewById(R.id.prob_descedit)).setText("The screen stays dark after start (स्क्रीन काली रहती है)");
		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		String oSent = oScreen.getString(R.string.sendservrequest);
		assertTrue(alertMessage(), alertMessage().startsWith(oSent));
		// The success message is the sendservrequest prefix followed by the new case number, so
		// cutting the prefix off leaves the case id.
		String oCase = alertMessage().substring(oSent.length());
		// getRegUnitsID("Y") lists the units flagged as having a request, and only the one just
		// sent appears.
		assertEquals(Arrays.asList(REQUESTED), new RegisterUnits(oScreen).getRegUnitsID("Y"));
		EmmaAlert.alertdialog.findViewById(R.id.btnOk).performClick();
		assertTrue(oScreen.isFinishing());

		// back on My Products the list reloads: the unit now tracks that case at the service
		shadowOf(oProducts).receiveResult(oOpen, shadowOf(oScreen).getResultCode(), shadowOf(oScreen).getResultIntent());
		settle();
		View oRow = productRow(oProducts, REQUESTED);
		// While its case is open the unit can take no second request; its case button opens
		// tracking for that case instead.
		assertFalse(oRow.findViewById(R.id.torepreq).isEnabled());
		oRow.findViewById(R.id.tocase).performClick();
		settle();
		Intent oTrack = nextStarted(oProducts);
		assertEquals(oCase, firstCase(oTrack));
		Activity oTracking = Robolectric.buildActivity(RepairTrackingActivity.class, oTrack).setup().get();
		// The Devanagari text checks that the description is stored and shown exactly as typed.
		assertEquals("The screen stays dark after start (स्क्रीन काली रहती है)", text(oTracking, R.id.case_problem));
	}

	/** Submitting asks for a description, and before that for the profile's address; nothing is sent. */
	@Test
	public void submitNeedsTheAddressAndADescription() throws Exception {
		signUp("India", "Kolkata");
		registerUnit(host(), RULES, LocalDate.now().minusDays(10));
		RepairRequestActivity oScreen = requestScreen(RULES);
		oScreen.findViewById(R.id.save_btn).performClick();
		// Description is checked first; the missing-address check only comes into play once a
		// description is there.
		assertEquals(oScreen.getString(R.string.probdesc), alertMessage());
		EmmaAlert.alertdialog.dismiss();
		((EditText) oScreen.findViewById(R.id.prob_descedit)).setText("Fan is loud");
		// The counter shows typed characters out of 500; "Fan is loud" is 11.
		assertEquals("11/500", text(oScreen, R.id.cust_char_len));

		Profile oProfile = new Profile(oScreen);
		HashMap<String, String> oNoAddress = oProfile.getProfileDetails();
		oNoAddress.put("Address", "");
		// Only the local profile row loses its address. The screen is reopened afterwards because
		// the check reads the row when the screen is built.
		oProfile.insertProfileDetails(oNoAddress);
		// the picker still offers the unit: no case was opened
		oScreen = requestScreen(RULES);
		((EditText) oScreen.findViewById(R.id.prob_descedit)).setText("Fan is loud");
		oScreen.findViewById(R.id.save_btn).performClick();
		// The address check blocks the submit, so the service sees no request.
		assertEquals(oScreen.getString(R.string.Addressrequired), alertMessage());
	}

	/** The contact dialog flags each empty required field; a valid save is stored, sent and shown. */
	@Test
	public void contactDialogChecksItsFieldsAndSavesTheProfile() throws Exception {
		signUp("India", "Jaipur");
		registerUnit(host(), CONTACT, LocalDate.now().minusDays(45));
		RepairRequestActivity oScreen = requestScreen(CONTACT);
		// sam3 opens the contact dialog, prefilled from the profile. Its country code is locked,
		// because it comes from the country.
		oScreen.findViewById(R.id.sam3).performClick();
		Dialog oDialog = ShadowDialog.getLatestDialog();
		assertEquals("Test", edit(oDialog, R.id.fname_edit).getText().toString());
		assertFalse(edit(oDialog, R.id.countrycode_edit).isEnabled());

		edit(oDialog, R.id.fname_edit).setText("");
		edit(oDialog, R.id.add_edit).setText("");
		edit(oDialog, R.id.pincode_edit).setText("");
		oDialog.findViewById(R.id.save_btn).performClick();
		String oRequired = oScreen.getString(R.string.validationmsg);
		assertEquals(oRequired, String.valueOf(edit(oDialog, R.id.fname_edit).getError()));
		assertEquals(oRequired, String.valueOf(edit(oDialog, R.id.add_edit).getError()));
		assertEquals(oRequired, String.valueOf(edit(oDialog, R.id.pincode_edit).getError()));
		// Mobile and city were left filled, so only the three emptied fields are flagged.
		assertNull(edit(oDialog, R.id.mobile_edit).getError());
		assertNull(edit(oDialog, R.id.city_edit).getError());
		assertTrue(oDialog.isShowing());
		// A failed check keeps the dialog open and leaves the local profile unchanged.
		assertEquals("Test", new Profile(oScreen).getProfileDetails().get("FirstName"));

		edit(oDialog, R.id.fname_edit).setText("Asha");
		edit(oDialog, R.id.lname_edit).setText("Rao");
		edit(oDialog, R.id.add_edit).setText("12 Park Street");
		edit(oDialog, R.id.pincode_edit).setText("302001");
		edit(oDialog, R.id.mobile_edit).setText("98765432");
		// A valid save closes the dialog, updates the local row and the service, and refreshes the
		// name and number shown on the screen.
		oDialog.findViewById(R.id.save_btn).performClick();
		settle();
		assertFalse(oDialog.isShowing());
		// the service took it (ProfileService shows this only on its success answer)
		assertEquals(oScreen.getString(R.string.profupdated), alertMessage());
		HashMap<String, String> oSaved = new Profile(oScreen).getProfileDetails();
		assertEquals("Asha", oSaved.get("FirstName"));
		assertEquals("12 Park Street", oSaved.get("Address"));
		assertEquals("98765432", oSaved.get("MobileNumber"));
		assertEquals("Asha Rao", text(oScreen, R.id.cust_name));
		assertEquals("98765432", text(oScreen, R.id.cust_num));
	}

	/** Opened from the home tile: no units, an open case, all taken, and a free unit picked. */
	@Test
	public void pickerAlertsWithoutUnitsOrFreeOnesAndOpensThePickedUnit() throws Exception {
		signUp("India", "Hyderabad");
		// With no registered units the picker alerts regprodtorep, and its OK sends the user to
		// RegisterUnitsActivity and closes the picker.
		RepairRequestActivity oPicker = fromHome(R.id.repair_request, RepairRequestActivity.class);
		settle();
		assertEquals(oPicker.getString(R.string.regprodtorep), alertMessage());
		EmmaAlert.alertdialog.findViewById(R.id.btnOk).performClick();
		assertEquals(RegisterUnitsActivity.class.getName(), nextStarted(oPicker).getComponent().getClassName());
		assertTrue(oPicker.isFinishing());

		Activity oHost = host();
		registerUnit(oHost, TAKEN, LocalDate.now().minusDays(30));
		oPicker = fromHome(R.id.repair_request, RepairRequestActivity.class);
		settle();
		// The list is taken while the unit still looks free, so the click below tests the check
		// made at pick time.
		ListView oList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prod_list);
		// meanwhile a case is opened for it elsewhere
		HashMap<String, String> oProd = new HashMap<String, String>();
		oProd.put("SerialNumber", TAKEN);
		// The arguments are the description and an empty second value; opening a case through the
		// service directly marks the unit as taken.
		new RepairRequestService(oHost, oProd).execute("Lamp flickers", "");
		settle();
		EmmaAlert.alertdialog.dismiss();
		// Picking the now-taken unit asks the service for its case status, which reports the open
		// case.
		oList.performItemClick(oList.getAdapter().getView(0, null, oList), 0, 0);
		settle();
		assertEquals(oPicker.getString(R.string.opencaseexists), alertMessage());
		EmmaAlert.alertdialog.dismiss();

		oPicker = fromHome(R.id.repair_request, RepairRequestActivity.class);
		settle();
		// Every registered unit now has an open case, so the picker alerts openrequests instead of
		// showing a list.
		assertEquals(oPicker.getString(R.string.openrequests), alertMessage());
		EmmaAlert.alertdialog.dismiss();

		registerUnit(oHost, FREE, LocalDate.now().minusDays(30));
		oPicker = fromHome(R.id.repair_request, RepairRequestActivity.class);
		settle();
		oList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prod_list);
		// Only the free unit is offered; the taken one is filtered out.
		assertEquals(1, oList.getAdapter().getCount());
		View oItem = oList.getAdapter().getView(0, null, oList);
		assertEquals(FREE, ((TextView) oItem.findViewById(R.id.serialnum_exp)).getText().toString());
		// Picking it opens the request screen for that serial and closes the picker.
		oList.performItemClick(oItem, 0, 0);
		settle();
		Intent oRequest = nextStarted(oPicker);
		assertTrue(oPicker.isFinishing());
		RepairRequestActivity oScreen = Robolectric.buildActivity(RepairRequestActivity.class, oRequest).setup().get();
		assertEquals(FREE, text(oScreen, R.id.prod_id));
	}

	/** With a camera picture the request goes up through UploadImage as a service-request log. */
	@Test
	public void requestWithAPictureGoesThroughUploadImage() throws Exception {
		signUp("India", "Lucknow");
		registerUnit(host(), ATTACHED, LocalDate.now().minusDays(20));
		RepairRequestActivity oScreen = requestScreen(ATTACHED);
		takePhoto(oScreen, oScreen.findViewById(R.id.attachements));
		// The label counts attachments out of three, and one preview view is added to
		// attach_layout.
		assertEquals("Attachments (1/3) (Max 1 Mb)", text(oScreen, R.id.attachements));
		assertEquals(1, ((ViewGroup) oScreen.findViewById(R.id.attach_layout)).getChildCount());

		((EditText) oScreen.findViewById(R.id.prob_descedit)).setText("Stand cracked, see the photo");
		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		// With a picture the reply is willcallback rather than the case-number message, and the
		// request is stored as a "Service Request" contact log.
		assertEquals(oScreen.getString(R.string.willcallback), alertMessage());
		JSONObject oLog = contactLog(ATTACHED, "Service Request");
		assertNotNull(oLog);
		assertEquals("Stand cracked, see the photo", oLog.getString("Notes"));
		// The service keeps attachments under the directory named by the stub.state property,
		// named by AttachmentId and "-POPImage1.jpg". The picture must be 1024 pixels wide when
		// read back.
		File oStored = new File(System.getProperty("stub.state"), "attachments/" + oLog.getString("AttachmentId") + "-POPImage1.jpg");
		assertEquals(1024, ImageIO.read(oStored).getWidth());
	}

	private static Activity host() {
		// A bare Activity is enough as the Context for registerUnit and the services.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The request screen for a unit as the home tile's picker opens it (RepairRequestSNService, then CaseStatusService). */
	private static RepairRequestActivity requestScreen(String serial) {
		// Each call opens a new picker from the home tile; the matching row is clicked with its
		// position also used as its id. If the serial is not offered, the test fails with an
		// AssertionError.
		RepairRequestActivity oPicker = fromHome(R.id.repair_request, RepairRequestActivity.class);
		settle();
		ListView oList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prod_list);
		for (int i = 0; i < oList.getAdapter().getCount(); i++) {
			View oItem = oList.getAdapter().getView(i, null, oList);
			if (serial.equals(((TextView) oItem.findViewById(R.id.serialnum_exp)).getText().toString())) {
				oList.performItemClick(oItem, i, i);
				settle();
				return Robolectric.buildActivity(RepairRequestActivity.class, nextStarted(oPicker)).setup().get();
			}
		}
		throw new AssertionError(serial + " is not offered");
	}

	@SuppressWarnings("unchecked")
	private static String firstCase(Intent intent) {
		// The tracking intent carries a list of case maps in the headerlist extra; the unchecked
		// cast depends on it being an ArrayList of String maps.
		return ((ArrayList<HashMap<String, String>>) intent.getSerializableExtra("headerlist")).get(0).get("CaseId");
	}

	/**
	 * Looks the id up in the dialog's views, not the activity's, because the contact fields live
	 * in the dialog.
	 */
	private static EditText edit(Dialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}
}
