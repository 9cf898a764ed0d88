/*
 * Drives the profile screen end to end under Robolectric, starting from the splash screen and the
 * home tile, with the service answering sign-up and edit requests. Each test builds its activities
 * itself and calls settle() after every click so the screens' background work and dialogs finish
 * before anything is asserted. Results are read back in three places: the screen's widgets, the
 * shared EmmaAlert dialog, and the local Profile row. profileFromStart, fill, chooseCountry and
 * edit are shared helpers; text, settle, nextStarted, alertMessage and signUp come from AppTest.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.SharedPreferenceUtils;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile created from the start, its checks, the edit from
 * the home tile and the privacy page, against the stand-in service.
 */
public class ProfileTest extends AppTest {

	/**
	 * The fields that the empty-save check marks with validationmsg, in the order the first test
	 * walks them. Last name is left out on purpose: the test asserts it gets no error.
	 */
	private static final int[] REQUIRED = { R.id.fname_edit, R.id.mobile_edit, R.id.email_edit, R.id.add_edit,
			R.id.city_edit, R.id.pincode_edit, R.id.lang_edit };

	/**
	 * EmmaAlert.alertdialog is static, so it survives from one test to the next. Clearing it
	 * before each test keeps a dialog left by an earlier test from being read as this test's
	 * alert.
	 */
	@Before
	public void noAlertYet() {
		EmmaAlert.alertdialog = null;
	}

	/** The job: SIM country preselected, fields filled, saved, site id from the service stored, home opened. */
	@Test
	public void newProfileFromStartReachesHomeWithTheServiceSiteId() throws Exception {
		// The SIM country code "my" is what makes the new profile screen preselect Malaysia. Its
		// country code and language then follow from that choice, as the three assertions below
		// check.
		TelephonyManager oTelephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(oTelephony).setSimCountryIso("my");
		ProfileActivity oScreen = profileFromStart();
		assertEquals("Malaysia", ((Spinner) oScreen.findViewById(R.id.country_edit)).getSelectedItem());
		assertEquals("+60", text(oScreen, R.id.countrycode_edit));
		assertEquals("English", text(oScreen, R.id.lang_edit));

		// The second argument is the e-mail. Every required field except language is filled here;
		// language is expected to come from the preselected country.
		fill(oScreen, "Ann", "ann.tan@example.com");
		((CheckBox) oScreen.findViewById(R.id.privacy_chk)).setChecked(true);
		// The privacy box is ticked first, so this save passes the local checks and goes to the
		// service.
		oScreen.findViewById(R.id.save_btn).performClick();
		settle();

		// The site id is stored only after the service answers, so an all-digit value shows the
		// service's reply reached the local row.
		assertTrue(new Profile(oScreen).getIdSite().matches("\\d+"));
		Intent oHome = nextStarted(oScreen);
		assertEquals(MainActivity.class.getName(), oHome.getComponent().getClassName());
		// The profile screen finishes when it hands over to home, so Back does not return to it.
		assertTrue(oScreen.isFinishing());
		// Building MainActivity from the exact intent it was sent checks that home can start with
		// what the profile screen put in that intent.
		Robolectric.buildActivity(MainActivity.class, oHome).setup();
	}

