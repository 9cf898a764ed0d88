/*
 * Lists past repair cases passed in by the launching intent's "headerlist" extra, one row per map
 * of string fields. onCreate reads the profile's country once, then either gives the list to
 * CaseAdapter or, when the list is empty, swaps the list view for the empty-state view. Each row
 * can download its service report, download a proposal when the row has a proposal number, and
 * open the feedback screen with that row's ids. Back and the home button both finish with the same
 * slide animation.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.my.acc.service.DownloadReports;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.PressedStateOnTouchListener;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class RepairHistoryActivity extends Activity {
	ListView listView;
	/**
	 * Compared case-insensitively with "Singapore" in getView. A null value never matches, because
	 * equalsIgnoreCase(null) returns false, so the feedback button stays visible.
	 */
	String Country=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(RepairHistoryActivity.this));
		setContentView(R.layout.activity_repair_history);
		Utility.getActionBarSettings(RepairHistoryActivity.this,getResources().getString(R.string.repair_history));
		Utility.setcustomfont(RepairHistoryActivity.this, R.id.rootlayout2);
		// Country is read once here and then used by every row to decide whether to show the
		// feedback button. A failure is only logged, and Country stays null.
		try {
			Profile oProfile = new Profile(RepairHistoryActivity.this);
			Country=oProfile.GetCountryName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView = (ListView)findViewById(R.id.list);
		
		// With no extras the list gets no adapter and the empty-state view is left as the layout
		// defines it.
		if (getIntent().getExtras() != null) {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> oCaseInfoList = (ArrayList<HashMap<String, String>>) getIntent()
						.getExtras().get("headerlist");
			
				// If the extra is absent, the cast yields null and size() throws. The catch only
				// logs it, so no adapter is set.
				if (oCaseInfoList.size() > 0) {
					CaseAdapter adapter = new CaseAdapter(this, oCaseInfoList);
					listView.setAdapter(adapter);
				} else {
					findViewById(R.id.list).setVisibility(View.GONE);
					findViewById(R.id.nocases).setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		// The transition is set after finish() so it applies to this screen's exit.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);
			break;
		}
		// Returning true marks every selected item as handled, including ids other than home.
		return true;
	}
	
	/**
	 * Builds each row from the map at its position, reading fields by fixed keys such as "CaseId",
	 * "ClosedDate" and "TechnicianName".
	 */
	public class CaseAdapter extends ArrayAdapter<HashMap<String, String>> {
		private final Context context;
		private final ArrayList<HashMap<String, String>> values;

		public CaseAdapter(Context context, ArrayList<HashMap<String, String>> values) {
			super(context, R.layout.activity_repair_items, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored. Later steps set
			// views to GONE but never back to VISIBLE, so a reused row could carry hidden views
			// over from another position.
			View rowView = inflater.inflate(R.layout.activity_repair_items, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.orel = (RelativeLayout)rowView.findViewById(R.id.rootlay);
			Utility.setcustomfont((Activity)context, viewHolder.orel);
			viewHolder.textViewCaseId = (TextView) rowView.findViewById(R.id.case_id_close);
			viewHolder.textViewCreated = (TextView) rowView.findViewById(R.id.case_date_close);
			viewHolder.textViewClosed = (TextView) rowView.findViewById(R.id.case_datecl_close);
			viewHolder.textViewProblem = (TextView) rowView.findViewById(R.id.case_problem);
			viewHolder.textViewTechnician = (TextView) rowView.findViewById(R.id.doneby);
			viewHolder.textViewRepairNotes = (TextView) rowView.findViewById(R.id.donenotes);
			viewHolder.proposal = (TextView) rowView.findViewById(R.id.proposal);
			viewHolder.proposalhdr=(TextView) rowView.findViewById(R.id.proposal_hdr);
			viewHolder.oDocument = (TextView) rowView.findViewById(R.id.btnreport);	
			viewHolder.separator = rowView.findViewById(R.id.sep1);
			viewHolder.btnfeedback=(Button) rowView.findViewById(R.id.btnfeedback);					
			viewHolder.oDocument.setOnTouchListener(new PressedStateOnTouchListener(viewHolder.oDocument.getAlpha()));		
			viewHolder.oDocument.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured as final, so each click reads the row it was built for,
					// not whichever row is visible later.
					String caseid=values.get(position).get("CaseId").toString();
					if(caseid!=null && caseid.length()>0){
						// false requests the case report, while the proposal click below passes
						// true. Both pass the row's Idlocation.
						DownloadReports odoc=new DownloadReports(context, false,values.get(position).get("Idlocation"));
						odoc.download(caseid);
					}
				}
			});
			viewHolder.oProposalDoc = (TextView) rowView.findViewById(R.id.proposalreport);	
			// The press effect starts from oDocument's alpha rather than this view's own alpha.
			viewHolder.oProposalDoc.setOnTouchListener(new PressedStateOnTouchListener(viewHolder.oDocument.getAlpha()));		
			viewHolder.oProposalDoc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ProposalNumber=values.get(position).get("ProposalNumber").toString();
					if(ProposalNumber!=null && ProposalNumber.length()>0){
						DownloadReports odoc=new DownloadReports(context, true,values.get(position).get("Idlocation"));
						odoc.download(ProposalNumber);
					}
				}
			});
			viewHolder.textViewCaseId.setText(values.get(position).get("CaseId"));
			
			// Only the visibility changes here. The click listener below is attached either way.
			if("Singapore".equalsIgnoreCase(Country)){
				viewHolder.btnfeedback.setVisibility(View.GONE);
			}
			viewHolder.btnfeedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					Intent i = new Intent(RepairHistoryActivity.this,EmmaFeedbackActivity.class);
					i.putExtra("UserName",values.get(position).get("TechnicianName"));
					i.putExtra("Idticket",values.get(position).get("CaseId"));
					i.putExtra("Idresource",values.get(position).get("Idresource"));
					i.putExtra("Idlocation",values.get(position).get("Idlocation"));
					i.putExtra("ServiceUrl", "https://service.example/FSEService/FSEService.svc");
					startActivity(i);
					overridePendingTransition(R.anim.trans_left_in,R.anim.trans_right_out);
				}
			});
			viewHolder.textViewCreated.setText(Html.fromHtml("Created Date: <font color='#4A95CE'>"
					+ Utility.getDisplayDate(values.get(position).get("CreatedDate"))+ "</font>"));
			// A null or empty proposal number hides the number, its header and its download link
			// together.
			if (values.get(position).get("ProposalNumber") != null&& values.get(position).get("ProposalNumber").length() > 0) {
				viewHolder.proposal.setText(values.get(position).get("ProposalNumber"));
			}else{
				viewHolder.proposal.setVisibility(View.GONE);
				viewHolder.proposalhdr.setVisibility(View.GONE);
				viewHolder.oProposalDoc.setVisibility(View.GONE);
			}
			
			// With an empty ClosedDate the row shows the bare label "ETD Date: " with no value.
			if (values.get(position).get("ClosedDate").length() > 0) {
				viewHolder.textViewClosed.setText(Html.fromHtml("Closed Date:<font color='#4A95CE'> "
								+ Utility.getDisplayDate(values.get(position).get("ClosedDate"))
								+ "</font>"));
			} else {
				viewHolder.textViewClosed.setText("ETD Date: ");
			}
			// Concatenating with "" turns a missing Problem into the text "null" instead of
			// failing.
			viewHolder.textViewProblem.setText(""+values.get(position).get("Problem"));
			// An empty technician name hides both the name and its header. Repair notes below
			// follow the same rule.
			if(values.get(position).get("TechnicianName").length()>0)
				viewHolder.textViewTechnician.setText(values.get(position).get("TechnicianName"));
			else{
				viewHolder.textViewTechnician.setVisibility(View.GONE);
				rowView.findViewById(R.id.doneby_hdr).setVisibility(View.GONE);
			}
			if(values.get(position).get("RepairActivity").length()>0)
				viewHolder.textViewRepairNotes.setText(values.get(position).get("RepairActivity"));
			else{
				rowView.findViewById(R.id.donenotes_hdr).setVisibility(View.GONE);
				viewHolder.textViewRepairNotes.setVisibility(View.GONE);
			}
			return rowView;
		}
		/**
		 * Built fresh for each row and never stored with setTag, so it only groups the lookups
		 * made inside getView.
		 */
		class ViewHolder {
			TextView textViewCaseId, textViewCreated, textViewClosed,textViewProblem,textViewTechnician,textViewRepairNotes,oProposalDoc;
			TextView proposal,proposalhdr;
			TextView oDocument;
			Button btnfeedback;
			RelativeLayout orel;
			View separator;
			}
	}
}
