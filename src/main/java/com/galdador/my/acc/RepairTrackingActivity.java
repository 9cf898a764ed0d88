/*
 * Shows the tracking state of one repair request. With a "headerlist" extra, the first map is
 * shown either as a contact-log summary or, through FillRepairValues, as case details with a
 * status image; with no extras and a connection, RepairRequestSNService is started. showdialog
 * lists products by model and serial and starts RepairTrackingService for the one picked.
 * ProposalNumber, idlocation and idresource link the rendering code to the report and feedback
 * click handlers, which are wired in onCreate before any data is shown.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.my.acc.service.DownloadReports;
import com.galdador.my.acc.service.RepairRequestSNService;
import com.galdador.my.acc.service.RepairTrackingService;
import com.galdador.my.acc.utils.PressedStateOnTouchListener;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class RepairTrackingActivity extends Activity {

	ImageView status;
	TextView oClose_id, oClose_date, oClose_status, oClose_datecl,
			oTechnician,oTechnician_hdr,oTechniciannotes,oAppointmentdate,
			pending,proposal,proposalhdr,oClose_problem;
	LinearLayout oAppdatelay;	
	ImageView oDocument;
	Button btnfeedback;
		RelativeLayout orelay;
	boolean oIsstat = false;
	boolean isNonClosed = true;
	boolean isClosed = true;
	int CURRENT_SCREEN = 0;
	TextView RequestId;
	TextView RequestDate;
	TextView RequestStatus;
	TextView RequestDetail;
	/**
	 * ProposalNumber is set only by FillRepairValues when it is non-empty. idlocation is set after
	 * the header is rendered, idresource beside it. The report click does nothing until both
	 * ProposalNumber and idlocation are set.
	 */
	String ProposalNumber=null,idlocation=null,idresource=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_tracking);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
				RepairTrackingActivity.this));
		Utility.setcustomfont(RepairTrackingActivity.this, R.id.rootlayout);
		// The tracking layout stays hidden until the extras path makes it visible, so the
		// no-extras path shows none of it.
		findViewById(R.id.repairtrack_lay).setVisibility(View.GONE);
		status = (ImageView) findViewById(R.id.status);
		pending= (TextView) findViewById(R.id.pending);
		proposal = (TextView) findViewById(R.id.proposal);
		proposalhdr=(TextView) findViewById(R.id.proposal_hdr);
		oDocument = (ImageView) findViewById(R.id.btnreport);		
		// The press effect is given the view's starting alpha so it can restore it.
		oDocument.setOnTouchListener(new PressedStateOnTouchListener(oDocument.getAlpha()));		
		oDocument.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ProposalNumber!=null && idlocation!=null){
					DownloadReports odoc=new DownloadReports(RepairTrackingActivity.this, true,idlocation);
					odoc.download(ProposalNumber);
				}
			}
		});		
		
		Utility.getActionBarSettings(RepairTrackingActivity.this,
				getResources().getString(R.string.repair_tracking));
		oClose_id = (TextView) findViewById(R.id.case_id_close);
		oClose_date = (TextView) findViewById(R.id.case_date_close);
		oClose_status = (TextView) findViewById(R.id.case_status_close);
		oClose_datecl = (TextView) findViewById(R.id.case_datecl_close);
		oAppointmentdate = (TextView) findViewById(R.id.app_date);
		oAppdatelay = (LinearLayout) findViewById(R.id.app_lay);		
		oClose_problem=(TextView) findViewById(R.id.case_problem);
		oTechnician=(TextView) findViewById(R.id.doneby);
		oTechnician_hdr=(TextView) findViewById(R.id.doneby_hdr);
		oTechniciannotes=(TextView) findViewById(R.id.donenotes);	
		RequestId=(TextView) findViewById(R.id.requestId);	
		RequestDate=(TextView) findViewById(R.id.requestdate);	
		RequestStatus=(TextView) findViewById(R.id.requeststatus);	
		RequestDetail=(TextView) findViewById(R.id.requestdetail);	
		btnfeedback=(Button) findViewById(R.id.btnfeedback);	
		btnfeedback.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent i = new Intent(RepairTrackingActivity.this,EmmaFeedbackActivity.class);
				// Both values are copied from the displayed text. Idticket drops the label added in
				// FillRepairValues, so "Request ID 123" is sent as 123.
				i.putExtra("UserName", oTechnician.getText().toString());
				i.putExtra("Idticket", oClose_id.getText().toString().replace("Request ID", "").trim());
				// Idresource and Idlocation are the case's own, as the history screen passes each
				// row's values.
				i.putExtra("Idresource", idresource);
				i.putExtra("Idlocation",idlocation);
				i.putExtra("ServiceUrl", "https://service.example/FSEService/FSEService.svc");
				startActivity(i);
				overridePendingTransition(R.anim.trans_left_in,R.anim.trans_right_out);		
			}
		});
		// Extras mean a case is already at hand. Without them the request list is fetched, or an
		// alert is shown when offline.
		if (getIntent().getExtras() != null) {
			try {
				findViewById(R.id.repairtrack_lay).setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> oCaseHeader = (ArrayList<HashMap<String, String>>) getIntent()
						.getExtras().get("headerlist");
			
					// Only the first map is read, and "Yes" must match exactly, including case. An
					// empty list makes get(0) throw; the catch only logs it, which leaves the
					// layout visible but unfilled.
					if(oCaseHeader.get(0).get("IsContactLog").toString().equals("Yes")){
						findViewById(R.id.contactLoglayout).setVisibility(View.VISIBLE);
						findViewById(R.id.casedetailslayout).setVisibility(View.GONE);
						RequestId.setText(oCaseHeader.get(0).get("CaseId"));
						RequestStatus.setText(oCaseHeader.get(0).get("Status"));
						RequestDate.setText(Utility.getDisplayDate(oCaseHeader.get(0).get("CreatedDate")));
						RequestDetail.setText(oCaseHeader.get(0).get("Problem"));
					}else{
						findViewById(R.id.contactLoglayout).setVisibility(View.GONE);
						findViewById(R.id.casedetailslayout).setVisibility(View.VISIBLE);
						FillRepairValues(oCaseHeader.get(0));
					}
					// Read after either branch, so a contact-log header also gives the feedback
					// button its location and resource ids.
					idlocation=oCaseHeader.get(0).get("Idlocation");				
					idresource=oCaseHeader.get(0).get("Idresource");
			} catch (Exception e) {
				e.printStackTrace();				
			}			
		} else {
			if(Utility.isConnectingToInternet(RepairTrackingActivity.this)){
				new RepairRequestSNService(RepairTrackingActivity.this).execute();	
			}else{
				EmmaAlert oAlert = new EmmaAlert(RepairTrackingActivity.this);
				oAlert.Show(
						getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection),
						false);
			}
		}
	}
	/**
	 * Fills the case-details view from one header map. Any exception, for example a missing
	 * "IsOnsite" or "StatusId" key, jumps to the catch. The catch shows the no-cases view and
	 * hides the status image, while views already set keep their values.
	 */
	public void FillRepairValues(HashMap<String, String> oCaseHeader){
		try {
			if (oCaseHeader.get("ProposalNumber") != null && oCaseHeader.get("ProposalNumber").length() > 0) {
				 ProposalNumber=oCaseHeader.get("ProposalNumber");
				proposal.setText( ProposalNumber);	
			}else{
				oDocument.setVisibility(View.GONE);
				proposal.setVisibility(View.GONE);
				proposalhdr.setVisibility(View.GONE);
				findViewById(R.id.sep2).setVisibility(View.GONE);
			}
			// "True" in any letter case selects the onsite image set. Any other value uses the
			// standard set below.
			if(oCaseHeader.get("IsOnsite").equalsIgnoreCase("True")){
				if (oCaseHeader.get("AppointmentDate") != null && oCaseHeader.get("AppointmentDate").length() > 0) {
					oAppointmentdate.setText(Html.fromHtml("Appointment Date:<font color=\"#4A95CE\"> " + Utility.getDisplayDatewithTime(oCaseHeader.get("AppointmentDate")+ "</font>")));
					oAppdatelay.setVisibility(View.VISIBLE);
				}
				// StatusId "1" to "5" each pick one image, and "5" also reveals the feedback
				// button. Any other value, such as "7", hides the image and shows the pending
				// text.
				if (oCaseHeader.get("StatusId").equalsIgnoreCase("1")) {
					status.setImageResource(R.drawable.onsitestatus1);
				}else if (oCaseHeader.get("StatusId").equalsIgnoreCase("2")) {
					status.setImageResource(R.drawable.onsitestatus2);
				}else if (oCaseHeader.get("StatusId").equalsIgnoreCase("3")) {
					status.setImageResource(R.drawable.onsitestatus3);
				}else if (oCaseHeader.get("StatusId").equalsIgnoreCase("4")) {
					status.setImageResource(R.drawable.onsitestatus4);					
				}else if(oCaseHeader.get("StatusId").equalsIgnoreCase("5")){
					status.setImageResource(R.drawable.onsitestatus5);
					btnfeedback.setVisibility(View.VISIBLE);
				}else{
					status.setVisibility(View.GONE);
					pending.setVisibility(View.VISIBLE);
				}					
			}else{
				// Same mapping as the onsite branch, using the standard drawables.
				if (oCaseHeader.get("StatusId").equalsIgnoreCase("1")) {
					status.setImageResource(R.drawable.status1);
				}else if (oCaseHeader.get("StatusId").equalsIgnoreCase("2")) {
					status.setImageResource(R.drawable.status2);
				}else if (oCaseHeader.get("StatusId").equalsIgnoreCase("3")) {
					status.setImageResource(R.drawable.status3);
				}else if (oCaseHeader.get("StatusId").equalsIgnoreCase("4")) {
					status.setImageResource(R.drawable.status4);					
				}else if(oCaseHeader.get("StatusId").equalsIgnoreCase("5")){
					status.setImageResource(R.drawable.status5);
					btnfeedback.setVisibility(View.VISIBLE);
				}else{
					status.setVisibility(View.GONE);
					pending.setVisibility(View.VISIBLE);
				}	
			}
			
					// Displayed as "Request ID " followed by the CaseId. The feedback click relies
					// on this exact label to recover the id.
					oClose_id.setText(Html.fromHtml("<font color=\"#808080\">Request ID </font>"+ oCaseHeader.get("CaseId")));				
					oClose_date.setText(Html.fromHtml("Created:<font color=\"#4A95CE\"> "+ Utility.getDisplayDate(oCaseHeader.get("CreatedDate")+ "</font>")));
					oClose_status.setText(Html.fromHtml(""
							+ oCaseHeader.get("Status")));
					
					oClose_problem.setText(Html.fromHtml(oCaseHeader.get("Problem")));
					// An empty ETD_Date hides the date view entirely rather than showing a bare
					// label.
					if (oCaseHeader.get("ETD_Date").length() > 0) {
						oClose_datecl
								.setText(Html
										.fromHtml("ETD Date: <font color=\"#4A95CE\">"
												+ Utility.getDisplayDate(oCaseHeader
														.get("ETD_Date")
														+ "</font>")));
					} else {
						oClose_datecl.setVisibility(View.GONE);
					}
					// The technician name is shown only when StatusId is "3". Otherwise the name
					// and its header are hidden; the name is still filled for the feedback button.
					if(oCaseHeader.get("StatusId").equalsIgnoreCase("3")){
						oTechnician.setText(oCaseHeader.get("TechnicianName"));
					}else{
						oTechnician.setText(oCaseHeader.get("TechnicianName"));
						oTechnician.setVisibility(View.GONE);
						oTechnician_hdr.setVisibility(View.GONE);
					}
		
					// Empty repair notes hide the notes, their header and the sep3 separator
					// together.
					if(oCaseHeader.get("RepairActivity").length()>0)
					oTechniciannotes.setText(oCaseHeader
							.get("RepairActivity"));
					else{
						oTechniciannotes.setVisibility(View.GONE);
						findViewById(R.id.donenotes_hdr).setVisibility(View.GONE);
						findViewById(R.id.sep3).setVisibility(View.GONE);
					}
			
			} catch (Exception e) {
				findViewById(R.id.nocases).setVisibility(View.VISIBLE);
				status.setVisibility(View.GONE);					
			}
	}
	/**
	 * A non-empty list opens a titleless dialog with one row per product. An empty list shows a
	 * "No Request Created" alert instead. The dialog's list and the click handler share
	 * oProductInfoList, so row positions index the same maps.
	 */
	public void showdialog(
			final ArrayList<HashMap<String, String>> oProductInfoList) {
		try {
	
			if (oProductInfoList.size() > 0) {
		
				final Dialog alertdialog = new Dialog(RepairTrackingActivity.this);
				alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				alertdialog.setContentView(R.layout.dialog_products_list);
				LinearLayout oline=(LinearLayout)alertdialog.findViewById(R.id.rootlayout);
				Utility.setcustomfont(RepairTrackingActivity.this, oline);
				// Cancelling, by back or by a touch outside the dialog, also finishes the
				// activity, since no-extras mode has nothing else on screen.
				alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						alertdialog.dismiss();
						RepairTrackingActivity.this.finish();
						RepairTrackingActivity.this.overridePendingTransition(
								R.anim.trans_right_in, R.anim.trans_left_out);
						
					}
				});
				ListView list = (ListView) alertdialog
						.findViewById(R.id.dialog_prod_list);

				RepairRequestAdapter oRepair = new RepairRequestAdapter(
						RepairTrackingActivity.this, oProductInfoList);
				list.setAdapter(oRepair);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// arg2 is the clicked row's position in the same list the adapter shows.
						HashMap<String, String> oProddetails = oProductInfoList
								.get(arg2);
						if(Utility.isConnectingToInternet(RepairTrackingActivity.this)){
							new RepairTrackingService(RepairTrackingActivity.this, false)
							.execute(oProddetails.get("SerialNumber"));
						}else{
							EmmaAlert oAlert = new EmmaAlert(RepairTrackingActivity.this);
							oAlert.Show(
									getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection),
									false);
						}
						// Runs whether or not a connection was found. dismiss() does not fire the
						// cancel listener, so the activity stays open while tracking runs.
						alertdialog.dismiss();
					}
				});
				alertdialog.show();
			} else {
				EmmaAlert oAlert = new EmmaAlert(RepairTrackingActivity.this);
				oAlert.Show(
						getResources().getString(R.string.Alert), "No Request Created",
						true);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Shows each product's ProductModel and SerialNumber, inflating a new row on every call.
	 */
	public class RepairRequestAdapter extends ArrayAdapter<HashMap<String, String>> {
		private final Context context;
		private final ArrayList<HashMap<String, String>> values;

		public RepairRequestAdapter(Context context, ArrayList<HashMap<String, String>> values) {
			super(context, R.layout.dialog_products_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.dialog_products_item, parent, false);		
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.orel = (RelativeLayout)rowView.findViewById(R.id.rootlay);
			Utility.setcustomfont((Activity)context, viewHolder.orel);
			viewHolder.textViewModel = (TextView) rowView.findViewById(R.id.model_exp);
			viewHolder.textViewSerial = (TextView) rowView.findViewById(R.id.serialnum_exp);
			viewHolder.textViewModel.setText(values.get(position).get("ProductModel"));
			viewHolder.textViewSerial.setText(values.get(position).get("SerialNumber"));
			return rowView;
		}
		class ViewHolder {
			TextView textViewModel, textViewSerial;
			RelativeLayout orel;
			}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);
			break;
		}
		// Returning true marks every selected item as handled, not only home.
		return true;
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}
}
