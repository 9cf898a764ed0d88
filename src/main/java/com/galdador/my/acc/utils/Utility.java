/*
 * Static helpers shared by the app's screens. They cover action bar and bold font styling in the
 * app font, and connectivity and device lookups that return "" or false instead of throwing. They
 * also convert dates between the service's /Date(ms)/ text and the dd/MM/yyyy or MM/dd/yyyy
 * strings the screens show, and handle attachments by shrinking photos and capping file size. The
 * date helpers create a new SimpleDateFormat on every call. The strict ones go through
 * parseStrict, which rejects impossible dates and trailing text.
 */
package com.galdador.my.acc.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.my.acc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*****************************************************************
Class Name       :  Utility
Description      :  Action bar and font settings, network check, asset reading, date handling,
					image compression and device details used across the app.
					setcustomfont(Activity, ViewGroup) and setcustomfont(Activity, int) come from
					feedbacklib's Utility. Dates are read and written in the device's default
					time zone.
******************************************************************/
public class Utility extends com.galdador.feedbacklib.Utility
{
	/** The app font, as an asset path. */
	static String FontName = "fonts/trebuc.ttf";
	/** Largest attachment accepted by checkfilesize: 1 Mb. */
	static long MaxFileSize = 1024 * 1024;
	/** Longest side of an image written by compressImage. */
	static int MaxImageSide = 1024;

	/** /Date(ms)/ or /Date(ms+zone)/ as the service sends it; group 3 is any text that follows. */
	static Pattern ServiceDatePattern = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/(.*)$", Pattern.DOTALL);
	/** MM/dd/yyyy followed by any text (group 4). */
	static Pattern DisplayDatePattern = Pattern.compile("^(\\d{2})/(\\d{2})/(\\d{4})(.*)$", Pattern.DOTALL);

	/**
	 * Title in the app font, green background, home as up.
	 */
	public static void getActionBarSettings(Activity act, String title)
	{
		SpannableString oTitle = new SpannableString(title);
		oTitle.setSpan(new TypefaceSpan(act.getApplicationContext(), FontName), 0, oTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar bar = act.getActionBar();
		bar.setDisplayShowHomeEnabled(true);
		bar.setTitle(oTitle);
		bar.setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(R.color.emmagreen)));
		bar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The app font, bold, on the TextView with this id.
	 */
	public static void setcustomboldfont(Activity act, int viewid)
	{
		TextView oText = (TextView) act.findViewById(viewid);
		// Typeface.BOLD asks for bold on top of the cached app typeface. The cast fails if the id
		// does not belong to a TextView.
		oText.setTypeface(TypefaceCache.getTypeface(act.getApplicationContext(), FontName), Typeface.BOLD);
	}

