/*
 * Runs a step-by-step questionnaire in a ViewFlipper. onCreate starts FeedbackData, which adds one
 * page per question and then a confirmation page with remarks and a save button, all after the
 * load finishes. Picking an answer, or tapping next, calls MovetoNextView. It reads the checked
 * row of the current page and appends that row's "questionId-answerId" text to the comma-separated
 * AnswerList. Going back removes the last entry, so the list tracks the pages passed, in order.
 * Subclasses supply FinishActivity, run after a successful save, and ValidateSelection, run when
 * moving on without an answer.
 */
package com.galdador.feedbacklib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public abstract class FeedbackActivity extends Activity {
	Integer Pageindex=1;
	ViewFlipper vf;
	Boolean isConfirm=false;
	LinearLayout mNavLayout,mControlLayout;
	SharedPreferences LoginPref;
	ImageButton btnnext,btnprev,btnprevious,btnsave,btnsign;
	/**
	 * Comma-joined answer codes, one per question passed; after two questions it could read
	 * "5-2,6-4". It is sent unchanged when saving.
	 */
	public String AnswerList="";
	/**
	 * Set both by CheckIsAnswerd and by the answer list's click handler in FeedbackData;
	 * MovetoNextView resets it once the answer is taken.
	 */
	public boolean isAnswerd=false;
	public String SelectedAnswer="";
	EditText mRemarksView;
	ListView mAnswerlist;
	/**
	 * Read from the launching intent's extras; they stay null when the intent has no extras.
	 */
	String ServiceUrl,UserName,Idticket,Idresource,Idlocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_viewlist);
		Utility.setcustomfont(this, R.id.feedbacklay);
		
		if(getIntent().getExtras() != null)
		{
			UserName = getIntent().getExtras().getString("UserName");
			Idticket = getIntent().getExtras().getString("Idticket");
			Idresource = getIntent().getExtras().getString("Idresource");
			Idlocation = getIntent().getExtras().getString("Idlocation");
			ServiceUrl= getIntent().getExtras().getString("ServiceUrl");
		}
		
		vf=(ViewFlipper)findViewById(R.id.myviewflipper);
		mNavLayout=(LinearLayout)findViewById(R.id.navigationlayout);
		mControlLayout=(LinearLayout)findViewById(R.id.controlslayout);
		Utility.getActionBarSettings(this, UserName);
		// The save and previous controls belong to the confirmation page; MovetoNextView shows
		// them when leaving the last question.
		mControlLayout.setVisibility(View.GONE);
		btnnext=(ImageButton)findViewById(R.id.btnnext);
		btnprev=(ImageButton)findViewById(R.id.btnprev);
		btnprevious=(ImageButton)findViewById(R.id.btnprevious);
		btnsave=(ImageButton)findViewById(R.id.btnsavefeedback);
		btnsign=(ImageButton)findViewById(R.id.btnsign);
		
		btnnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MovetoNextView();
			}
		});

		btnprev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page there is nothing to step back to, so the list is emptied
				// instead of trimmed.
				if((vf.getDisplayedChild()==0))
				{
					AnswerList="";
				}
				else
				{
					DeSelectOption();
					vf.setInAnimation(FeedbackActivity.this, R.anim.trans_right_in);
					vf.setOutAnimation(FeedbackActivity.this, R.anim.trans_left_out);
					vf.showPrevious();
				}
			}
		});
		
		// Only reachable from the confirmation page. It restores the question navigation before
		// leaving it, and like btnprev it drops the last question's answer.
		btnprevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeSelectOption();
				mNavLayout.setVisibility(View.VISIBLE);
				mControlLayout.setVisibility(View.GONE);
				vf.setInAnimation(FeedbackActivity.this, R.anim.trans_right_in);
				vf.setOutAnimation(FeedbackActivity.this, R.anim.trans_left_out);
				vf.showPrevious();
			}
		});

		
		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FeedbackData ofd=new FeedbackData();
				// UserName goes into the ResourceName parameter. The task's reply decides whether
				// FinishActivity runs.
				ofd.SaveFeedbackAnswers(FeedbackActivity.this,Idlocation,Idticket,Idresource, UserName, mRemarksView.getText().toString(), AnswerList, ServiceUrl);
			}
		});
		
		
		// The load is asynchronous, so the flipper stays empty until the pages arrive. A new
		// FeedbackData is used here and for every save because an AsyncTask instance can be
		// executed only once.
		FeedbackData of=new FeedbackData();
		of.GetFeedbackQuestions(this, Idlocation, Idticket, ServiceUrl);

	}
	
	/**
	 * Adds a comma only when the list already has entries: "" becomes "5-2", then "5-2,6-4".
	 */
	public void SetSelection(){
		if(AnswerList.equals("")){
			AnswerList=SelectedAnswer;
		}
		else{
			AnswerList=AnswerList+","+SelectedAnswer;
		}
	}
	
	/**
	 * Drops the entry after the last comma: "5-2,6-4" becomes "5-2", "5-2" becomes "", and an
	 * empty list stays empty.
	 */
	public void DeSelectOption()
	{
		if(!AnswerList.equals(""))
		{
			if(AnswerList.contains(","))
			{
				AnswerList=AnswerList.substring(0,AnswerList.lastIndexOf(","));
			}
			else
			{
				AnswerList="";
			}
		}
	}
	
	/**
	 * Asks the adapter for the checked row's view and reads its questionanswerid text. This also
	 * covers rows that FeedbackData checked in advance, without any tap.
	 */
	private void CheckIsAnswerd()
	{
		// No page (questions not loaded) or no answer list (confirmation page alone) counts as unanswered.
		View oPage=vf.getCurrentView();
		mAnswerlist=oPage==null?null:(ListView)oPage.findViewById(R.id.answerslist);
		
		if(mAnswerlist==null||mAnswerlist.getCheckedItemPosition()==-1)
		{
			isAnswerd=false;
		}
		else
		{
			isAnswerd=true;
			View v=mAnswerlist.getAdapter().getView(mAnswerlist.getCheckedItemPosition(), null, mAnswerlist);
			TextView mAns=(TextView)v.findViewById(R.id.questionanswerid);
			SelectedAnswer=mAns.getText().toString();
		}
	}
	
	/**
	 * Order matters: the answer is appended before the flip, and the layout switch is tested while
	 * the last question is still shown. With 3 questions there are 4 children; leaving child 2
	 * swaps in the confirmation controls, and on child 3 nothing flips.
	 */
	public void MovetoNextView()
	{
		CheckIsAnswerd();
		if(isAnswerd==true)
		{
			isAnswerd=false;
			
			SetSelection();
			
			if(vf.getDisplayedChild()==vf.getChildCount()-2){
				mNavLayout.setVisibility(View.GONE);
				mControlLayout.setVisibility(View.VISIBLE);
			}
			
			if((vf.getDisplayedChild()!=vf.getChildCount()-1))
			{
				vf.setInAnimation(FeedbackActivity.this, R.anim.trans_left_in);
				vf.setOutAnimation(FeedbackActivity.this, R.anim.trans_right_out);
				vf.showNext();
			}
		}
		else
		{
			// Without a checked answer the subclass decides how to respond.
			ValidateSelection();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button behaves the same as btnprev, and as btnprevious on the confirmation page.
			if(vf.getDisplayedChild()==vf.getChildCount()-1)
			{
				btnprevious.performClick();
			}
			else if((vf.getDisplayedChild()==0))
			{
				AnswerList="";
			}
			else
			{
				DeSelectOption();
				vf.setInAnimation(FeedbackActivity.this, R.anim.trans_right_in);
				vf.setOutAnimation(FeedbackActivity.this, R.anim.trans_left_out);
				vf.showPrevious();
			}
			break;
		}
		return true;
	}
	
	abstract public void FinishActivity();
	abstract public void ValidateSelection() ;
}
