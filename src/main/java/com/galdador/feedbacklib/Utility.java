package com.galdador.feedbacklib;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Utility {
	/**
	 * Styles the action bar with a fixed title and optional subtitle, both in the default font,
	 * plus a green background and an up arrow.
	 */
	public static void getActionBarSettings(Activity act, String sbtitle) {

		SpannableString title = new SpannableString("Customer Feedback");
		title.setSpan(new TypefaceSpan(act.getApplicationContext(), act
				.getApplicationContext().getString(R.string.default_font_name)),
				0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString subtitle = new SpannableString(sbtitle);
		subtitle.setSpan(new TypefaceSpan(act.getApplicationContext(), act
				.getApplicationContext().getString(R.string.default_font_name)),
				0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar bar = act.getActionBar();
		bar.setDisplayShowHomeEnabled(true);
		bar.setTitle(title);
		// An empty subtitle is skipped, which leaves any subtitle already on the bar unchanged.
		if (!subtitle.toString().equalsIgnoreCase("")) {
			bar.setSubtitle(subtitle);
		}

		bar.setBackgroundDrawable(new ColorDrawable(act.getResources()
				.getColor(R.color.emmagreen)));

		bar.setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * Applies the bundled asset font to every TextView, EditText and Button under parent, at any
	 * depth.
	 */
	public static void setcustomfont(Activity act, ViewGroup parent) {
		// this is the font you want to use, make sure its in the assets folder
		Typeface custom_font = Typeface.createFromAsset(act.getAssets(),
				"fonts/trebuc.ttf");

		// Nested ViewGroups are recursed into. Other children match by exact class only, so
		// subclasses of these widgets keep their font.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			if (child instanceof ViewGroup) {
				// recursive call
				setcustomfont(act, (ViewGroup) child);
			} else if (child != null) {
				// here we should also add conditions for other controls such as
				// checkBox ,etc..
				if (child.getClass() == TextView.class) {
					((TextView) child).setTypeface(custom_font);

				} else if (child.getClass() == EditText.class) {
					((EditText) child).setTypeface(custom_font);

				} else if (child.getClass() == Button.class) {
					((Button) child).setTypeface(custom_font);

				}

			}
		}

	}

	/**
	 * Looks the container up by id, then does the same walk. The font is reloaded from assets on
	 * every call and at every nesting level.
	 */
	public static void setcustomfont(Activity act, int viewid) {
		// this is the font you want to use, make sure its in the assets folder
		Typeface custom_font = Typeface.createFromAsset(act.getAssets(),
				"fonts/trebuc.ttf");

		// This is the view group which will contain all the child views
		ViewGroup parent = (ViewGroup) act.findViewById(viewid);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			if (child instanceof ViewGroup) {
				// recursive call
				setcustomfont(act, (ViewGroup) child);
			} else if (child != null) {
				// here we should also add conditions for other controls such as
				// checkBox ,etc..
				if (child.getClass() == TextView.class) {
					((TextView) child).setTypeface(custom_font);

				} else if (child.getClass() == EditText.class) {
					((EditText) child).setTypeface(custom_font);

				} else if (child.getClass() == Button.class) {
					((Button) child).setTypeface(custom_font);

				}

			}
		}

	}

}
