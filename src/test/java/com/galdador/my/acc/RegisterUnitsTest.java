/*
 * Exercises registering a unit on RegisterUnitsActivity. A serial is typed or scanned, looked up
 * with the service to fill in the purchase date, then saved and checked on MyProductsActivity and
 * in the local RegisterUnits table. lookUp and tapIcon act like a user: they set the field and
 * send a touch to its right-hand icon. Other cases cover the local serial checks, a serial the
 * service does not know, one held by another site, and a purchase date that sends the save into
 * the warranty clarification upload. The static fields RegisterUnitsActivity.isscan and
 * EmmaAlert.alertdialog are reset before every test, because they keep their values between
 * screens.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.my.acc.service.ProfileService;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.sqlite.RegisterUnits;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Registering a unit (RegisterUnitsActivity) against the stand-in service: lookup, save, the
 * serial rules, the scanner, the service's refusals, the warranty clarification and the help pages.
 */
public class RegisterUnitsTest extends AppTest {

	/**
	 * The order the screen uses to show dates; the local table stores them month-first instead.
	 */
	static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	@Before
	public void freshScreen() {
		// Statics outlive a screen: leaving it by the back button sets scan mode again.
		RegisterUnitsActivity.isscan = true;
		// This dialog is static, and several tests read alertMessage(); clearing it stops an
		// earlier test's alert from leaking in.
		EmmaAlert.alertdialog = null;
	}

	@Test
	public void typedSerialIsLookedUpRegisteredAndListed() throws Exception {
		// A profile is needed here because saving registers the unit against the profile's site.
		signUp("Malaysia", "Kuala Lumpur");
		RegisterUnitsActivity oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		lookUp(oScreen, "NXNB14TW0A600000000101");
		// A successful lookup fills the date field in dd/MM/yyyy form and enables save; the value
		// is kept to compare with what is listed later.
		String lookedUp = text(oScreen, R.id.date_edit);
		assertTrue(lookedUp, lookedUp.matches("\\d{2}/\\d{2}/\\d{4}"));
		assertTrue(oScreen.findViewById(R.id.save_btn).isEnabled());

		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		assertEquals(oScreen.getString(R.string.regsuccess), alertMessage());
		EmmaAlert.alertdialog.findViewById(R.id.btnOk).performClick();
		Intent oNext = nextStarted(oScreen);
		assertEquals(MyProductsActivity.class.getName(), oNext.getComponent().getClassName());

		// The service lists the unit with the purchase date as it was looked up
		Activity oProducts = Robolectric.buildActivity(MyProductsActivity.class, oNext).setup().get();
		settle();
		ListView oList = (ListView) oProducts.findViewById(R.id.productlist);
		assertEquals(1, oList.getAdapter().getCount());
		android.view.View oRow = oList.getAdapter().getView(0, null, oList);
		assertEquals("NXNB14TW0A600000000101", ((TextView) oRow.findViewById(R.id.serialnum_exp)).getText().toString());
		assertEquals(lookedUp, ((TextView) oRow.findViewById(R.id.pur_date_exp)).getText().toString());

		List<HashMap<String, String>> oRows = new RegisterUnits(oProducts).getRegUnitsList();
		assertEquals(1, oRows.size());
		assertEquals("NXNB14TW0A600000000101", oRows.get(0).get("Id"));
		assertEquals("Personal", oRows.get(0).get("Purpose"));
		// The same purchase date is stored month-first. For example, 05/03/yyyy on screen is
		// stored as 03/05/yyyy.
		assertEquals(LocalDate.parse(lookedUp, DAY_MONTH_YEAR).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")),
				oRows.get(0).get("PurchaseDate"));
	}

