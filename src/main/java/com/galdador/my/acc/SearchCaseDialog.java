/*
 * Shows a dialog for typing a case id and starts a case-tracking lookup on it. The constructor
 * stores the context in a static field and then calls showdialog, which reads that field, so the
 * field must be set before showdialog runs. The context must also be an Activity, because it is
 * cast for the font call. The search button starts the lookup and closes the dialog only when the
 * text field is not empty.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galdador.my.acc.service.CaseTrackService;
import com.galdador.my.acc.utils.Utility;

public class SearchCaseDialog {
	
	/**
	 * Shared by every instance, so each new dialog overwrites it with its own context.
	 */
	static Context _context;
	
	public SearchCaseDialog(Context context){
		_context=context;
		showdialog();
	}
	
	public static void showdialog() {
		final Dialog alertdialog = new Dialog(_context);
		alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertdialog.setContentView(R.layout.dialog_case_search);
		
	    Utility.setcustomfont((Activity) _context,
				(LinearLayout) alertdialog.findViewById(R.id.rootlayout));
		alertdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		final  EditText casesearch=(EditText) alertdialog.findViewById(R.id.casesearch);
		
		Button okbtn = (Button) alertdialog.findViewById(R.id.search_btn);
		
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field does nothing and leaves the dialog open, so no request is ever
				// sent with a blank id.
				if(casesearch.length()>0){
					// A new task is made on every click because an AsyncTask instance can be
					// executed only once.
					CaseTrackService oCaseTrack=new CaseTrackService(_context);
					oCaseTrack.execute(casesearch.getText().toString());
					alertdialog.dismiss();
				}	
			}
		});
		
		
		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();				
			}
		});
		alertdialog.show();
	}

}
