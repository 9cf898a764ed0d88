/*
 * Loads each font file from the app's assets once per path and keeps the Typeface in a static map
 * for the life of the process. A null path returns null.
 */
package com.galdador.my.acc.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache
{
	private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context, String font)
	{
		if (font == null)
		{
			return null;
		}
		Typeface typeface = CACHE.get(font);
		if (typeface == null)
		{
			typeface = Typeface.createFromAsset(context.getAssets(), font);
			CACHE.put(font, typeface);
		}
		return typeface;
	}

}
