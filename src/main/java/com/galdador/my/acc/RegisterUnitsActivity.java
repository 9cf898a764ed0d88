/*
 * Registers a product unit by serial number and purchase date. A serial is typed or scanned,
 * checked by validateSerialnumber and sent to ProductDetailsService; setdate then receives the
 * lookup's production date, purchase date, warranty expiry and site, stores them in static fields
 * and enables the date field and Save button. The date picker limits the date to between the
 * production date and today and fills both the displayed date and datetoserver. saveproduct
 * compares the chosen date with the stored warranty data to register the unit, open an image
 * upload dialog or show an expired alert. Two links fetch help pages, hide parts of their HTML and
 * show the result in WebViewActivity.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.my.acc.service.ProductDetailsService;
import com.galdador.my.acc.service.RegisterUnitsService;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.sqlite.RegisterUnits;
import com.galdador.my.acc.utils.GetSourceofHTML;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most state is static so the static methods setdate, registerproduct and validateSerialnumber can
 * reach the views, context and lookup results; onCreate replaces these fields, so they always
 * belong to the most recently created instance.
 */
public class RegisterUnitsActivity extends Activity{	
	/**
	 * Holds the text of the last barcode scan.
	 */
	private String mResultString = "";
	private Spinner mPurpose_spin;
	private RegisterUnits oReg;
	/**
	 * Taken once when the activity is created, so the picker's default month and day and the
	 * current year come from that moment, not from when the picker opens.
	 */
	private final Calendar Objcalendar = Calendar.getInstance();
	static Profile oProf;	
	static EmmaAlert odateAlert;
	public static EmmaAlert odateAlertwithclick;
	static Context ctx;	
	/**
	 * Purchase date as MM/dd/yyyy, written by datepicker or setdate and sent by registerproduct
	 * and registerproduct_db.
	 */
	public static String datetoserver="";
	/**
	 * True means a tap on the serial field's right icon starts a scan; false means it looks up the
	 * typed serial. The text watcher, setdate and leaving the screen change it.
	 */
	static boolean isscan=true;
	private static Button mSave;
	private static EditText mIdedit;
	private static EditText mDateedit;	
	/**
	 * 888 marks "no year derived from the serial yet"; once set, the value is kept for later
	 * openings of the picker unless a new serial digit replaces it.
	 */
	int purchasedate=888;
	/**
	 * True only from the Ok button's click until the dialog is cancelled or dismissed, which lets
	 * datepicker ignore any other onDateSet call.
	 */
	boolean setDate = false;
	static int pur_ext_days=0;
	/**
	 * Production date in dd/MM/yyyy from setdate; used as the picker's minimum date and as the
	 * start of saveproduct's day count.
	 */
	static String productiondt=null;
	/**
	 * Kept as text from the lookup and parsed as a whole number of months in saveproduct.
	 */
	static String warrantybuffermonths=null;
	static String purchasedat=null;
	static String warrantyexpdate=null;
	/**
	 * Set by setdate from whether the server's warranty expiry date passes
	 * Utility.isdateequalafter.
	 */
	static boolean inwarranty=false;
	static boolean inwarrantynew=false;
	/**
	 * Written by the link click handlers just before a page task starts; the task reads PageURL on
	 * its background thread.
	 */
	static String Country=null;
	static String PageURL=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Replaces the process-wide default handler for uncaught exceptions on every creation of
		// this screen.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(RegisterUnitsActivity.this));
		setContentView(R.layout.activity_reg_units);		
		Utility.getActionBarSettings(this, getResources().getString(R.string.register_units));
		Utility.setcustomfont(RegisterUnitsActivity.this, R.id.rootlayout);
		mSave=(Button)findViewById(R.id.save_btn);
		oProf=new Profile(RegisterUnitsActivity.this);
		// The static methods take resources and alert context from ctx.
		ctx=this;	
		mPurpose_spin = (Spinner) findViewById(R.id.purpose_spinner);
		mIdedit=(EditText)findViewById(R.id.id_edit);	
		// Kept for setdate's already-registered alert.
		odateAlert=new EmmaAlert(this);
		SpannableString snlink_str=SpannableString.valueOf(getResources().getString(R.string.clicktolocatesn));
		// The empty URLSpan only gives the text link styling; the click listener set below does
		// the actual work.
		snlink_str.setSpan(new URLSpan(""), 0, snlink_str.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView locate_sn=(TextView)findViewById(R.id.locate_sn);		
		locate_sn.append(snlink_str);
		locate_sn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					Profile oProfile = new Profile(RegisterUnitsActivity.this);
					// A null country name throws in the next line and is caught by the outer
					// catch, so no page opens.
					Country=oProfile.GetCountryName();
					// Any country other than this one gets the second help page.
					if(Country.equalsIgnoreCase("Malaysia")){
						PageURL="http://helpdesk-one.example/app/answers/detail/a_id/7828";
					}else{
						PageURL="http://helpdesk-two.example/app/answers/detail/a_id/7828";
					}
					// onPreExecute shows a progress dialog on the UI thread, doInBackground
					// fetches and edits the HTML, and onPostExecute closes the dialog and opens
					// the page. The result travels through the oResult field, not through the
					// return value.
					class LocateSerialPageTask extends AsyncTask{
						String oResult;
						ProgressDialog pDialog;
						@Override
						protected void onPreExecute() {
							try{
								super.onPreExecute();
								pDialog = new ProgressDialog(RegisterUnitsActivity.this);
								pDialog.setMessage("Please wait...");
								pDialog.setIndeterminate(false);
								// The user can close the progress dialog, but the task keeps
								// running and still opens the page when it finishes.
								pDialog.setCancelable(true);
								pDialog.show();
							}catch(Exception e){
								
							}
						}

						@Override
						protected Object doInBackground(Object... arg0) {
							try{
								// If the fetch throws, oResult stays null and onPostExecute shows an
								// alert instead of the page.
								oResult=GetSourceofHTML.GetResponse(PageURL);
								// Hide the page navigation so only the answer content is shown
								oResult=oResult.replaceFirst("<div class=\"row\">", "<div style=\"display:none\" class=\"row\">");
								// replaceFirst hides only the first row div, while each replace
								// call hides every occurrence of its tag; a tag matches only when
								// its text is identical, attribute order included.
								oResult=oResult.replace("<div class=\"row-content support-menu\">", "<div style=\"display:none\" class=\"row-content support-menu\">");
								oResult=oResult.replace("<div class=\"rn_Module\">", "<div style=\"display:none\" class=\"rn_Module\">");
								oResult=oResult.replace("<div class=\"CommunityFooter\">", "<div style=\"display:none\" class=\"CommunityFooter\">");
							}catch(Exception e){
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							try{
								super.onPostExecute(result);
								pDialog.dismiss();
								if(oResult==null){
									EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this, 1);
									oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.probserver),false);
									return;
								}
								Intent oint=new Intent(RegisterUnitsActivity.this,WebViewActivity.class);
								// The extra named PageURL carries the edited HTML text itself, not
								// an address.
								oint.putExtra("PageURL",oResult);
								oint.putExtra("Title",getResources().getString(R.string.locatesn));
								startActivity(oint);
								overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					// A new task is built for each click because an AsyncTask instance can be
					// executed only once.
					new LocateSerialPageTask().execute();
		        }catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		SpannableString wtyterms_str=SpannableString.valueOf(getResources().getString(R.string.wtyconds));
		wtyterms_str.setSpan(new URLSpan(""), 0, wtyterms_str.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView wtyterms_txt=(TextView)findViewById(R.id.wtyconditions);		
		wtyterms_txt.append(wtyterms_str);
		wtyterms_txt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				try{
					Profile oProfile = new Profile(RegisterUnitsActivity.this);
					Country=oProfile.GetCountryName();
					if(Country.equalsIgnoreCase("Malaysia")){
						PageURL="http://vendor-one.example/ac/en/MY/content/warranty";
					}else{
						PageURL="http://vendor-two.example/ac/en/SG/content/warranty";
					}
					// Same flow as the serial-number page task, with a longer list of page parts
					// to hide.
					class WarrantyTermsPageTask extends AsyncTask{
						String oResult;
						ProgressDialog pDialog;
						@Override
						protected void onPreExecute() {
							try{
								super.onPreExecute();
								pDialog = new ProgressDialog(RegisterUnitsActivity.this);
								pDialog.setMessage("Please wait...");
								pDialog.setIndeterminate(false);
								pDialog.setCancelable(true);
								pDialog.show();
							}catch(Exception e){
								
							}
						}

						@Override
						protected Object doInBackground(Object... arg0) {
							try{
								oResult=GetSourceofHTML.GetResponse(PageURL);
								// Hide the site header, menus and search so only the warranty text is shown
								oResult=oResult.replace("<div class=\"contMenu\">", "<div style=\"display:none\" class=\"contMenu\">");
								oResult=oResult.replace("<div class=\"top-menu\" id=\"top-menu\">", "<div style=\"display:none\" class=\"top-menu\" id=\"top-menu\">");
								oResult=oResult.replace("<div title=\"Recently Viewed\" class=\"recViewBox\">", "<div style=\"display:none\" title=\"Recently Viewed\" class=\"recViewBox\">");
								oResult=oResult.replace("<div class=\"searchBox gsaTop\">", "<div style=\"display:none\" class=\"searchBox gsaTop\">");
								// Every bare ul tag in the page is hidden, including any inside
								// the warranty text itself.
								oResult=oResult.replace("<ul>", "<ul style=\"display:none\">");
								oResult=oResult.replace("<ul class=\"menu-content\">", "<ul style=\"display:none\" class=\"menu-content\">");
								oResult=oResult.replace("<h1>Warranty</h1>", "<h1 style=\"display:none\">Warranty</h1>");
								oResult=oResult.replace("<div class=\"row acerNew dark-gray\">", "<div style=\"display:none\" class=\"row acerNew dark-gray\">");
								oResult=oResult.replace("<div class=\"row acerNew dark-grayblack\">", "<div style=\"display:none\" class=\"row acerNew dark-grayblack\">");
								// This replacement also drops the inline float style and changes
								// the attribute order of the menu button.
								oResult=oResult.replace("<a class=\"btnShowMenu\" title=\"Menu\" href=\"#1\" style=\"float: right;\"></a>", "<a style=\"display:none\" class=\"btnShowMenu\" href=\"#1\" title=\"Menu\"></a>");
								oResult=oResult.replace("<div class=\"row acerNew\">", "<div style=\"display:none\" class=\"row acerNew\">");	
								oResult=oResult.replace("<a class=\"openSearchButton\"></a>", "<a style=\"display:none\" class=\"openSearchButton\"></a>");
								oResult=oResult.replace("<a class=\"hidden-element btnShowMenu\" href=\"#1\" title=\"Navigation\">Navigation</a>", "<a style=\"display: none;\" class=\"hidden-element btnShowMenu\" href=\"#1\" title=\"Navigation\">Navigation</a>");	
								oResult=oResult.replace("<div class=\"row acerNew headerFix\">", "<div style=\"display: none;\" class=\"row acerNew headerFix\">");	
								oResult=oResult.replace("<b>Contents</b>", "<b style=\"display:none\">Contents</b>");
							}catch(Exception e){
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							try{
								super.onPostExecute(result);
								pDialog.dismiss();
								if(oResult==null){
									EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this, 1);
									oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.probserver),false);
									return;
								}
								Intent oint=new Intent(RegisterUnitsActivity.this,WebViewActivity.class);
								oint.putExtra("PageURL",oResult);
								oint.putExtra("Title",getResources().getString(R.string.wtyconds));
								startActivity(oint);
								overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					new WarrantyTermsPageTask().execute();
		        }catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		mIdedit.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
			    // getCompoundDrawables returns left, top, right and bottom in that order, so index
			    // 2 is the right icon.
			    final int DRAWABLE_RIGHT = 2;
			    // Acts only when the finger lifts, so one tap triggers one scan or lookup.
			    if(arg1.getAction() == MotionEvent.ACTION_UP) {
			            // Tap on the right-hand icon: scan when empty, otherwise look up the typed serial
			            if(arg1.getX() >= (mIdedit.getWidth() - mIdedit.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
			            	if(isscan){
			            		IntentIntegrator integrator = new IntentIntegrator(RegisterUnitsActivity.this);
								integrator.initiateScan();
								// The date field and Save stay disabled while the scan and lookup
								// run; setdate enables Save again when the lookup succeeds.
								mDateedit.setEnabled(false);			
								mSave.setEnabled(false);
			            	}
			            	else{
			            		// Clears any date left from an earlier serial before the new
			            		// lookup starts.
			            		mDateedit.setText("");
			            		String validationMsg = validateSerialnumber(mIdedit.getText().toString());
		            			if (TextUtils.isEmpty(validationMsg)) { 
		            				if(Utility.isConnectingToInternet(RegisterUnitsActivity.this)){
		            					ProductDetailsService oProd=new ProductDetailsService(RegisterUnitsActivity.this);
		            					oProd.execute(mIdedit.getText().toString());
		            				}else{
		            					EmmaAlert oAlert=new EmmaAlert(ctx);
		            					oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection),false);
		            				}  
		            			} else {
		            				EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this, 1);
		        					oAlert.Show(getResources().getString(R.string.Alert),validationMsg,false);			
		            			}
			            	}
			                // Returning false lets the EditText still handle the touch itself, for
			                // focus and cursor placement.
			                return false;
			            }
			    }
			    return false;
			}
		});
		mIdedit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit of the serial clears the date and disables Save, so a new lookup is
				// needed before saving.
				mDateedit.setText("");
				if(s.length()>0){
					isscan = false;
					mDateedit.setEnabled(false);					
					mSave.setEnabled(false);
					// With the search icon shown, a tap on it looks up the typed serial instead of
					// scanning.
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search, 0);
				} else {
					// Emptying the field returns to scan mode; the date field and Save stay
					// disabled.
					isscan = true;
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});	
		mDateedit=(EditText)findViewById(R.id.date_edit);
		mDateedit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_UP) {						
					// A year digit in the serial number gives the starting year of the picker
					int dig=888;
					// For 22- and 17-character serials the year digit is the character at index
					// 10; for 11- or 12-character serials it is the first character. The letter a
					// counts as 0, and any other non-digit leaves dig at 888.
					if(mIdedit.length()>0 && mIdedit.length()==22){
						String digit=mIdedit.getText().toString().substring(10, 11);
						if(digit.equalsIgnoreCase("a")){
							dig=0;
						}else{
							try
							{
								dig = Integer.parseInt(digit);
							}catch(NumberFormatException nfe) {
								
							} 
						}
					}else if(mIdedit.length()>0 && mIdedit.length()==17){
						String digit=mIdedit.getText().toString().substring(10, 11);
						if(digit.equalsIgnoreCase("a")){
							dig=0;
						}else{
							try
							{
								dig = Integer.parseInt(digit);
							}catch(NumberFormatException nfe) {
								
							} 
						}
					}else if(mIdedit.length()>=11 && mIdedit.length()<=12){
						String digit=mIdedit.getText().toString().substring(0, 1);
						if(digit.equalsIgnoreCase("a")){
							dig=0;
						}else{
							try
							{
								dig = Integer.parseInt(digit);
							}catch(NumberFormatException nfe) {
								
							} 
						}
					}
					int curryear = RegisterUnitsActivity.this.Objcalendar.get(Calendar.YEAR);
					// cur is the current year with its last digit set to 0, and adding the
					// serial's year digit gives a year in the same decade, or in the one before
					// when that would pass the current year: if the current year ends in 5 and the
					// digit is 8, the picker opens seven years back.
					int cur=curryear-(curryear%10);
					if (dig != 888)
					{														
						purchasedate = cur + dig;
						if (purchasedate > curryear)
							purchasedate -= 10;
					}  					
					int puryear;
					// With no year from the serial, now or earlier, the picker opens at the
					// current year.
					if (purchasedate != 888) {
						puryear = purchasedate;						
					} else {
						puryear = RegisterUnitsActivity.this.Objcalendar.get(Calendar.YEAR);
					}							
				    // Only the year comes from the serial; the month and day are those of
				    // Objcalendar when the activity was created.
				    final DatePickerDialog oDate = new DatePickerDialog(RegisterUnitsActivity.this, RegisterUnitsActivity.this.datepicker, puryear, RegisterUnitsActivity.this.Objcalendar.get(Calendar.MONTH), RegisterUnitsActivity.this.Objcalendar.get(Calendar.DAY_OF_MONTH));
				    oDate.setOnCancelListener(new DialogInterface.OnCancelListener() {						
						@Override
						public void onCancel(DialogInterface arg0) {
							setDate=false;
						}
					});					
					oDate.setOnDismissListener(new DialogInterface.OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface arg0) {
							setDate=false;
						}
					});
					
					 // Replaces the dialog's own positive button. setDate is set before onDateSet
					 // is called so the guard in datepicker lets the date through, and the dismiss
					 // that follows resets it.
					 oDate.setButton(DatePickerDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						    	setDate=true;						      
						      DatePicker datePicker = oDate.getDatePicker();
						      datepicker.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						    }
					  });								
					// Today is the latest date the picker allows.
					oDate.getDatePicker().setMaxDate(System.currentTimeMillis());	
					// With a known production date the picker starts there; a date that fails to
					// parse is logged and no minimum is set.
					if(productiondt!=null){
						try{
							SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");				
							Date oProduction=sdf.parse(productiondt);
							long startTime = oProduction.getTime();
							oDate.getDatePicker().setMinDate(startTime);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					oDate.show();
				}
				// Returning false keeps the field's normal touch handling.
				return false;
			}
		});
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveproduct();
			}
		});
	}
	/**
	 * Decides what Save does. Empty date gives purdatereq, a date failing Utility.ValidateDate
	 * gives purdatebeyond, and a date equal to the server's purchase date registers at once.
	 * Otherwise val_date is the production date plus buffer months times 30 days (buffer "3" gives
	 * 90 days), and the warranty expiry is pushed later by the days between production and the
	 * chosen date. Before val_date, server IW registers. After it, server IW, whether the shifted
	 * expiry is IW or OOW, opens the image upload dialog. Server OOW with shifted IW always
	 * uploads; OOW in both gives the expired alert.
	 */
	public void saveproduct(){
		try{
			// Restores the default icons on both fields before the checks run.
			mDateedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_my_calendar, 0);
			mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
			String validationMsg = validateSerialnumber(mIdedit.getText().toString());
			if (TextUtils.isEmpty(validationMsg)) {
				String prdate=productiondt;
				String pudate=purchasedat;
				String userdate=mDateedit.getText().toString();
				String expdate=warrantyexpdate;
				if(userdate.length()>0){
					if(Utility.ValidateDate(userdate)){						
						if(Utility.isConnectingToInternet(RegisterUnitsActivity.this)){
							if(!userdate.equalsIgnoreCase(pudate)){
								SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");	
								String wtyclass="";
								if(inwarranty){
									wtyclass="IW";
								}else{
									wtyclass="OOW";
								}
								// A non-numeric buffer value throws here and ends up in the final
								// catch, so nothing is shown to the user.
								String val_date=Utility.addDaystoDate(prdate, (Integer.parseInt(warrantybuffermonths)*30));								
								int addeddays=Utility.daysBetween(sdf.parse(prdate),sdf.parse(userdate));
								String newexpdate=Utility.addDaystoDate(expdate, addeddays);
								String newwtyclass="";
								// Applies to the shifted expiry the same test that setdate uses
								// for inwarranty.
								if(Utility.isdateequalafter(sdf.parse(newexpdate))){
									newwtyclass="IW";
								}else{
									newwtyclass="OOW";
								}
								// A purchase on or before val_date takes the first branch, a later one
								// the second.
								if(!Utility.isdateafter(sdf.parse(userdate), sdf.parse(val_date))){
									// Within the buffer period a unit already in warranty
									// registers directly; one that comes back into warranty only
									// with the shifted expiry needs proof through the image upload
									// dialog.
									if(wtyclass.equalsIgnoreCase("IW")){
										registerproduct();
										// registerproduct only starts its task, so the local
										// record is written right away, without waiting for the
										// server result and even when the no-connection alert was
										// shown.
										registerproduct_db();
									}else if(wtyclass.equalsIgnoreCase("OOW") && newwtyclass.equalsIgnoreCase("IW")){
										new ImageUploadDialog(RegisterUnitsActivity.ctx, mIdedit.getText().toString(),"Warranty Clarification");
									}else if(wtyclass.equalsIgnoreCase("OOW") && newwtyclass.equalsIgnoreCase("OOW")){
										EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this);
										oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.prodwtyexpird),false);
									}
								}
								else if(Utility.isdateafter(sdf.parse(userdate), sdf.parse(val_date))){
									
									// After the buffer period every case except OOW in both
									// classes asks for proof through the image upload dialog.
									if(wtyclass.equalsIgnoreCase("IW") && newwtyclass.equalsIgnoreCase("IW")){										
										 new ImageUploadDialog(RegisterUnitsActivity.ctx, mIdedit.getText().toString(),"Warranty Clarification");										
									}else if(wtyclass.equalsIgnoreCase("OOW") && newwtyclass.equalsIgnoreCase("IW")){									
										 new ImageUploadDialog(RegisterUnitsActivity.ctx, mIdedit.getText().toString(),"Warranty Clarification");										
									}else if(wtyclass.equalsIgnoreCase("OOW") && newwtyclass.equalsIgnoreCase("OOW")){
										EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this);
										oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.prodwtyexpird),false);
									}else if(wtyclass.equalsIgnoreCase("IW") && newwtyclass.equalsIgnoreCase("OOW")){									
										 new ImageUploadDialog(RegisterUnitsActivity.ctx, mIdedit.getText().toString(),"Warranty Clarification");										
									}								
								}
							}else{
								registerproduct();
								registerproduct_db();
							}
									
						}else{
							EmmaAlert oAlert=new EmmaAlert(ctx);
							oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection),false);
						}
					}else{
						EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this);
		        		oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.purdatebeyond),false);
					}					
				}else{
					EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this);
	        		oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.purdatereq),false);
				}
			} else {
				EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this, 1);
				oAlert.Show(getResources().getString(R.string.Alert),validationMsg,false);				
			}
		}catch(Exception e){
			// Parse failures and null lookup fields, as when Save is tapped before any lookup has
			// completed, are only logged here.
			e.printStackTrace();
		}		
	}
	/**
	 * Stores the selected purpose, the serial, datetoserver and the flag "N" through
	 * RegisterUnits.
	 */
	public void registerproduct_db(){
		oReg = new RegisterUnits(this.getApplicationContext());
		oReg.insertProductRegister(mPurpose_spin.getSelectedItem().toString(),  mIdedit.getText().toString(),RegisterUnitsActivity.datetoserver,"N");		
	}
	/**
	 * Static so it can run without an activity reference; it uses ctx and mIdedit from the last
	 * created instance.
	 */
	public static void registerproduct(){		
		if (Utility.isConnectingToInternet(RegisterUnitsActivity.ctx)) {
			new RegisterUnitsService(RegisterUnitsActivity.ctx).execute(mIdedit.getText().toString(),RegisterUnitsActivity.datetoserver);					
		} else {
			EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.ctx);
			oAlert.Show(ctx.getResources().getString(R.string.Alert),ctx.getResources().getString(R.string.internetconnection),false);
		}
	}
	
	/**
	 * Called directly by the Ok button and also possibly by the dialog itself; setDate separates
	 * the two cases.
	 */
	public DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener()
	  {
	    public void onDateSet(DatePicker view, int year, int month, int day)
	    {
	      // Only applied when confirmed with the Ok button
	      if(setDate){
		      // Picker months count from 0, so 1 is added: 5 March 2021 arrives as month 2 and
		      // gives datetoserver "03/05/2021" and the field "05/03/2021".
		      RegisterUnitsActivity.datetoserver = "" + Utility.checkDigit(month+1) + '/' + Utility.checkDigit(day) + '/' + year;
		      RegisterUnitsActivity.mDateedit.setText(new StringBuilder().append(Utility.checkDigit(day)).append("/").append(Utility.checkDigit(month + 1)).append("/").append(year));    	 
	      }
	    }
	  };
	/**
	 * Takes the lookup result as strings, where the literal text "null" counts as missing, and
	 * needs the static views, ctx, oProf and odateAlert that onCreate set. A known serial and
	 * production date with a purchase date fills the form and enables Save; if the unit already
	 * has a site, Save is disabled again and an alert or a confirm dialog explains why. Missing
	 * data goes to the error branch, where each outcome returns the field to scan mode.
	 */
	public static void setdate(String purchasedate,String IDSite, String IsPurchaseDateEditable, String WarrantyBufferMonths,String serialnumber,String dateproduction,String WarrantyExpDatee,String Errormessage) {
		
		try{ 
			// Both the serial and the production date are required; otherwise the error message is
			// shown.
			if(serialnumber!=null && !serialnumber.equalsIgnoreCase("null") && dateproduction!=null && !dateproduction.equalsIgnoreCase("null")){
				productiondt=dateproduction;
				// When only the purchase date is "null", just productiondt is stored and Save
				// stays disabled. A Java null here throws and is caught below.
				if(!purchasedate.equalsIgnoreCase("null")){
					warrantybuffermonths=WarrantyBufferMonths;
					SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");				
					if(Utility.isdateequalafter(sdf.parse(WarrantyExpDatee))){
						inwarranty=true;
					}else{
						inwarranty=false;
					}
					warrantyexpdate=WarrantyExpDatee;
					purchasedat=purchasedate;
					// The server's dd/MM/yyyy date fills the field unchanged, so saveproduct's same-date
					// test matches it; datetoserver gets it as MM/dd/yyyy, as datepicker builds it.
					RegisterUnitsActivity.mDateedit.setText(purchasedate);
					RegisterUnitsActivity.datetoserver=new SimpleDateFormat("MM/dd/yyyy").format(sdf.parse(purchasedate));
					// Returns to scan mode even though the field still holds text; setting the
					// icon does not fire the text watcher, so the flag stays true.
					RegisterUnitsActivity.isscan = true;
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
					RegisterUnitsActivity.mSave.setEnabled(true);
					// A missing or empty flag leaves the date field in whatever state it had,
					// which is disabled after a lookup.
					if(IsPurchaseDateEditable!=null && (IsPurchaseDateEditable.length()>0)){
						if(IsPurchaseDateEditable.equalsIgnoreCase("true")){
							RegisterUnitsActivity.mDateedit.setEnabled(true);
						}else{
							RegisterUnitsActivity.mDateedit.setEnabled(false);
						}
					}				
					// Text "null" and an empty string both mean the unit has no registered site.
					if(IDSite!=null && !IDSite.equalsIgnoreCase("null") && !IDSite.equals("")){
						RegisterUnitsActivity.mSave.setEnabled(false);
						// The comparison with the profile's site ignores case. A match means this
						// user already registered it; otherwise Ok opens the image upload dialog
						// for an asset clarification.
						if(IDSite.equalsIgnoreCase(oProf.getIdSite())){
							RegisterUnitsActivity.odateAlert.Show(RegisterUnitsActivity.ctx.getResources().getString(R.string.Alert),RegisterUnitsActivity.ctx.getResources().getString(R.string.alreadyregistered),false);
						}else{						
							View.OnClickListener oClick_ok=new View.OnClickListener(){			
								@Override
								public void onClick(View arg0) {
									new ImageUploadDialog(RegisterUnitsActivity.ctx, RegisterUnitsActivity.mIdedit.getText().toString(),"Asset Clarification");
								}
							};	
							View.OnClickListener oClick_cancel=new View.OnClickListener(){			
								@Override
								public void onClick(View arg0) {
									EmmaAlert.alertdialog.dismiss();
								}
							};
							odateAlertwithclick=new EmmaAlert(RegisterUnitsActivity.ctx,"ConfirmOkCancel",oClick_ok,oClick_cancel);
							odateAlertwithclick.Show(RegisterUnitsActivity.ctx.getResources().getString(R.string.Alert),RegisterUnitsActivity.ctx.getResources().getString(R.string.alreadyregistereddiff),false);
						}
					}
				}
			}else {
				// Three known server messages are matched after trimming and ignoring case and
				// mapped to local strings; any other non-empty message is shown as it came, and an
				// empty one shows invalidsn. A null message throws and is caught below.
				if(Errormessage.trim().equalsIgnoreCase("Part details not available")){
					RegisterUnitsActivity.isscan = true;
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
					odateAlertwithclick=new EmmaAlert(RegisterUnitsActivity.ctx);
					odateAlertwithclick.Show(RegisterUnitsActivity.ctx.getResources().getString(R.string.Alert),RegisterUnitsActivity.ctx.getResources().getString(R.string.nopartdetail_err),false);
				}else if(Errormessage.trim().equalsIgnoreCase("No information available for the given data")){
					RegisterUnitsActivity.isscan = true;
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
					odateAlertwithclick=new EmmaAlert(RegisterUnitsActivity.ctx);
					odateAlertwithclick.Show(RegisterUnitsActivity.ctx.getResources().getString(R.string.Alert),RegisterUnitsActivity.ctx.getResources().getString(R.string.invalidsn),false);
				}else if(Errormessage.trim().equalsIgnoreCase("Input string not valid")){
					RegisterUnitsActivity.isscan = true;
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
					odateAlertwithclick=new EmmaAlert(RegisterUnitsActivity.ctx);
					odateAlertwithclick.Show(RegisterUnitsActivity.ctx.getResources().getString(R.string.Alert),RegisterUnitsActivity.ctx.getResources().getString(R.string.sncharinvalid),false);
				}else if(Errormessage.length()>0){
					RegisterUnitsActivity.isscan = true;
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
					odateAlertwithclick=new EmmaAlert(RegisterUnitsActivity.ctx);
					odateAlertwithclick.Show(RegisterUnitsActivity.ctx.getResources().getString(R.string.Alert),Errormessage,false);
				}else{
					RegisterUnitsActivity.isscan = true;
					mIdedit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_scan, 0);
					odateAlert=new EmmaAlert(RegisterUnitsActivity.ctx);
					odateAlert.Show(RegisterUnitsActivity.ctx.getResources().getString(R.string.Alert),RegisterUnitsActivity.ctx.getResources().getString(R.string.invalidsn),false);
				}				
			}
		}catch(Exception e){
			e.printStackTrace();		
		}
	}		
	/**
	 * Returns an empty string when the serial is valid, or otherwise the message to show. Under 21
	 * characters it must be digits only and 11 or 12 long: "12345678901" passes, while
	 * "1234567890" and "A2345678901" fail. At 21 or more characters only letters, digits and
	 * spaces are allowed, so a serial containing "-" gets sncharinvalid.
	 */
	public static String validateSerialnumber(String Serialnumber) {
		String validationMsg = "";
		if (TextUtils.isEmpty(Serialnumber)) {
			validationMsg = ctx.getResources().getString(R.string.entersn);
		} else {
			if (Serialnumber.length() < 21) {
				if (TextUtils.isDigitsOnly(Serialnumber)) {
					if (Serialnumber.length() < 11 || Serialnumber.length() > 12) {
						validationMsg = ctx.getResources().getString(R.string.sninvalid);
					}
				} else {
					validationMsg = ctx.getResources().getString(R.string.sninvalid);
				}
			}else{
				// find reports any character that is not a letter, digit or space.
				Pattern p = Pattern.compile("[^a-zA-Z0-9 ]", Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(Serialnumber);
				if (m.find()){
					validationMsg=ctx.getString(R.string.sncharinvalid);
				}
			}
		}
		return validationMsg;
	}
	/**
	 * Only results with RESULT_OK are handled. The two image request codes come from
	 * ImageUploadDialog; any other code is treated as a possible barcode scan.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		if(resultCode==RESULT_OK){
			if (requestCode == ImageUploadDialog.RESULT_LOAD_IMAGE) {
				Uri photoUri = intent.getData();
		        if(photoUri!=null){
		          try{
		        	  // The image is compressed and passed to loadimage only when checkfilesize
		        	  // accepts it; the path suffix is ~false for a gallery pick and ~true for a
		        	  // camera capture.
		        	  String compressedImagePath=Utility.compressImage(ImageUploadDialog.getAbsolutePath(intent.getData()),RegisterUnitsActivity.this);
		              // For gallery picks obmap holds the original image from the Uri, while the
		              // camera branch decodes the compressed file.
		              ImageUploadDialog.obmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
		              if(Utility.checkfilesize(compressedImagePath,RegisterUnitsActivity.this))
		        	  ImageUploadDialog.loadimage(compressedImagePath+"~false");
		          }catch(Exception e){
		        	  e.printStackTrace();
		        	  Toast.makeText(this, "Attachment could not be loaded", Toast.LENGTH_SHORT).show();
		          }
		        }
			} else if (requestCode == ImageUploadDialog.RESULT_CAPTURE_IMAGE) {
				try {
					String compressedImagePath=Utility.compressImage(ImageUploadDialog.getImagePath (),RegisterUnitsActivity.this);
        	        ImageUploadDialog.obmap=ImageUploadDialog.decodeFile (compressedImagePath);
	        	    if(Utility.checkfilesize(compressedImagePath, RegisterUnitsActivity.this))
	        	    ImageUploadDialog.loadimage(compressedImagePath+"~true");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Attachment could not be loaded", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The parser returns null when the result is not from a scan, and then nothing
				// happens.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				if (scanResult != null) {
					mResultString = intent.getStringExtra("SCAN_RESULT");					
					// setText fires the text watcher, which clears the date, disables Save and
					// switches to search mode, and then the same lookup runs as for a tap on the
					// search icon.
					mIdedit.setText(mResultString);
					String validationMsg = validateSerialnumber(mIdedit.getText().toString());
        			if (TextUtils.isEmpty(validationMsg)) { 
        				if(Utility.isConnectingToInternet(RegisterUnitsActivity.this)){
        					ProductDetailsService oProd=new ProductDetailsService(RegisterUnitsActivity.this);
        					oProd.execute(mIdedit.getText().toString());
        				}else{
        					EmmaAlert oAlert=new EmmaAlert(ctx);
        					oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection),false);
        				}  
        			} else {
        				EmmaAlert oAlert=new EmmaAlert(RegisterUnitsActivity.this, 1);
	        			oAlert.Show(getResources().getString(R.string.Alert),validationMsg,false);			
        			}					
				}
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// isscan is static, so it is reset here so that the next instance of this screen
				// starts in scan mode.
				isscan = true;
				this.finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				break;
			default:
			break;
		}
		// Returns true for every item, handled or not.
		return true;
	}
	@Override
	public void onBackPressed() {
		// Same reset and reverse animation as the action bar's home button.
		isscan = true;
		this.finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}
}