	@Test
	public void serialRulesRejectEmptyWrongSizeAndBadCharacters() {
		RegisterUnitsActivity oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		// Saving with an empty serial is refused before any lookup, with entersn.
		oScreen.findViewById(R.id.save_btn).performClick();
		assertEquals(oScreen.getString(R.string.entersn), alertMessage());
		// Ten and thirteen digits, and a ten-character code, all fail the length rule. A
		// 22-character code with a hyphen fails the character rule instead.
		String[][] oCases = { { "1234567890", oScreen.getString(R.string.sninvalid) },
				{ "1234567890123", oScreen.getString(R.string.sninvalid) },
				{ "NXNB14TW0A", oScreen.getString(R.string.sninvalid) },
				{ "NXNB14TW0A6000000001-1", oScreen.getString(R.string.sncharinvalid) } };
		for (String[] oCase : oCases) {
			EmmaAlert.alertdialog.dismiss();
			lookUp(oScreen, oCase[0]);
			assertEquals(oCase[0], oCase[1], alertMessage());
			// A rejected serial never reaches the lookup, so the date stays empty.
			assertEquals("", text(oScreen, R.id.date_edit));
		}
		// A 12-digit SNID passes and is looked up
		EmmaAlert.alertdialog.dismiss();
		// Twelve digits is an accepted length, and the service knows this serial, so no alert is
		// raised and a date is filled in.
		lookUp(oScreen, "601100000102");
		assertNull(alertMessage());
		assertFalse(text(oScreen, R.id.date_edit).isEmpty());
	}

	@Test
	public void unknownSerialShowsItsAlert() {
		RegisterUnitsActivity oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		lookUp(oScreen, "NXZZ99TW0A600000009999");
		// The lookup reaches the service, which does not know this serial; the date stays empty
		// and save stays disabled.
		assertEquals(oScreen.getString(R.string.invalidsn), alertMessage());
		assertEquals("", text(oScreen, R.id.date_edit));
		assertFalse(oScreen.findViewById(R.id.save_btn).isEnabled());
	}

	@Test
	public void scannedSerialIsLookedUp() {
		RegisterUnitsActivity oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		// The barcode scanner app, installed on the device
		ComponentName oScanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		ShadowPackageManager oPackages = shadowOf(oScreen.getPackageManager());
		oPackages.addActivityIfNotPresent(oScanner);
		IntentFilter oFilter = new IntentFilter("com.google.zxing.client.android.SCAN");
		oFilter.addCategory(Intent.CATEGORY_DEFAULT);
		oPackages.addIntentFilterForActivity(oScanner, oFilter);

		// Tapping the serial field's icon while the field is empty starts the scanner for a result
		// instead of doing a lookup.
		tapIcon((EditText) oScreen.findViewById(R.id.id_edit));
		ShadowActivity.IntentForResult oScan = shadowOf(oScreen).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", oScan.intent.getAction());
		assertEquals("com.google.zxing.client.android", oScan.intent.getPackage());
		// The scanned text comes back in the SCAN_RESULT extra. The screen copies it into the
		// field and looks it up straight away, as the filled date and enabled save show.
		shadowOf(oScreen).receiveResult(oScan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "NXNB14TW0A600000000103"));
		settle();

