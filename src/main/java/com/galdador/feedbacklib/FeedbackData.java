/*
 * Serves two roles. As a row, it carries one question parsed by FeedbackService: id, text, preset
 * answer id, options and remarks. As an AsyncTask, it makes one service call off the UI thread.
 * GetFeedbackQuestions or SaveFeedbackAnswers stores the arguments, sets Operation and executes.
 * onPreExecute shows a spinner and doInBackground calls the service. onPostExecute dismisses the
 * spinner, then either builds the pages into the caller's ViewFlipper or, on a reply containing
 * "Success", finishes the activity. The Context given must be a FeedbackActivity, since the
 * results are written into its fields.
 */
package com.galdador.feedbacklib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackData extends AsyncTask<String, Integer, String> {

	private String ServiceUrl = "";
	private String Idlocation = "";
	private String Idresource = "";
	private String Operation = "";
	private String Idticket = "";
	private String ResourceName="";
	private String AnswerList="";
	
	/**
	 * Row fields, filled by FeedbackService; AnswersGroup holds the options as "id~text" pairs
	 * joined by '|'.
	 */
	public Integer FeedbackId;
	public String Question;
	public Integer AnswerId;
	public String AnswersGroup;
	public String Remarks;
	FeedbackService oService;
	public Context mContext;
	/**
	 * Filled in the background and read on the UI thread by AddFeedbackViews; null when the fetch
	 * failed.
	 */
	private ArrayList<FeedbackData> mDataList;
	/**
	 * After AddFeedbackViews this is the last question, whose Remarks fill the confirmation page.
	 */
	FeedbackData oData;
	ProgressDialog ProgDialog;
	
	public void GetFeedbackQuestions(Context mContext, String Idlocation, String Idticket, String ServiceUrl)
	{
		this.mContext = mContext;
		this.ServiceUrl = ServiceUrl;
		this.Idlocation = Idlocation;
		this.Idticket = Idticket;
		this.Operation= "GetFeedbackQuestions";
		// The empty argument is ignored; doInBackground branches on Operation only.
		this.execute("");
	}

	public void SaveFeedbackAnswers(Context mContext, String Idlocation, String Idticket, String Idresource,String ResourceName,String Remarks, String AnswerList, String ServiceUrl)
	{
		this.mContext = mContext;
		this.ServiceUrl = ServiceUrl;
		this.Idlocation = Idlocation;
		this.Idticket = Idticket;
		this.Idresource= Idresource;
		this.ResourceName= ResourceName;
		this.Remarks=Remarks;
		this.AnswerList=AnswerList;
		this.Operation = "SaveFeedbackAnswers";
		this.execute("");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgDialog = new ProgressDialog(this.mContext);
		ProgDialog.setMessage("Loading...");
		ProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		ProgDialog.setMax(100);
		ProgDialog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		// Stays empty for the questions call; for the save call it is the service's reply text, or
		// "" on failure.
		String Status="";
		if (Operation.equalsIgnoreCase("GetFeedbackQuestions")) {
			oService = new FeedbackService(this.ServiceUrl);
			mDataList=oService.GetFeedbackQuestions(this.Idlocation, this.Idticket,this.mContext);
		}
		if (Operation.equalsIgnoreCase("SaveFeedbackAnswers")) {
			oService = new FeedbackService(this.ServiceUrl);
			Status=oService.SaveCustomerFeedabck(this.Idlocation, this.Idticket, this.Idresource,this.ResourceName, this.Remarks, this.AnswerList);
		}

		return Status;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (ProgDialog.isShowing()) {
			ProgDialog.dismiss();
		}
		if (Operation.equalsIgnoreCase("GetFeedbackQuestions")) {
			AddFeedbackViews();
		}
		else 
		{
			// A reply without "Success", including the empty one left by a failure, keeps the
			// activity open with no message.
			if (result.contains("Success")) {
				Toast.makeText(this.mContext, "Feedback data saved Successfully.", Toast.LENGTH_SHORT).show();
				((FeedbackActivity)mContext).FinishActivity();
			}
		}
	}
	
/**
 * Adds one page per question and then the confirmation page, in that order; MovetoNextView depends
 * on the confirmation page being last. When mDataList is null no page is added at all. Any
 * exception stops the build at that point and keeps the pages added so far.
 */
private void AddFeedbackViews()
{
	
	try
	{
		int selectedanswer=0;
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		final FeedbackActivity oFeedback=(FeedbackActivity)mContext;
		if(mDataList !=null)
		{
			for(int i=0;i<mDataList.size();i++)
			{
				oData=mDataList.get(i);
				// A new list for each question, so each adapter keeps its own options even though
				// the field is reassigned.
				Answergroup=new ArrayList<HashMap<String,String>>();
				HashMap<String,String> Map;
				View mView=inflater.inflate(R.layout.feedback_list, null);
				Utility.setcustomfont((Activity)this.mContext, (LinearLayout)mView.findViewById(R.id.feedbacklistlay));
	        	TextView mQuestionView=(TextView)mView.findViewById(R.id.feedbackquestion);
	        	TextView mCountView=(TextView)mView.findViewById(R.id.feedbackcount);
	        	final ListView mAnswerslist=(ListView)mView.findViewById(R.id.answerslist);
	        	mQuestionView.setText(oData.Question);
	        	mCountView.setText(String.valueOf(i+1)+" / "+String.valueOf(mDataList.size()));
	        	
	        	// "1~Poor|2~Good" yields two rows, id "1" with "Poor" and id "2" with "Good". An
	        	// entry without '~', or with a non-numeric id, throws and ends the build.
	        	String []answers=oData.AnswersGroup.split("[|]");
	        	selectedanswer=oData.AnswerId;
	        	// Stays 0 when no option id matches the question's AnswerId.
	        	int selectedindex=0;
	        	for(int j=0;j<answers.length;j++)
	        	{
	        		Map=new HashMap<String, String>();
	        		Map.put("QuestionId", oData.FeedbackId.toString());
	        		Map.put("AnswerId", answers[j].split("[~]")[0].toString());
	        		Map.put("Answer",answers[j].split("[~]")[1].toString());
	        		Answergroup.add(Map);
	        		if(Integer.parseInt(answers[j].split("[~]")[0])==selectedanswer)
	        			selectedindex=j;
	        	}
	        	
	        	mAnswerslist.setAdapter(new AnsweListAdapter(this.mContext, Answergroup));
	        	mAnswerslist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        	// A tap records the answer and advances at once. MovetoNextView re-reads the code
	        	// from the checked row.
	        	mAnswerslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						oFeedback.isAnswerd=true;
						TextView mAns=(TextView)view.findViewById(R.id.questionanswerid);
						oFeedback.isAnswerd=true;
						oFeedback.SelectedAnswer="";
						oFeedback.SelectedAnswer=mAns.getText().toString();
						oFeedback.MovetoNextView();
					}
				});
	        	
	        	// A positive AnswerId shows that option checked and disables the list, so only the
	        	// next button moves on.
	        	if(selectedanswer>0)
	        	{
	        		mAnswerslist.setItemChecked(selectedindex, true);
	        		mAnswerslist.setEnabled(false);
	        	}
	        	oFeedback.vf.addView(mView);
				
			}
			// selectedanswer and oData now refer to the last question only; its Remarks fill the
			// remarks box, and its positive AnswerId disables saving.
			View mView=inflater.inflate(R.layout.feedback_confirm, null);
			Utility.setcustomfont((Activity)this.mContext, (LinearLayout)mView.findViewById(R.id.feedbacklistlay));
			if(oData!=null)
			{
				EditText mRemarks=(EditText)mView.findViewById(R.id.fbremarks);
				if(oData.Remarks != null)
					mRemarks.setText(oData.Remarks);
				if(selectedanswer>0)
				{
					oFeedback.btnsave.setEnabled(false);
				}
			}
			oFeedback.vf.addView(mView);
			// Looked up once the page is attached; the save button reads the remarks from this
			// view.
			oFeedback.mRemarksView=(EditText)oFeedback.vf.findViewById(R.id.fbremarks);
        }
		
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
}
		
