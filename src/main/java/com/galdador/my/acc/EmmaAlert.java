/*
 * Shows a custom dialog with no title, built from the alert_header layout, whose buttons depend on
 * the alert type given to the constructor. Show stores the finish flag and calls CreateDialog.
 * CreateDialog fills in the title and message, shows either the two-button row or the single OK
 * button, and wires them to the caller's listeners or to this object's onClick. Cancelling either
 * just closes the dialog or finishes the screen with a slide transition. The context must be an
 * Activity, because both the setup and the close paths cast it.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.my.acc.utils.Utility;

public class EmmaAlert implements View.OnClickListener {

	/**
	 * The screen this alert was built for. It is cast to Activity when the dialog closes.
	 */
	Context oContext;
	/**
	 * Static: the dialog created last, by any instance.
	 */
	public static Dialog alertdialog;
	/**
	 * The dialog this instance showed, which its OK closes.
	 */
	private Dialog oDialog;
	/**
	 * Compared ignoring case. Confirm, ConfirmOkCancel and SendCancel show the two-button row;
	 * Alert sends OK to Nuturalclick; any other value, including empty, sends OK to onClick.
	 */
	String AlertType = "";
	/**
	 * Set by Show; onClick reads it to decide whether OK also finishes the screen.
	 */
	private boolean isfinish = false;

	View.OnClickListener PositiveListner, NegativeListner;
	View.OnClickListener Nuturalclick;
	boolean isRegUnits = false;

	public EmmaAlert(Context context) {
		oContext = context;
		AlertType = "";

	}

	/**
	 * Makes cancel only close the dialog rather than finish the screen.
	 */
	public EmmaAlert(Context context,int isregunits)
	{
		oContext = context;
		AlertType = "";
		this.isRegUnits=true;

	}

	public EmmaAlert(Context context, View.OnClickListener Nuturalclick) {
		oContext = context;
		this.Nuturalclick = Nuturalclick;
		AlertType = "Alert";

	}

	public EmmaAlert(Context context, String AlertType,
			View.OnClickListener PositiveListner,
			View.OnClickListener NegativeListner) {

		oContext = context;
		this.AlertType = AlertType;
		this.PositiveListner = PositiveListner;
		this.NegativeListner = NegativeListner;

	}

	// To Show Popup dialog
	public void Show(String title, String Message, boolean isfinish) {
		this.isfinish = isfinish;
		CreateDialog(title, Message);
	}

	/**
	 * Each call replaces the static alertdialog. Any exception, such as a context that fails the
	 * Activity cast, is printed and the dialog is not shown.
	 */
	public void CreateDialog(String title, String Message) {
		try {

			alertdialog = new Dialog(oContext);
			oDialog = alertdialog;
			alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertdialog.setContentView(R.layout.alert_header);
			LinearLayout oline = (LinearLayout) alertdialog
					.findViewById(R.id.rootlayout);
			Utility.setcustomfont((Activity) oContext, oline);

			TextView titletext = (TextView) alertdialog
					.findViewById(R.id.txtdialogtitle);
			TextView Msgtext = (TextView) alertdialog
					.findViewById(R.id.txtdialohMsg);

			Button btnOk = (Button) alertdialog.findViewById(R.id.btnOk);
			LinearLayout Confirmlayout = (LinearLayout) alertdialog
					.findViewById(R.id.confirmlayout);

			Button btnYes = (Button) alertdialog.findViewById(R.id.btnYes);
			Button btnNo = (Button) alertdialog.findViewById(R.id.btnNo);

			if (AlertType.equalsIgnoreCase("Confirm")) {
				btnOk.setVisibility(View.GONE);
				btnYes.setText("Yes");
				btnNo.setText("No");
				btnYes.setOnClickListener(PositiveListner);
				btnNo.setOnClickListener(NegativeListner);

			} else if (AlertType.equalsIgnoreCase("ConfirmOkCancel")) {
				btnOk.setVisibility(View.GONE);
				btnYes.setText("OK");
				btnNo.setText("Cancel");
				btnYes.setOnClickListener(PositiveListner);
				btnNo.setOnClickListener(NegativeListner);
			} else if (AlertType.equalsIgnoreCase("SendCancel")) {
				btnOk.setVisibility(View.GONE);
				btnYes.setText("Send");
				btnNo.setText("Cancel");
				btnYes.setOnClickListener(PositiveListner);
				btnNo.setOnClickListener(NegativeListner);
			}

			else {
				// Single-button case: the Yes/No row is hidden and only OK remains.
				Confirmlayout.setVisibility(View.GONE);
				if (AlertType.equalsIgnoreCase("Alert")) {
					btnOk.setOnClickListener(Nuturalclick);
				} else {
					btnOk.setOnClickListener(this);
				}

			}

			titletext.setText(title);
			Msgtext.setText(Message);

		
			alertdialog.setOnCancelListener(new Dialog.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					// On cancel, alerts built with the int constructor only close; all others
					// finish the screen whatever isfinish says.
					if(isRegUnits)
					{
						arg0.dismiss();						
					}
					else
					{				
					((Activity) oContext).finish();
					((Activity) oContext).overridePendingTransition(
							R.anim.trans_left_in, R.anim.trans_right_out);
					}				
				}
			});

			alertdialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Event handler for on click on dialog
	@Override
	public void onClick(View v) {
		// Only the OK id is handled. It closes this instance's own dialog, sets RESULT_OK with an
		// empty intent, finishes the screen only if isfinish is set, and always applies the slide
		// transition.
		switch (v.getId()) {

		case R.id.btnOk:

			oDialog.dismiss();
			Intent oint = new Intent();
			((Activity) oContext).setResult(Activity.RESULT_OK, oint);

			if (isfinish) {
				((Activity) oContext).finish();
			}
			((Activity) oContext).overridePendingTransition(
					R.anim.trans_left_in, R.anim.trans_right_out);
			break;

		}

	}

}
