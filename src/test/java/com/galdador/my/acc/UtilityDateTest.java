/*
 * Pins the behaviour of Utility's date helpers in a single test. Australia/Sydney is set as the
 * default zone and restored in finally, so other tests keep their own zone. The dd/MM/yyyy parser
 * is created after the switch, so each parsed Date is local midnight in Sydney.
 */
package com.galdador.my.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdador.my.acc.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The warranty date rules the register and product screens rest on (Utility's date methods).
 * Runs in a zone with daylight saving, so whole days must not be counted as 24-hour spans.
 */
public class UtilityDateTest {

	@Test
	public void warrantyDateRules() throws Exception {
		TimeZone oDefault = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		try {
			// Created after setDefault, so it parses and formats in the Sydney zone.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// service dates (5 March 2024) become MM/dd/yyyy, with or without a zone; anything else ""
			long ms = new GregorianCalendar(2024, Calendar.MARCH, 5, 12, 0).getTimeInMillis();
			// The /Date(ms)/ form gives the same day whether or not it carries a +0800 suffix.
			assertEquals("03/05/2024", Utility.getFormattedDate("/Date(" + ms + "+0800)/"));
			assertEquals("03/05/2024", Utility.getFormattedDate("/Date(" + ms + ")/"));
			// Anything not wrapped as /Date(...)/, a plain date included, gives an empty string.
			assertEquals("", Utility.getFormattedDate("03/05/2024"));
			assertEquals("", Utility.getFormattedDate(null));

			// shown as dd/MM/yyyy, keeping what the caller appended; no MM/dd date -> unchanged
			assertEquals("05/03/2024</font>", Utility.getDisplayDate("03/05/2024</font>"));
			// Month and day swap places. "25/12/2024" cannot be month first because 25 is no
			// month, so it passes through unchanged.
			assertEquals("25/12/2024", Utility.getDisplayDate("12/25/2024"));
			assertEquals("25/12/2024", Utility.getDisplayDate("25/12/2024"));
			assertEquals("", Utility.getDisplayDate(""));

			// days added in each order, over a leap day and a year end
			assertEquals("05/03/2024", Utility.addDaystoDate("04/02/2024", 30));
			// 4 February plus 30 days, across 29 February 2024, is 5 March. addDaystoDate does
			// this in dd/MM/yyyy and addDaystoDateFormat the same in MM/dd/yyyy.
			assertEquals("03/05/2024", Utility.addDaystoDateFormat("02/04/2024", 30));
			// 2 December plus 30 days crosses the year end into 2025.
			assertEquals("01/01/2025", Utility.addDaystoDate("02/12/2024", 30));

			// whole days, both ways, also over the daylight-saving start (6 October 2024)
			assertEquals(30, Utility.daysBetween(sdf.parse("04/02/2024"), sdf.parse("05/03/2024")));
			// Swapping the arguments gives the negative count.
			assertEquals(-30, Utility.daysBetween(sdf.parse("05/03/2024"), sdf.parse("04/02/2024")));
			// 1 to 10 October holds one 23-hour day, so the span is 9×24−1 = 215 hours. Dividing
			// the milliseconds by 86,400,000 and truncating would give 8, not 9.
			assertEquals(9, Utility.daysBetween(sdf.parse("01/10/2024"), sdf.parse("10/10/2024")));

			// strictly after; inclusive range
			assertTrue(Utility.isdateafter(sdf.parse("05/03/2024"), sdf.parse("04/03/2024")));
			// Equal dates are not "after"; the check is strict.
			assertFalse(Utility.isdateafter(sdf.parse("05/03/2024"), sdf.parse("05/03/2024")));
			assertFalse(Utility.isdateafter(sdf.parse("04/03/2024"), sdf.parse("05/03/2024")));
			Date start = sdf.parse("01/03/2024");
			Date end = sdf.parse("31/03/2024");
			// Both ends count as inside the range. 29 February is the day before the start and 1
			// April the day after the end.
			assertTrue(Utility.isdateinbetweenformat(start, start, end));
			assertTrue(Utility.isdateinbetweenformat(end, start, end));
			assertFalse(Utility.isdateinbetweenformat(sdf.parse("01/04/2024"), start, end));
			assertFalse(Utility.isdateinbetweenformat(sdf.parse("29/02/2024"), start, end));

			// today counts as still in warranty; a purchase date may be today but not later
			Calendar oCal = Calendar.getInstance();
			// One Calendar gives all three days: +1 gives tomorrow, then −2 from there gives
			// yesterday.
			String today = sdf.format(oCal.getTime());
			oCal.add(Calendar.DAY_OF_MONTH, 1);
			String tomorrow = sdf.format(oCal.getTime());
			oCal.add(Calendar.DAY_OF_MONTH, -2);
			String yesterday = sdf.format(oCal.getTime());
			assertTrue(Utility.isdateequalafter(sdf.parse(today)));
			assertTrue(Utility.isdateequalafter(sdf.parse(tomorrow)));
			assertFalse(Utility.isdateequalafter(sdf.parse(yesterday)));
			// ValidateDate needs a real dd/MM/yyyy date no later than today. 29/02/2024 exists in
			// a leap year, 31/02 does not, "12/25" has month 25, and "" is rejected.
			assertTrue(Utility.ValidateDate(today));
			assertTrue(Utility.ValidateDate("29/02/2024"));
			assertFalse(Utility.ValidateDate(tomorrow));
			assertFalse(Utility.ValidateDate("31/02/2024"));
			assertFalse(Utility.ValidateDate("12/25/2024"));
			assertFalse(Utility.ValidateDate(""));
		} finally {
			TimeZone.setDefault(oDefault);
		}
	}
}
