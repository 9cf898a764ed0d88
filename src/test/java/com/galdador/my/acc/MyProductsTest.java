/*
 * Covers MyProductsActivity, which lists the profile's registered units with their warranty
 * details and per-row actions, and its dispute dialog, which sends pictures and notes to the
 * service as a warranty log. Each test signs up, registers one or two of this class's serials with
 * registerUnit at a chosen purchase date, opens the screen with open() and finds a row with
 * productRow. Pictures come from the Gallery provider, registered under the media authority so
 * that a picked content URI resolves to a file, or from takePhoto. What the service stored is read
 * back through contactLog and files under the stub.state folder.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The product list, its row actions and the warranty dispute upload, against the stand-in
 * service (catalogue serials 142, 137, 148, 147 and 125 are this class's own).
 */
public class MyProductsTest extends AppTest {

	/** Its earlier case at the service: 700113, closed. */
	private static final String CLOSED_CASE = "NXPJX1TW0A500000000142";
	/** Its earlier case at the service: 700107, open. */
	private static final String OPEN_CASE = "NXNB16TW0A600000000137";
	/**
	 * Each serial belongs to one test, as a dispute saved for a unit is still answered as
	 * submitted when the screen is opened again.
	 */
	private static final String DISPUTED = "NXNB15TW0A600000000148";
	/**
	 * This unit never gets a log saved, which the last check of its test depends on.
	 */
	private static final String ATTACHING = "NXNB15TW0A600000000147";
	/** Made 720 days ago with 24 months of warranty. */
	private static final String ENDING = "NXPJX1TW0A400000000125";

	@Before
	public void noAlertYet() {
		// Cleared so alertMessage() sees only this test's alerts, which is also how a save that
		// shows nothing is detected.
		EmmaAlert.alertdialog = null;
	}

	/** The job: two units with their details; each row's actions follow its cases, and open their screens. */
	@Test
	public void listsTheUnitsWithTheirDetailsAndTheirActions() throws Exception {
		signUp("India", "Chennai");
		Activity oHost = Robolectric.buildActivity(Activity.class).setup().get();
		// the mobile number as typed with a space, a segment of the list's request path
		oHost.openOrCreateDatabase("ACCDB", 0, null).execSQL("UPDATE Profile SET MobileNumber=?", new Object[] { "1234 5678" });
		// 410 days after purchase, 24 months of warranty leave about 320 days, far from the end,
		// so no extension row shows.
		LocalDate oBought = LocalDate.now().minusDays(410);
		registerUnit(oHost, CLOSED_CASE, oBought);
		registerUnit(oHost, OPEN_CASE, LocalDate.now().minusDays(230));

		MyProductsActivity oScreen = open();
		// The title is read from the static otitle and counts the 2 units registered.
		assertEquals("My Products (2)", MyProductsActivity.otitle.getText().toString());
		View oClosed = productRow(oScreen, CLOSED_CASE);
		assertEquals("PJ-X1", text(oClosed, R.id.model_exp));
		assertEquals(CLOSED_CASE, text(oClosed, R.id.serialnum_exp));
		// Both dates are shown as dd/MM/yyyy, and the warranty end is the purchase date plus 24
		// months.
		assertEquals(oBought.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(oClosed, R.id.pur_date_exp));
		LocalDate oEnds = oBought.plusMonths(24);
		assertEquals(oEnds.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(oClosed, R.id.wty_date_exp));
		assertEquals("In Warranty", text(oClosed, R.id.wty_class));
		// In warranty means green text and the ic_inwarranty drawable, told apart by the resource
		// it was created from.
		assertEquals(oScreen.getColor(R.color.emmagreen), ((TextView) oClosed.findViewById(R.id.wty_class)).getCurrentTextColor());
		assertEquals(R.drawable.ic_inwarranty,
				shadowOf(((ImageView) oClosed.findViewById(R.id.warrantyimg)).getDrawable()).getCreatedFromResId());
		assertEquals("Warranty Expires in " + ChronoUnit.DAYS.between(LocalDate.now(), oEnds) + " days",
				text(oClosed, R.id.wty_validity));
		assertEquals("504100000142", text(oClosed, R.id.snid_exp));
		assertEquals(View.GONE, oClosed.findViewById(R.id.laynew5).getVisibility());
		// far from its end: no extension offered
		assertEquals(View.GONE, oClosed.findViewById(R.id.relay_lay2).getVisibility());
		// no open case: a new request, and its history
		assertFalse(oClosed.findViewById(R.id.tocase).isEnabled());
		assertTrue(oClosed.findViewById(R.id.torepreq).isEnabled());
		assertTrue(oClosed.findViewById(R.id.casehistory).isEnabled());
		// an open case: tracking only
		View oOpen = productRow(oScreen, OPEN_CASE);
		assertTrue(oOpen.findViewById(R.id.tocase).isEnabled());
		assertFalse(oOpen.findViewById(R.id.torepreq).isEnabled());
		assertFalse(oOpen.findViewById(R.id.casehistory).isEnabled());

		// The open case's tracking button starts the tracking screen for 700107; building it from
		// the intent checks that the screen accepts that header.
		oOpen.findViewById(R.id.tocase).performClick();
		settle();
		Intent oTrack = nextStarted(oScreen);
		assertEquals(RepairTrackingActivity.class.getName(), oTrack.getComponent().getClassName());
		assertEquals("700107", firstCase(oTrack));
		Robolectric.buildActivity(RepairTrackingActivity.class, oTrack).setup();
		// The closed unit's history button starts the history screen for its case 700113.
		oClosed.findViewById(R.id.casehistory).performClick();
		settle();
		Intent oHistory = nextStarted(oScreen);
		assertEquals(RepairHistoryActivity.class.getName(), oHistory.getComponent().getClassName());
		assertEquals("700113", firstCase(oHistory));
		Robolectric.buildActivity(RepairHistoryActivity.class, oHistory).setup();

		// A new request hands the row's product map under Productdetail, keyed by SerialNumber.
		oClosed.findViewById(R.id.torepreq).performClick();
		Intent oRequest = nextStarted(oScreen);
		assertEquals(RepairRequestActivity.class.getName(), oRequest.getComponent().getClassName());
		assertEquals(CLOSED_CASE, ((HashMap<?, ?>) oRequest.getSerializableExtra("Productdetail")).get("SerialNumber"));
	}

