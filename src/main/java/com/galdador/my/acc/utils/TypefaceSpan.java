/*
 * Makes the text it covers use a cached asset font, white colour and subpixel text positioning. It
 * applies these both when the text is measured and when it is drawn, so layout and rendering
 * agree.
 */
package com.galdador.my.acc.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan
{
	private Typeface mTypeface;
	Context context;
	public TypefaceSpan(Context context, String typefaceName)
	{
		mTypeface = TypefaceCache.getTypeface(context, typefaceName);
		this.context=context;
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		// A null typeface, from a null font name, resets the paint to the default font.
		paint.setTypeface(mTypeface);
		paint.setColor(context.getResources().getColor(android.R.color.white));
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp)
	{
		tp.setTypeface(mTypeface);
		tp.setColor(context.getResources().getColor(android.R.color.white));
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