	/** Nothing is saved or sent until every required field, the e-mail, a country and the agreement pass. */
	@Test
	public void saveIsBlockedUntilTheFieldsTheCountryAndTheAgreementPass() throws Exception {
		ProfileActivity oScreen = profileFromStart();
		Profile oProfile = new Profile(oScreen);
		// validationmsg is the one text shared by every required-field error; the loop below
		// compares each field's error with it.
		String oRequired = oScreen.getString(R.string.validationmsg);

		// A save with nothing typed must flag all seven REQUIRED fields at once, not stop at the
		// first empty one.
		oScreen.findViewById(R.id.save_btn).performClick();
		for (int oId : REQUIRED) {
			assertEquals(oRequired, String.valueOf(edit(oScreen, oId).getError()));
		}
		assertNull(edit(oScreen, R.id.lname_edit).getError());
		assertFalse(oProfile.CheckProfileExist());

		// The e-mail has no "@", so only its format error should show; the filled first name must
		// lose its earlier error.
		fill(oScreen, "Ann", "ann.tan.example.com");
		chooseCountry(oScreen, "Singapore");
		assertEquals("+65", text(oScreen, R.id.countrycode_edit));
		oScreen.findViewById(R.id.save_btn).performClick();
		assertEquals(oScreen.getString(R.string.error_invalid_email), String.valueOf(edit(oScreen, R.id.email_edit).getError()));
		assertNull(edit(oScreen, R.id.fname_edit).getError());
		assertFalse(oProfile.CheckProfileExist());

		edit(oScreen, R.id.email_edit).setText("ann.tan@example.com");
		// Going back to the placeholder entry clears the country. The error then lands on the
		// language field, which is filled from the country, and nothing is saved.
		chooseCountry(oScreen, "[ Select Country ]");
		oScreen.findViewById(R.id.save_btn).performClick();
		assertEquals(oRequired, String.valueOf(edit(oScreen, R.id.lang_edit).getError()));
		assertFalse(oProfile.CheckProfileExist());

		// Every field is now valid, so the only gate left is the unticked agreement. It raises an
		// alert, and no profile row or next screen appears.
		chooseCountry(oScreen, "Singapore");
		oScreen.findViewById(R.id.save_btn).performClick();
		assertEquals(oScreen.getString(R.string.aceragree), alertMessage());
		assertFalse(oProfile.CheckProfileExist());
		assertNull(nextStarted(oScreen));

		// A name of blanks passes the screen; the service refuses it and its text is shown.
		EmmaAlert.alertdialog.dismiss();
		// Three blanks pass the screen's emptiness check. The service's own error text is shown as
		// given, and the site id stays empty.
		edit(oScreen, R.id.fname_edit).setText("   ");
		((CheckBox) oScreen.findViewById(R.id.privacy_chk)).setChecked(true);
		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		assertEquals("First name is required.", alertMessage());
		assertEquals("", oProfile.getIdSite());
		assertNull(nextStarted(oScreen));
	}