	/** A gallery picture and notes reach the service as a warranty log, after which the row says it was submitted. */
	@Test
	public void disputeWithAPictureReachesTheServiceAndTheRowThenAnswersSubmitted() throws Exception {
		signUp("India", "Pune");
		registerUnit(Robolectric.buildActivity(Activity.class).setup().get(), DISPUTED, LocalDate.now().minusDays(30));
		MyProductsActivity oScreen = open();
		productRow(oScreen, DISPUTED).findViewById(R.id.dispute).performClick();
		Dialog oDialog = ShadowDialog.getLatestDialog();

		// the gallery hands back a picture the media provider knows
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).picture =
				photo(new File(Environment.getExternalStorageDirectory(), "Pictures/receipt.jpg"));
		// Tapping the attachment header shows the source chooser; item 0 starts an activity whose
		// result is delivered with a media URI that Gallery resolves to the file set above.
		oDialog.findViewById(R.id.attachheader).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(oScreen).receiveResult(nextStarted(oScreen), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The label counts the attached pictures against the limit of 3.
		assertEquals("Attachments (1/3) (Max 1 Mb)", text(oDialog, R.id.sam2));
		assertEquals(1, ((ViewGroup) oDialog.findViewById(R.id.attach_layout)).getChildCount());

		((EditText) oDialog.findViewById(R.id.notes_edit)).setText("Bought new; the receipt shows the date – 2 Jan");
		oDialog.findViewById(R.id.save_btn).performClick();
		settle();
		assertEquals(oScreen.getString(R.string.willcallback), alertMessage());
		// contactLog finds the log the service stored for this serial and log type; its
		// AttachmentId names the stored picture files.
		JSONObject oLog = contactLog(DISPUTED, "Warranty Clarification");
		assertNotNull(oLog);
		assertEquals("Bought new; the receipt shows the date – 2 Jan", oLog.getString("Notes"));
		// the picture went up as compressImage scaled it
		File oStored = new File(System.getProperty("stub.state"), "attachments/" + oLog.getString("AttachmentId") + "-POPImage1.jpg");
		assertEquals(1024, ImageIO.read(oStored).getWidth());
		// OK on the willcallback alert closes the product screen.
		EmmaAlert.alertdialog.findViewById(R.id.btnOk).performClick();
		assertTrue(oScreen.isFinishing());

		// Opened again, the same row's dispute shows the querysubmitted alert instead of the
		// dialog.
		oScreen = open();
		productRow(oScreen, DISPUTED).findViewById(R.id.dispute).performClick();
		assertEquals(oScreen.getString(R.string.querysubmitted), alertMessage());
	}

