/*
 * Drives the contact screen, ContactAcerActivity, under Robolectric. Each test signs up a profile
 * for a country and city, builds the screen through contact(), then reads the list rows and
 * started intents and clicks the links. The country decides the path. Malaysia and India list the
 * city's centre first and add the rest on "show more". Australia leaves at once for a web page,
 * and offline it loads nothing. Alerts are read through the static EmmaAlert.alertdialog, which
 * outlives each test, so it is cleared before every one.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact screen's repair centres (LocateUsService for Malaysia/Singapore,
 * LocateUsServiceGlobal otherwise) from stubs/data/repair-centres.txt, the call centre and the map link.
 */
public class ContactTest extends AppTest {

	@Before
	public void noAlertYet() {
		// Without this, alertMessage() could return an alert left over from an earlier test.
		EmmaAlert.alertdialog = null;
	}

	/** The job: a Malaysian profile sees its city's centre first; "show more" lists them all. */
	@Test
	public void malaysianProfileSeesItsCityCentreFirstAndShowMoreListsAll() throws Exception {
		signUp("Malaysia", "Ipoh");
		ContactAcerActivity oContact = contact();
		ListView oList = (ListView) oContact.findViewById(R.id.list);
		// Before "show more" only the centre of the profile's city is listed, so Ipoh gives a
		// count of 1.
		assertEquals(1, oList.getAdapter().getCount());
		View oRow = oList.getChildAt(0);
		assertEquals("SERVICE CENTRE IPOH", text(oRow, R.id.addr0));
		assertEquals("12 JALAN DATO ONN JAAFAR", text(oRow, R.id.addr1));
		// This centre's addr3 line is hidden rather than shown, so it is checked by visibility and
		// not by text.
		assertEquals(View.GONE, oRow.findViewById(R.id.addr3).getVisibility());
		assertEquals("IPOH-30450", text(oRow, R.id.addr4));
		assertEquals("Perak.", text(oRow, R.id.state));
		assertEquals("+60 5 240 0102", text(oRow, R.id.addr6));
		View oShowMore = oContact.findViewById(R.id.showmore);
		assertEquals(View.VISIBLE, oShowMore.getVisibility());

		// The button replaces the city's single centre with all of the country's centres (7 for
		// Malaysia), then hides itself so it can't be pressed twice.
		oShowMore.performClick();
		settle();
		assertEquals(7, oList.getAdapter().getCount());
		assertEquals(View.GONE, oShowMore.getVisibility());
	}

	/** Another country goes through the global service: its list, or only its web page in WebViewActivity. */
	@Test
	public void globalCountryListsItsCentresOrOpensItsOnlyWebPage() throws Exception {
		signUp("India", "Mumbai");
		ContactAcerActivity oContact = contact();
		ListView oList = (ListView) oContact.findViewById(R.id.list);
		assertEquals(1, oList.getAdapter().getCount());
		assertEquals("SERVICE CENTRE MUMBAI", text(oList.getChildAt(0), R.id.addr0));
		// India's list grows from its city's single centre to the country's 4.
		oContact.findViewById(R.id.showmore).performClick();
		assertEquals(4, oList.getAdapter().getCount());

		signUp("Australia", "Sydney");
		ContactAcerActivity oWebOnly = contact();
		// A web-only country fills no list: the screen starts WebViewActivity with the page in the
		// PageURL extra and finishes itself.
		Intent oPage = nextStarted(oWebOnly);
		assertEquals(WebViewActivity.class.getName(), oPage.getComponent().getClassName());
		assertEquals("http://vendor-two.example/ac/en/AU/content/service-centres", oPage.getStringExtra("PageURL"));
		assertTrue(oWebOnly.isFinishing());
	}

	/**
	 * The call-centre link asks, then calls the country's number; a country without one gets the
	 * help-desk alert (here offline, which first shows the internet alert and loads nothing).
	 */
	@Test
	public void callCentreCallsTheCountryNumberOrShowsTheHelpDeskAlert() throws Exception {
		signUp("Malaysia", "Kuching");
		ContactAcerActivity oContact = contact();
		oContact.findViewById(R.id.callview).performClick();
		// The confirmation alert ends with the country's number, and only its Yes button places
		// the call, as an ACTION_CALL with a tel: URI holding the digits without the dash.
		assertTrue(alertMessage().endsWith("-1800000000"));
		EmmaAlert.alertdialog.findViewById(R.id.btnYes).performClick();
		Intent oCall = nextStarted(oContact);
		assertEquals(Intent.ACTION_CALL, oCall.getAction());
		assertEquals("tel:1800000000", oCall.getDataString());

		signUp("Australia", "Perth");
		ConnectivityManager oConnectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the internet alert before loading, and it never
		// sets an adapter on the list.
		shadowOf(oConnectivity).setActiveNetworkInfo(null);
		ContactAcerActivity oOffline = contact();
		assertEquals(oOffline.getString(R.string.internetconnection), alertMessage());
		assertNull(((ListView) oOffline.findViewById(R.id.list)).getAdapter());
		oOffline.findViewById(R.id.callview).performClick();
		assertEquals(oOffline.getString(R.string.helpdeskno), alertMessage());
	}

	/** A row's map link opens a geo: address without the "-" parts; its call icon calls the centre. */
	@Test
	public void rowMapLinkOpensTheAddressAndCallIconCallsTheCentre() throws Exception {
		signUp("Malaysia", "Subang Jaya");
		ContactAcerActivity oContact = contact();
		// The first child is the city's own centre, as in the first test.
		View oRow = ((ListView) oContact.findViewById(R.id.list)).getChildAt(0);
		oRow.findViewById(R.id.marker).performClick();
		Intent oMap = nextStarted(oContact);
		assertEquals(Intent.ACTION_VIEW, oMap.getAction());
		assertEquals("geo:0,0?q=22 Jalan SS15/4,Subang Business Park,Subang Jaya,Malaysia", oMap.getDataString());
		oRow.findViewById(R.id.call).performClick();
		// The row's call icon dials the centre's number as printed, spaces included.
		assertEquals("tel:+60 3 5600 0103", nextStarted(oContact).getDataString());
	}

	/**
	 * setup() takes the screen through create, start and resume, and settle() runs before
	 * returning so callers see what the screen loaded.
	 */
	private static ContactAcerActivity contact() {
		ContactAcerActivity oContact = Robolectric.buildActivity(ContactAcerActivity.class).setup().get();
		settle();
		return oContact;
	}
}