	public static boolean isConnectingToInternet(Context ctx)
	{
		try
		{
			ConnectivityManager oConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (oConnectivity != null)
			{
				NetworkInfo oInfo = oConnectivity.getActiveNetworkInfo();
				// isConnected is required, not just a non-null network, so a network that is still
				// connecting counts as offline.
				if (oInfo != null && oInfo.isConnected())
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The text of an asset file, read as UTF-8.
	 */
	public static String assettojson(Context ctx, String filename) throws Exception
	{
		InputStream oStream = ctx.getAssets().open(filename);
		try
		{
			ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int len;
			// The file is read in 4 KB chunks until read returns -1. It is decoded only once at
			// the end, so a multi-byte character split across two chunks stays whole.
			while ((len = oStream.read(bytes)) != -1)
			{
				oBuffer.write(bytes, 0, len);
			}
			return new String(oBuffer.toByteArray(), "UTF-8");
		}
		finally
		{
			oStream.close();
		}
	}

	/**
	 * "/Date(1700000000000)/" or "/Date(1700000000000+0800)/" to "MM/dd/yyyy". The milliseconds
	 * are an instant, shown in the default time zone; the zone suffix is not used. Anything else
	 * gives "".
	 */
	public static String getFormattedDate(String date)
	{
		if (date == null)
		{
			return "";
		}
		Matcher oMatch = ServiceDatePattern.matcher(date.trim());
		// Unlike getDisplayDatewithTime, any text after the closing "/" (group 3 not empty)
		// rejects the value.
		if (!oMatch.matches() || oMatch.group(3).length() > 0)
		{
			return "";
		}
		try
		{
			// Long.parseLong throws for digits beyond the long range, and the catch turns that
			// into "". A negative value gives a day before the epoch.
			return new SimpleDateFormat("MM/dd/yyyy").format(new Date(Long.parseLong(oMatch.group(1))));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * "MM/dd/yyyy" to "dd/MM/yyyy", keeping any text that follows, e.g. "03/25/2024</font>" gives
	 * "25/03/2024</font>". Anything that does not start with a real MM/dd/yyyy date is returned
	 * unchanged.
	 */
	public static String getDisplayDate(String date)
	{
		if (date == null)
		{
			return date;
		}
		Matcher oMatch = DisplayDatePattern.matcher(date);
		if (!oMatch.matches())
		{
			return date;
		}
		String month = oMatch.group(1);
		String day = oMatch.group(2);
		String year = oMatch.group(3);
		// The regex only checks the shape of the digits. The strict parse rejects a month 13 or a
		// 30 February, and those values are returned unchanged.
		if (parseStrict(month + "/" + day + "/" + year, "MM/dd/yyyy") == null)
		{
			return date;
		}
		return day + "/" + month + "/" + year + oMatch.group(4);
	}

	/**
	 * "/Date(1700000000000)/" (zone suffix allowed, text may follow) to "dd/MM/yyyy hh:mm a" in
	 * the default time zone, keeping the text that follows. Anything else is returned unchanged.
	 */
	public static String getDisplayDatewithTime(String date)
	{
		if (date == null)
		{
			return date;
		}
		// The input is trimmed before matching, so a converted value loses any surrounding spaces,
		// but an unmatched value comes back untrimmed.
		Matcher oMatch = ServiceDatePattern.matcher(date.trim());
		if (!oMatch.matches())
		{
			return date;
		}
		try
		{
			// hh:mm a is the 12-hour clock with an AM/PM marker in the default locale. Group 3,
			// the trailing text, is appended unchanged.
			return new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(Long.parseLong(oMatch.group(1)))) + oMatch.group(3);
		}
		catch (Exception e)
		{
			return date;
		}
	}

	/**
	 * Two digits: 5 gives "05", 12 gives "12".
	 */
	public static String checkDigit(int number)
	{
		// Only 0 to 9 are padded. Negative numbers and numbers with three or more digits come back
		// as plain String.valueOf, e.g. -5 gives "-5".
		return number <= 9 && number >= 0 ? "0" + number : String.valueOf(number);
	}

	/**
	 * "dd/MM/yyyy" plus a number of calendar days, as "dd/MM/yyyy".
	 */
	public static String addDaystoDate(String date, int days) throws ParseException
	{
		return addDays(date, days, "dd/MM/yyyy");
	}

	/**
	 * "MM/dd/yyyy" plus a number of calendar days, as "MM/dd/yyyy".
	 */
	public static String addDaystoDateFormat(String date, int days) throws ParseException
	{
		return addDays(date, days, "MM/dd/yyyy");
	}

	private static String addDays(String date, int days, String format) throws ParseException
	{
		// The formatter is lenient and parse reads only as much text as the pattern needs. An
		// out-of-range day rolls over (day 32 of January reads as 1 February) and trailing text is
		// ignored. Text that does not start with a date throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar oCal = Calendar.getInstance();
		oCal.setTime(sdf.parse(date));
		// Adding to DAY_OF_MONTH moves the month and year as needed, so 31 January plus 1 gives 1
		// February. Negative days go back.
		oCal.add(Calendar.DAY_OF_MONTH, days);
		return sdf.format(oCal.getTime());
	}

	/**
	 * Whole days from the first date to the second, by the wall clock of the default time zone,
	 * so a daylight-saving change in between does not lose or add a day. Negative when the second
	 * is earlier; a part day is dropped.
	 */
	public static int daysBetween(Date from, Date to)
	{
		TimeZone oZone = TimeZone.getDefault();
		// Adding each instant's own zone offset turns it into wall-clock milliseconds. Across a
		// spring-forward change, the 23 real hours between two midnights therefore still count as
		// one day.
		long start = from.getTime() + oZone.getOffset(from.getTime());
		long end = to.getTime() + oZone.getOffset(to.getTime());
		// Integer division truncates toward zero: 22:00 to 02:00 two days later is 28 hours and
		// gives 1, and the reverse gives -1.
		return (int) ((end - start) / (24L * 60 * 60 * 1000));
	}

	/**
	 * True when the first date is strictly after the second.
	 */
	public static boolean isdateafter(Date date, Date other)
	{
		return date.after(other);
	}

	/**
	 * True when the date is today or later (today starting at midnight, default time zone).
	 */
	public static boolean isdateequalafter(Date date)
	{
		return !date.before(startOfToday());
	}

	/**
	 * True when the date lies within start..end, both ends included.
	 */
	public static boolean isdateinbetweenformat(Date date, Date start, Date end)
	{
		return !date.before(start) && !date.after(end);
	}

	/**
	 * True when the text is a real "dd/MM/yyyy" date that is not after today.
	 */
	public static boolean ValidateDate(String date)
	{
		Date oDate = parseStrict(date, "dd/MM/yyyy");
		if (oDate == null)
		{
			return false;
		}
		// parseStrict gives midnight of the typed day, so today itself passes and tomorrow fails.
		return !oDate.after(startOfToday());
	}

	private static Date startOfToday()
	{
		Calendar oCal = Calendar.getInstance();
		oCal.set(Calendar.HOUR_OF_DAY, 0);
		oCal.set(Calendar.MINUTE, 0);
		oCal.set(Calendar.SECOND, 0);
		oCal.set(Calendar.MILLISECOND, 0);
		return oCal.getTime();
	}

	/** The date when the whole text is a real date in this format, else null. */
	private static Date parseStrict(String date, String format)
	{
		if (date == null)
		{
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Non-lenient parsing rejects an out-of-range field such as month 13 instead of rolling it
		// over.
		sdf.setLenient(false);
		ParsePosition oPos = new ParsePosition(0);
		Date oDate = sdf.parse(date, oPos);
		// parse(String, ParsePosition) returns null instead of throwing. The index check also
		// rejects any text left after the date, such as a trailing letter.
		if (oDate == null || oPos.getIndex() != date.length())
		{
			return null;
		}
		return oDate;
	}

	/**
	 * Writes a JPEG copy of the image, scaled so its longer side is at most 1024 pixels, to the
	 * app's files folder and returns that copy's path. If the image cannot be read, the path given
	 * is returned.
	 */
	public static String compressImage(String path, Context ctx)
	{
		try
		{
			BitmapFactory.Options oBounds = new BitmapFactory.Options();
			oBounds.inJustDecodeBounds = true;
			// With inJustDecodeBounds, only the size is read and no pixels are allocated. A file
			// that cannot be decoded as an image leaves no positive size, so the path is returned
			// as it is.
			BitmapFactory.decodeFile(path, oBounds);
			if (oBounds.outWidth <= 0 || oBounds.outHeight <= 0)
			{
				return path;
			}

			// Decode at the largest power-of-two reduction that stays above the target size.
			int scale = 1;
			// Take a 4000x3000 photo: 4000/2 = 2000 is still at least 1024, so scale becomes 2.
			// Then 4000/4 = 1000 is below 1024, so the loop stops and the file is decoded at about
			// 2000x1500.
			while (Math.max(oBounds.outWidth, oBounds.outHeight) / (scale * 2) >= MaxImageSide)
			{
				scale *= 2;
			}
			BitmapFactory.Options oOptions = new BitmapFactory.Options();
			oOptions.inSampleSize = scale;
			Bitmap oBitmap = BitmapFactory.decodeFile(path, oOptions);
			if (oBitmap == null)
			{
				return path;
			}

			int width = oBitmap.getWidth();
			int height = oBitmap.getHeight();
			int longest = Math.max(width, height);
			// The sampled bitmap can still be larger than 1024, so it is scaled exactly. 2000x1500
			// gets ratio 0.512 and becomes 1024x768, and a 1600x1200 photo decoded at scale 1 ends
			// up the same.
			if (longest > MaxImageSide)
			{
				float ratio = (float) MaxImageSide / longest;
				Bitmap oScaled = Bitmap.createScaledBitmap(oBitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
				// createScaledBitmap can return the same object, which must not be recycled while
				// it is still in use.
				if (oScaled != oBitmap)
				{
					oBitmap.recycle();
				}
				oBitmap = oScaled;
			}

			File oDir = new File(ctx.getFilesDir(), "images");
			if (!oDir.exists())
			{
				oDir.mkdirs();
			}
			File oFile = new File(oDir, "IMG" + System.currentTimeMillis() + ".jpg");
			FileOutputStream oOut = new FileOutputStream(oFile);
			try
			{
				oBitmap.compress(Bitmap.CompressFormat.JPEG, 80, oOut);
			}
			finally
			{
				oOut.close();
			}
			oBitmap.recycle();
			return oFile.getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including a failed write, falls back to the original file's path.
			return path;
		}
	}

	/**
	 * True when the file is at most 1 Mb; otherwise tells the user and returns false.
	 */
	public static boolean checkfilesize(String path, Context ctx)
	{
		File oFile = new File(path);
		// File.length is 0 for a file that does not exist, so a missing path passes. Exactly
		// 1048576 bytes also passes.
		if (oFile.length() <= MaxFileSize)
		{
			return true;
		}
		Toast.makeText(ctx, "Attachment is larger than 1 Mb", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * The SIM's country, else the network's, as an English country name, e.g. "Singapore".
	 * "" when neither is known.
	 */
	public static String getUserCountry(Context ctx)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getSimCountryIso();
			// Anything other than a two-letter ISO code, including "", makes the network's country
			// the fallback.
			if (countryCode == null || countryCode.length() != 2)
			{
				countryCode = tm.getNetworkCountryIso();
			}
			if (countryCode != null && countryCode.length() == 2)
			{
				return new Locale("", countryCode.toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The name of the first Google account on the device, else "".
	 */
	public static String getEmail(Context ctx)
	{
		try
		{
			// Only accounts of type com.google are listed, and the first one in the returned order
			// is used.
			Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
			if (accounts != null && accounts.length > 0)
			{
				return accounts[0].name;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The device's own phone number, else "".
	 */
	public static String GetMobileNumber(Context ctx)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			if (number != null)
			{
				return number;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The stored number, or the device's number when the stored one is empty.
	 */
	public static String GetMobileNumber(Context ctx, String storednumber)
	{
		if (storednumber != null && storednumber.length() > 0)
		{
			return storednumber;
		}
		return GetMobileNumber(ctx);
	}
}