		assertEquals("NXNB14TW0A600000000103", text(oScreen, R.id.id_edit));
		assertTrue(text(oScreen, R.id.date_edit).matches("\\d{2}/\\d{2}/\\d{4}"));
		assertTrue(oScreen.findViewById(R.id.save_btn).isEnabled());
	}

	@Test
	public void serialOfAnotherCustomerIsRefusedWithItsText() throws Exception {
		signUp("Malaysia", "Penang");
		RegisterUnitsActivity oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		// The first site registers this serial successfully; that is what makes it belong to
		// another customer later.
		lookUp(oScreen, "NXNB14TW0A600000000102");
		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		assertEquals(oScreen.getString(R.string.regsuccess), alertMessage());
		EmmaAlert.alertdialog.dismiss();

		// Another customer on this phone: a new site from the service
		new Profile(oScreen).updateProfile("");
		new ProfileService(oScreen, false, false).execute();
		settle();
		EmmaAlert.alertdialog.dismiss();
		oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		lookUp(oScreen, "NXNB14TW0A600000000102");
		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		// The lookup still succeeds, but the save is refused, and the service's own text is shown
		// unchanged.
		assertEquals("This product is not able to register with your profile.", alertMessage());
	}

	@Test
	public void changedPurchaseDateTakesTheClarificationBranch() throws Exception {
		signUp("Malaysia", "Ipoh");
		RegisterUnitsActivity oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		// Out of warranty as looked up; a later purchase date shifts the expiry past today
		lookUp(oScreen, "NXNB14TW0A400000000127");
		// The looked-up date and the static warrantyexpdate set how long the warranty runs from
		// purchase; that length is reused below.
		LocalDate oProduction = LocalDate.parse(text(oScreen, R.id.date_edit), DAY_MONTH_YEAR);
		LocalDate oExpiry = LocalDate.parse(RegisterUnitsActivity.warrantyexpdate, DAY_MONTH_YEAR);
		// The shifted expiry: after today, and where the year has one, a day of 12 or less whose day
		// and month read the other way round fall before today
		LocalDate oToday = LocalDate.now();
		LocalDate oShifted = oToday.plusDays(1);
		for (LocalDate d = oShifted; d.getYear() == oToday.getYear(); d = d.plusDays(1)) {
			// Only days up to the 12th are tried, so the day can also be read as a month. For
			// example, the 1st of the sixth month read the other way is the 6th of the first
			// month, which is earlier in the year. If no day in the rest of the year fits,
			// tomorrow is used.
			if (d.getDayOfMonth() <= 12 && LocalDate.of(d.getYear(), d.getDayOfMonth(), d.getMonthValue()).isBefore(oToday)) {
				oShifted = d;
				break;
			}
		}
		// Purchase date plus the warranty length lands exactly on the shifted expiry, so the unit
		// counts as in warranty only under the new date.
		LocalDate oPurchase = oShifted.minusDays(ChronoUnit.DAYS.between(oProduction, oExpiry));

		// The date picker, as the date field opens it
		tapIcon((EditText) oScreen.findViewById(R.id.date_edit));
		DatePickerDialog oPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, hence the minus one.
		oPicker.getDatePicker().updateDate(oPurchase.getYear(), oPurchase.getMonthValue() - 1, oPurchase.getDayOfMonth());
		oPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(oPurchase.format(DAY_MONTH_YEAR), text(oScreen, R.id.date_edit));

		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		// No alert is shown. Instead the save opens the attachment upload dialog and sets
		// ImageUploadDialog.logtype to the warranty clarification type.
		assertNull(alertMessage());
		Dialog oUpload = ShadowDialog.getLatestDialog();
		assertTrue(oUpload.isShowing());
		assertNotNull(oUpload.findViewById(R.id.attach_layout));
		assertEquals("Warranty Clarification", ImageUploadDialog.logtype);
	}

	@Test
	public void locateSerialLinkShowsTheFetchedPage() throws Exception {
		signUp("Malaysia", "Kuala Lumpur");
		RegisterUnitsActivity oScreen = Robolectric.buildActivity(RegisterUnitsActivity.class).setup().get();
		oScreen.findViewById(R.id.locate_sn).performClick();
		settle();
		Intent oNext = nextStarted(oScreen);
		assertEquals(WebViewActivity.class.getName(), oNext.getComponent().getClassName());
		String page = oNext.getStringExtra("PageURL");
		// The page comes back as HTML text in the PageURL extra, not as a link.
		assertTrue(page, page.contains("Where to find your serial number"));
		// The page's navigation is hidden
		assertTrue(page.contains("<div style=\"display:none\" class=\"row\">"));
		assertFalse(page.contains("<div class=\"CommunityFooter\">"));

		Activity oWeb = Robolectric.buildActivity(WebViewActivity.class, oNext).setup().get();
		WebView oView = (WebView) oWeb.findViewById(R.id.webview);
		assertEquals(page, shadowOf(oView).getLastLoadDataWithBaseURL().data);
	}

	/** Types the serial and taps the field's search icon. */
	static void lookUp(Activity oScreen, String serial) {
		EditText oSerial = (EditText) oScreen.findViewById(R.id.id_edit);
		oSerial.setText(serial);
		tapIcon(oSerial);
	}

	/** A finger lifted on the field's right-hand icon. */
	static void tapIcon(EditText oEdit) {
		// getCompoundDrawables()[2] is the right-hand drawable, so x is the centre of that icon
		// and y is the field's vertical middle. If the field has no right drawable this throws
		// NullPointerException.
		float x = oEdit.getRight() - oEdit.getCompoundDrawables()[2].getBounds().width() / 2f;
		MotionEvent oUp = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, oEdit.getHeight() / 2f, 0);
		// A lone ACTION_UP is enough for the field's touch listener; no ACTION_DOWN is sent first.
		oEdit.dispatchTouchEvent(oUp);
		// Returns the event to the MotionEvent pool once it has been dispatched.
		oUp.recycle();
		settle();
	}
}
