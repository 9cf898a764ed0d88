/*
 * Loads fonts from the app's assets by path and keeps each one in a static map, so repeated
 * requests for the same path create the Typeface only once.
 */
package com.galdador.feedbacklib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

	private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

	public static Typeface getTypeface(final Context context, final String font) {
		Typeface typeface = null;
		if (font == null) {
			return null;
		}
		typeface = CACHE.get(font);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), font);
			CACHE.put(font, typeface);
		}
		return typeface;

	}
}