	/** Saving needs a picture and notes; a fourth picture is refused until one is removed by a tap. */
	@Test
	public void atMostThreePicturesAndSavingNeedsAPictureAndNotes() throws Exception {
		signUp("India", "Kochi");
		registerUnit(Robolectric.buildActivity(Activity.class).setup().get(), ATTACHING, LocalDate.now().minusDays(60));
		MyProductsActivity oScreen = open();
		productRow(oScreen, ATTACHING).findViewById(R.id.dispute).performClick();
		Dialog oDialog = ShadowDialog.getLatestDialog();
		EditText oNotes = (EditText) oDialog.findViewById(R.id.notes_edit);
		oNotes.setText("Date on the invoice");
		// Notes without a picture save nothing and show no alert.
		oDialog.findViewById(R.id.save_btn).performClick();
		settle();
		assertNull(alertMessage());
		// The notes are emptied so that the later save with pictures fails on the notes alone.
		oNotes.setText("");

		for (int i = 0; i < 3; i++) {
			takePhoto(oScreen, oDialog.findViewById(R.id.attachheader));
		}
		ViewGroup oAttached = (ViewGroup) oDialog.findViewById(R.id.attach_layout);
		assertEquals(3, oAttached.getChildCount());
		assertEquals("Attachments (3/3) (Max 1 Mb)", text(oDialog, R.id.sam2));
		// The last chooser is kept so the fourth tap can be shown to have opened none.
		AlertDialog oLastSource = ShadowAlertDialog.getLatestAlertDialog();
		oDialog.findViewById(R.id.attachheader).performClick();
		assertEquals("Only 3 Attachments allowed", ShadowToast.getTextOfLatestToast());
		assertSame(oLastSource, ShadowAlertDialog.getLatestAlertDialog());

		((ViewGroup) oAttached.getChildAt(0)).getChildAt(0).performClick();
		// Tapping the picture inside an attachment removes it, and the label drops to 2/3.
		assertEquals(2, oAttached.getChildCount());
		assertEquals("Attachments (2/3) (Max 1 Mb)", text(oDialog, R.id.sam2));
		oDialog.findViewById(R.id.attachheader).performClick();
		// Below the limit, the header opens a new chooser again.
		assertNotSame(oLastSource, ShadowAlertDialog.getLatestAlertDialog());
		// Dismissed so that each takePhoto in the loop opens a chooser of its own.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// removing one and attaching another, over and over, still attaches
		for (int i = 0; i < 8; i++) {
			takePhoto(oScreen, oDialog.findViewById(R.id.attachheader));
			((ViewGroup) oAttached.getChildAt(0)).getChildAt(0).performClick();
		}
		// Eight add-and-remove rounds still leave 2, so the count doesn't drift as pictures come
		// and go.
		assertEquals(2, oAttached.getChildCount());

		oDialog.findViewById(R.id.save_btn).performClick();
		settle();
		// With pictures but no notes, the notes field gets its error, no alert shows, and no log
		// reaches the service.
		assertEquals("This Field Required", String.valueOf(oNotes.getError()));
		assertNull(alertMessage());
		assertNull(contactLog(ATTACHING, "Warranty Clarification"));
		// cancelling leaves no pictures behind for the next dialog
		oDialog.cancel();
	}

	/** Within 30 days of its end a unit offers the extension, which opens the country's page. */
	@Test
	public void extendWarrantyOpensTheCountrysPage() throws Exception {
		signUp("India", "Delhi");
		// 24 months after a purchase 715 days ago is 730 or 731 days after it, leaving 15 or 16
		// days, within 30, so the extension row shows.
		LocalDate oBought = LocalDate.now().minusDays(715);
		registerUnit(Robolectric.buildActivity(Activity.class).setup().get(), ENDING, oBought);
		MyProductsActivity oScreen = open();
		View oRow = productRow(oScreen, ENDING);
		assertEquals(View.VISIBLE, oRow.findViewById(R.id.relay_lay2).getVisibility());
		assertEquals("Warranty Expires in " + ChronoUnit.DAYS.between(LocalDate.now(), oBought.plusMonths(24)) + " days",
				text(oRow, R.id.wty_validity));

		// The extension button starts WebViewActivity, and building it shows which URL the web
		// view loaded.
		oRow.findViewById(R.id.extend_wty).performClick();
		Intent oPage = nextStarted(oScreen);
		assertEquals(WebViewActivity.class.getName(), oPage.getComponent().getClassName());
		WebViewActivity oWeb = Robolectric.buildActivity(WebViewActivity.class, oPage).setup().get();
		// India's WESite in the country list
		assertEquals("https://warranty.example/extendedwarranty/purchase/?country=IN",
				shadowOf((WebView) oWeb.findViewById(R.id.webview)).getLastLoadedUrl());
		// The web screen is titled for the extension.
		assertEquals("Extend Warranty", oWeb.getActionBar().getTitle().toString());
	}

	/** The device's media provider as far as a picked picture needs it: its file path and its bytes. */
	public static class Gallery extends ContentProvider {
		/**
		 * Must be set before a picture is picked, as every query and open reads it.
		 */
		File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers any URI with one row whose DATA column holds the picture's file path.
			MatrixCursor oRow = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			oRow.addRow(new Object[] { picture.getAbsolutePath() });
			return oRow;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Gives the picture's bytes read-only, whatever URI is asked for.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert gives null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static MyProductsActivity open() {
		// setup() and settle() let the unit list load before callers look for rows.
		MyProductsActivity oScreen = Robolectric.buildActivity(MyProductsActivity.class).setup().get();
		settle();
		return oScreen;
	}

	@SuppressWarnings("unchecked")
	private static String firstCase(Intent intent) {
		// The first map of the header list names the case the screen was started for.
		return ((ArrayList<HashMap<String, String>>) intent.getSerializableExtra("headerlist")).get(0).get("CaseId");
	}
}
