/*
 * Supplies the two hooks that feedbacklib's FeedbackActivity leaves to the app: closing the screen
 * once the answers are stored, and warning the user when Next is pressed with nothing checked.
 */
package com.galdador.my.acc;

import com.galdador.feedbacklib.FeedbackActivity;

/*****************************************************************
Class Name       :  EmmaFeedbackActivity
Description      :  The app's customer feedback screen, on feedbacklib's FeedbackActivity
******************************************************************/
public class EmmaFeedbackActivity extends FeedbackActivity
{
	/**
	 * Called once the answers are saved: closes the screen with the back animation.
	 */
	@Override
	public void FinishActivity()
	{
		finish();
		// This is called right after finish so that this pair of animations replaces the default
		// exit transition when the screen closes.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}

	/**
	 * Called when Next is pressed with no answer checked.
	 */
	@Override
	public void ValidateSelection()
	{
		EmmaAlert oAlert = new EmmaAlert(EmmaFeedbackActivity.this, 1);
		oAlert.Show(getResources().getString(R.string.Alert), "Please select an answer to continue.", false);
	}
}