	/** The home tile shows the service's copy; saving it updates the same site with the text as typed and OK returns home. */
	@Test
	public void editFromHomeShowsTheServiceCopyAndSavingReturnsHome() throws Exception {
		// signUp returns the site id the service assigned; the edit below must keep that same id
		// rather than get a new one.
		String oIdSite = signUp("Malaysia", "Kuala Lumpur");
		Activity oHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// the country the profile screen remembers, and a local row older than the service's copy
		SharedPreferenceUtils.savePreferences(oHome, "countryname", "Malaysia", "countryposition",
				new CountryDetails(oHome).GetCountryNames().indexOf("Malaysia") + 1,
				PreferenceManager.getDefaultSharedPreferences(oHome));
		Profile oProfile = new Profile(oHome);
		HashMap<String, String> oLocal = oProfile.getProfileDetails();
		// The local row gets a city that differs from the service's copy. The screen showing the
		// signed-up city therefore proves it loaded the service copy, not this row.
		oLocal.put("City", "Old Town");
		oProfile.insertProfileDetails(oLocal);

		oHome.findViewById(R.id.profile).performClick();
		settle();
		ProfileActivity oScreen = Robolectric.buildActivity(ProfileActivity.class, nextStarted(oHome)).setup().get();
		settle();
		assertEquals("Kuala Lumpur", text(oScreen, R.id.city_edit));
		assertEquals("Test", text(oScreen, R.id.fname_edit));
		assertEquals("Malaysia", ((Spinner) oScreen.findViewById(R.id.country_edit)).getSelectedItem());
		assertEquals("+60", text(oScreen, R.id.countrycode_edit));

		// Chinese characters check that the city survives the round trip to the service unchanged.
		edit(oScreen, R.id.city_edit).setText("八打灵再也");
		oScreen.findViewById(R.id.save_btn).performClick();
		settle();
		assertEquals(oScreen.getString(R.string.profupdated), alertMessage());
		assertEquals(oIdSite, oProfile.getIdSite());
		// OK on the profupdated alert is what sends the user home; saving alone does not.
		EmmaAlert.alertdialog.findViewById(R.id.btnOk).performClick();
		Intent oBack = nextStarted(oScreen);
		assertEquals(MainActivity.class.getName(), oBack.getComponent().getClassName());
		// CLEAR_TOP means home is brought forward and the screens stacked above it are dropped,
		// not opened a second time.
		assertTrue((oBack.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// the service keeps the city as typed
		oHome.findViewById(R.id.profile).performClick();
		settle();
		assertEquals("八打灵再也", oProfile.getProfileDetails().get("City"));
	}

	/** The privacy link needs a country; then it shows that country's page, chrome hidden, in WebViewActivity. */
	@Test
	public void privacyLinkShowsTheCountryPageWithItsChromeHidden() throws Exception {
		ProfileActivity oScreen = profileFromStart();
		TextView oLink = (TextView) oScreen.findViewById(R.id.privacy_txt);
		// With no country chosen, the link opens nothing and moves focus to the country spinner.
		oLink.performClick();
		settle();
		assertNull(nextStarted(oScreen));
		assertTrue(oScreen.findViewById(R.id.country_edit).isFocused());

		chooseCountry(oScreen, "Malaysia");
		oLink.performClick();
		settle();
		Intent oPage = nextStarted(oScreen);
		assertEquals(WebViewActivity.class.getName(), oPage.getComponent().getClassName());
		assertEquals(oScreen.getString(R.string.privcy), oPage.getStringExtra("Title"));
		String oHtml = oPage.getStringExtra("PageURL");
		// The page text is chosen by country, and four blocks of the page's own chrome are
		// rewritten with display:none before the page is passed on.
		assertTrue(oHtml.contains("Personal Data Protection Act 2010 of Malaysia"));
		assertTrue(oHtml.contains("<div style=\"display:none\" class=\"contHeader\">"));
		assertTrue(oHtml.contains("<div style=\"display:none\" class=\"row acerNew dark-grayblack\">"));
		assertTrue(oHtml.contains("<div class=\"new row-content pageTitle \" style=\"display:none\">"));
		assertTrue(oHtml.contains("<div style=\"display:none\" class=\"footer-three\">"));

		WebViewActivity oWeb = Robolectric.buildActivity(WebViewActivity.class, oPage).setup().get();
		WebView oView = (WebView) oWeb.findViewById(R.id.webview);
		// WebViewActivity loads the HTML string from the PageURL extra as data with a base URL; it
		// does not fetch it as a link.
		assertEquals(oHtml, shadowOf(oView).getLastLoadDataWithBaseURL().data);
		assertEquals(oScreen.getString(R.string.privcy), oWeb.getActionBar().getTitle().toString());
	}

	/** SplashScreen loads the country list and opens the profile screen as a fresh install does. */
	private static ProfileActivity profileFromStart() {
		// A fresh install has no profile, so the splash screen sends the user to the profile
		// screen. It flags that intent with fromSplashScreen, which the assertion checks.
		Activity oSplash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		settle();
		Intent oIntent = nextStarted(oSplash);
		assertTrue(oIntent.getBooleanExtra("fromSplashScreen", false));
		ProfileActivity oScreen = Robolectric.buildActivity(ProfileActivity.class, oIntent).setup().get();
		settle();
		return oScreen;
	}

	/**
	 * Fills everything the screen checks except country, language and the agreement. The e-mail is
	 * passed in so tests can give a malformed one.
	 */
	private static void fill(Activity oScreen, String oFirstname, String oEmail) {
		edit(oScreen, R.id.fname_edit).setText(oFirstname);
		edit(oScreen, R.id.lname_edit).setText("Tan");
		edit(oScreen, R.id.mobile_edit).setText("0123456789");
		edit(oScreen, R.id.email_edit).setText(oEmail);
		edit(oScreen, R.id.add_edit).setText("1 Test Street");
		edit(oScreen, R.id.city_edit).setText("Kuala Lumpur");
		edit(oScreen, R.id.pincode_edit).setText("50000");
	}

	/**
	 * No break: if a name appeared twice, the last match would win. A name that is not found
	 * leaves the selection as it was. settle lets the selection listener update the country code
	 * and language.
	 */
	private static void chooseCountry(Activity oScreen, String oName) {
		Spinner oSpinner = (Spinner) oScreen.findViewById(R.id.country_edit);
		for (int i = 0; i < oSpinner.getCount(); i++) {
			if (oName.equals(oSpinner.getItemAtPosition(i))) {
				oSpinner.setSelection(i);
			}
		}
		settle();
	}

	/**
	 * A plain cast; it fails with ClassCastException if the id is not an EditText.
	 */
	private static EditText edit(Activity oScreen, int oId) {
		return (EditText) oScreen.findViewById(oId);
	}
}
