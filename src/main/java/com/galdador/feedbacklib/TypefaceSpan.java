/*
 * Span that gives its text a font from TypefaceCache, white color and subpixel rendering, and
 * applies the same three settings both when text is measured and when it is drawn.
 */
package com.galdador.feedbacklib;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

	private Typeface mTypeface;
	Context context;

	/**
	 * A null font name gives a null typeface, which leaves the paint on its default font.
	 */
	public TypefaceSpan(Context context, String typefaceName) {
		mTypeface = TypefaceCache.getTypeface(context, typefaceName);
		this.context = context;
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
		p.setColor(context.getResources().getColor(android.R.color.white));
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
		tp.setColor(context.getResources().getColor(android.R.color.white));
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

}