ArrayList<HashMap<String, String>> Answergroup;
/**
 * Binds one question's options. Each row's questionanswerid text, "QuestionId-AnswerId" such as
 * "12-3", is the code the activity collects into AnswerList.
 */
public class AnsweListAdapter extends BaseAdapter
{
	ArrayList<HashMap<String, String>>  data;
	HashMap<String, String> AnswerMap;
	LayoutInflater inflater;
	public AnsweListAdapter(Context context,ArrayList<HashMap<String, String>> objects) {
		this.data=objects;
		// The inflater is built from the outer task's mContext.
		this.inflater=LayoutInflater.from(mContext);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        
        // Inflates a new row on every call instead of reusing convertView; CheckIsAnswerd calls
        // this with a null convertView just to read a row's code.
        View view = this.inflater.inflate(R.layout.feedback_listitem, null);
        Utility.setcustomfont((Activity)mContext, (LinearLayout)view.findViewById(R.id.customfontslay1));
        AnswerMap =data.get(position);
         TextView mAnswer = (TextView)view.findViewById(R.id.feedbackanswer); 
         TextView mQuesAnsId = (TextView)view.findViewById(R.id.questionanswerid);
         ImageView mSmiley = (ImageView)view.findViewById(R.id.feedbacksmiley); 

         // Smileys appear only with more than two options. Positions 0 to 4 get smiley1 to
         // smiley5, and later positions keep the layout's own image.
         if(data.size()<=2)
         {
        	 mSmiley.setVisibility(View.GONE);
         }else{
        	 switch(position)
             {
             	case 0:
             		mSmiley.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smiley1));
             		break;
             	case 1:
                 	mSmiley.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smiley2));
                 	break;
             	case 2:
             		mSmiley.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smiley3));
             		break;
             	case 3:
         			mSmiley.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smiley4));
         			break;
             	case 4:
             		mSmiley.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smiley5));
             		break;
	        }
         }
         
         mAnswer.setText(AnswerMap.get("Answer"));
         mQuesAnsId.setText(AnswerMap.get("QuestionId").toString()+"-"+AnswerMap.get("AnswerId").toString());

         return view;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
}
