/*
 * A touch listener that halves a view's alpha while a finger is down and sets it back to the
 * constructor's value afterwards.
 */
package com.galdador.my.acc.utils;

import android.view.MotionEvent;
import android.view.View;

/*****************************************************************
Class Name       :  PressedStateOnTouchListener
Description      :  Dims the touched view while it is pressed and restores its alpha on
					release or cancel. Returns false so click listeners still fire.
******************************************************************/
public class PressedStateOnTouchListener implements View.OnTouchListener
{
	float mAlpha;

	public PressedStateOnTouchListener(float alpha)
	{
		mAlpha = alpha;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// The view is dimmed from the given alpha, not from its current one: 1.0 gives 0.5
				// and 0.8 gives 0.4.
				v.setAlpha(mAlpha * 0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(mAlpha);
				break;
			// Move events change nothing, so sliding a finger off the view keeps it dim until up
			// or cancel.
			default:
				break;
		}
		return false;
	}
}
