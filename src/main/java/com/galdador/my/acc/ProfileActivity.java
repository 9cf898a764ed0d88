/*
 * Shows and edits the user's stored profile. On creation it fills a country spinner from the local
 * country table, restores or guesses the selected country, and then either loads a saved profile
 * or prefills the e-mail and mobile number. Picking a country fills and locks the phone prefix and
 * language fields. The save button runs ValidateProfile, requires the privacy box to be ticked,
 * and then SaveProfile writes the form to the local profile store and, when online, starts
 * ProfileService. Tapping the privacy text downloads the chosen country's privacy page in the
 * background, hides parts of its markup and opens it in WebViewActivity. The spinner position in
 * selectedcountrypos is shared state: position 0 is the placeholder, and it blocks both saving and
 * the privacy page.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdador.my.acc.service.ProfileService;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.GetSourceofHTML;
import com.galdador.my.acc.utils.SharedPreferenceUtils;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Activity displays User Profile Screen.
 */
public class ProfileActivity extends Activity{

	private EditText oFirstname,oLastname,oCountrycode,oMobile,oEmail,oAddress,oLanguage,oCity,oPincode;
	private Spinner oCountry;
	
	private Profile oProfile;
	/**
	 * Holds the map read from the profile store in onCreate; being static, it outlives this
	 * activity and is visible to other classes.
	 */
	public static HashMap<String, String> oProdet;
	String selectedcountry = null;
	/**
	 * Index into oCountrySpinlist set by the spinner listener; 0 is the placeholder entry and
	 * means no country has been chosen.
	 */
	int selectedcountrypos = 0;
	CountryDetails country_details;
	
	ScrollView profile_scroll;
	
	private Button oSavebutton;
	private CharSequence oError;
	
	ArrayList<String> oCountrySpinlist;
	SharedPreferences  sharedPreferences;
	CheckBox oPrivacyChk,news_chk;
	TextView oPrivacy_txt,city_hdr,oPincode_hdr,cust_char_len;
	/**
	 * Rewritten as Yes or No from news_chk by SaveProfile just before the profile is stored.
	 */
	String oIsNewsCheck = "No";
	TelephonyManager telephonyManager;
	TextView mob_hdr,fname_hdr,add_header,lname_hdr,email_hdr;
	/**
	 * Set from the fromSplashScreen intent extra; it decides how the initial country is picked and
	 * is passed on to ProfileService.
	 */
	private boolean fromSplashScreen = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions on every thread, not
		// only this activity's, go to UnCaughtException.
		Thread.setDefaultUncaughtExceptionHandler( new UnCaughtException( this ) );
		setContentView(R.layout.activity_profile);
		Utility.getActionBarSettings(this,
				getResources().getString(R.string.profile));
		Utility.setcustomfont(this, R.id.profile_scroll);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this);

		oProfile = new Profile(ProfileActivity.this);
		country_details = new CountryDetails(ProfileActivity.this);

		if(getIntent().getExtras() != null){
			if(getIntent().getBooleanExtra("fromSplashScreen",false)){
				fromSplashScreen = true;
			}
		}

		mob_hdr = (TextView) findViewById(R.id.mobile_header);
		fname_hdr = (TextView) findViewById(R.id.fname_header);
		add_header = (TextView) findViewById(R.id.add_header);
		lname_hdr = (TextView) findViewById(R.id.lname_header);
		city_hdr = (TextView) findViewById(R.id.city_header);
		email_hdr = (TextView) findViewById(R.id.email_header);
		oPincode_hdr = (TextView) findViewById(R.id.pincode_header);
		oPrivacy_txt = (TextView) findViewById(R.id.privacy_txt);
		oPrivacyChk = (CheckBox) findViewById(R.id.privacy_chk);
		news_chk = (CheckBox) findViewById(R.id.news_chk);
		cust_char_len = (TextView) findViewById(R.id.cust_char_len);	

		SpannableString sPrivacy = SpannableString.valueOf(getResources().getString(R.string.privacy));
		// The span covers the whole privacy string so the appended text is styled as a link;
		// opening the page is done by the click listener set below.
		sPrivacy.setSpan(new URLSpan(""), 0, getResources().getString(R.string.privacy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		oPrivacy_txt.append(sPrivacy);

		oPrivacy_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Without a chosen country there is no privacy page to look up, so focus moves
					// to the spinner instead.
					if(selectedcountrypos==0){
						oCountry.requestFocus();
					}else{

						final String PageURL = country_details.getUrl(selectedcountry, "Privacy");
						// Local task: onPreExecute shows a cancelable progress dialog on the UI
						// thread, doInBackground downloads the page, and onPostExecute dismisses
						// the dialog and opens the result.
						class PrivacyPageTask extends AsyncTask<Object, Object, Object>{
							String oResult;
							ProgressDialog pDialog;
							@Override
							protected void onPreExecute() {
								try{
									super.onPreExecute();
									pDialog = new ProgressDialog(ProfileActivity.this);
									pDialog.setMessage("Please wait...");
									pDialog.setIndeterminate(false);
									pDialog.setCancelable(true);
									pDialog.show();
								}catch(Exception e){}
							}

							@Override
							protected Object doInBackground(Object... objects) {
								try{
									oResult = GetSourceofHTML.GetResponse(PageURL);
									// Each replace adds an inline display:none to one exact tag
									// string, hiding that block when the page is rendered; a tag
									// whose markup differs even slightly stays visible. If
									// GetResponse returns null this line throws, the exception is
									// logged and oResult stays null.
									oResult = oResult.replace("<div class=\"row acerNew dark-grayblack\">", "<div style=\"display:none\" class=\"row acerNew dark-grayblack\">").replace("<div class=\"row acerNew dark-gray\">", "<div style=\"display:none\" class=\"row acerNew dark-gray\">")
											.replace("<div class=\"hidden-element btnShowMenu\">", "<div style=\"display:none\" class=\"hidden-element btnShowMenu\">").replace("<span class=\"openSearchButton\"></span>", "<span style=\"display:none\" class=\"openSearchButton\"></span>")
											.replace("<a class=\"hidden-element btnShowMenu\" href=\"#1\" title=\"Navigation\">Navigation</a>", "<a style=\"display:none\" class=\"hidden-element btnShowMenu\" href=\"#1\" title=\"Navigation\">Navigation</a>")
											.replace("<div class=\"new row-content pageTitle \">", "<div class=\"new row-content pageTitle \" style=\"display:none\">").replace("<a href=\"#1\" title=\"Menu\"></a>", "<a style=\"display:none\" href=\"#1\" title=\"Menu\"></a>")
											.replace("<div class=\"footer-three\">", "<div style=\"display:none\" class=\"footer-three\">").replace("<div class=\"row acerNew\">", "<div style=\"display:none\" class=\"row acerNew\">")
											.replace("<div class=\"contHeader\">", "<div style=\"display:none\" class=\"contHeader\">");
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
									// A failed download leaves oResult null; the alert says so and no page opens.
									if(oResult==null){
										EmmaAlert oAlert = new EmmaAlert(ProfileActivity.this, 1);
										oAlert.Show(getResources().getString(R.string.Alert), getResources().getString(R.string.probserver), false);
										return;
									}
									Intent oint = new Intent(ProfileActivity.this,WebViewActivity.class);
									// The extra named PageURL carries the edited HTML source, not
									// an address.
									oint.putExtra("PageURL", oResult);
									oint.putExtra("Title", getResources().getString(R.string.privcy));
									startActivity(oint);
									overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
						new PrivacyPageTask().execute();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		mob_hdr.setText(Html.fromHtml("Mobile Number <font color='red'>*</font>"));
		fname_hdr.setText(Html.fromHtml("First Name <font color='red'>*</font>"));
		add_header.setText(Html.fromHtml("Address <font color='red'>*</font>"));
		lname_hdr.setText(Html.fromHtml("Last Name "));
		city_hdr.setText(Html.fromHtml("City <font color='red'>*</font>"));
		oPincode_hdr.setText(Html.fromHtml("Postal Code <font color='red'>*</font>"));
		email_hdr.setText(Html.fromHtml("E-mail <font color='red'>*</font>"));
		
		profile_scroll = (ScrollView) findViewById(R.id.profile_scroll);

		oFirstname = (EditText) findViewById(R.id.fname_edit);
		oLastname = (EditText) findViewById(R.id.lname_edit);
		oCountrycode = (EditText) findViewById(R.id.countrycode_edit);
		oLanguage = (EditText) findViewById(R.id.lang_edit);
		oSavebutton = (Button) findViewById(R.id.save_btn);
		oAddress = (EditText) findViewById(R.id.add_edit);
		oAddress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters inserted by this edit, not the field length.
				// Typing one letter into a 36-character address gives count 1 and shows 37/100,
				// while pasting 101 characters at once leaves the label unchanged.
				if(count<=100){
				cust_char_len.setText(s.length()+"/100");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {									
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
				
		oEmail = (EditText) findViewById(R.id.email_edit);
		oMobile = (EditText) findViewById(R.id.mobile_edit);
		oCity = (EditText) findViewById(R.id.city_edit);
		oPincode=(EditText) findViewById(R.id.pincode_edit);

		oError = getResources().getString(R.string.validationmsg);

		oCountry = (Spinner) findViewById(R.id.country_edit); 
		oCountrySpinlist = new ArrayList<String>();
		// If GetCountryNames throws, the list stays empty and no placeholder is added, so the
		// spinner has no entries.
		try {
			oCountrySpinlist = country_details.GetCountryNames();
			oCountrySpinlist.add(0, "[ Select Country ]");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, oCountrySpinlist);
		oCountry.setAdapter(adapter);
		oCountry.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// A list holding only the placeholder is ignored, leaving selectedcountry and
				// selectedcountrypos untouched.
				if(oCountrySpinlist.size()>1){
					selectedcountry = oCountrySpinlist.get(position);
					selectedcountrypos = position;
					if (selectedcountrypos != 0) {

						try {

							CountryInfo oInfo;
							oInfo = country_details.getCountryDetails(selectedcountry);
							oCountrycode.setText(oInfo.PhonePrefix);
							// Prefix and language come from the country table and are locked so
							// the user cannot edit them; both fields stay disabled in every
							// branch.
							oCountrycode.setEnabled(false);
							oLanguage.setText(oInfo.LanguageName);
							oLanguage.setEnabled(false);

						} catch (Exception e) {
							e.printStackTrace();
						}


					} else {

						oCountrycode.setText("");
						oCountrycode.setEnabled(false);
						oLanguage.setText("");
						oLanguage.setEnabled(false);
					}
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		if (!fromSplashScreen) {

			// Restores the position SaveProfile stored under countryposition, falling back to the
			// placeholder at 0; only on this path does the privacy box start ticked.
			oCountry.setSelection(sharedPreferences.getInt("countryposition",0));
			oPrivacyChk.setChecked(true);

		}
		else{
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Compares the device's country name with every list entry, ignoring case.
			// Utility.getUserCountry is called on each pass, and if several entries match, the
			// last one wins. With no match the spinner stays on the placeholder.
			for(int i=0;i<oCountrySpinlist.size();i++){

				try{
					String strCountry = Utility.getUserCountry(ProfileActivity.this);

					if(strCountry.equalsIgnoreCase(oCountrySpinlist.get(i))){
						oCountry.setSelection(i);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}


		oSavebutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean allow;
				allow = ValidateProfile();

				if (allow) {

					// Validation must pass first; the privacy consent box is then required,
					// otherwise an alert is shown and nothing is saved.
					if (oPrivacyChk.isChecked()) {

						SaveProfile();

					} else {

						EmmaAlert oAlert = new EmmaAlert(ProfileActivity.this);
						oAlert.Show(getResources().getString(R.string.Alert), getResources().getString(R.string.aceragree), false);

					}
				}
			}
		});

		try {

			// An existing profile fills every field, including the phone prefix and language that
			// the spinner listener also sets; the stored mobile number passes through
			// Utility.GetMobileNumber before display.
			if (oProfile.CheckProfileExist()) {

				/** Setting Profile variables to Detail variables **/
				oProdet = oProfile.getProfileDetails();

				oFirstname.setText(oProdet.get("FirstName"));
				oLastname.setText(oProdet.get("LastName"));
				oCountrycode.setText(oProdet.get("CountryCode"));
				oMobile.setText(Utility.GetMobileNumber(ProfileActivity.this,oProdet.get("MobileNumber")));
				oCity.setText(oProdet.get("City"));
				oPincode.setText(oProdet.get("Pincode"));
				oEmail.setText(oProdet.get("Email"));
				oLanguage.setText(oProdet.get("Language"));
				oAddress.setText(oProdet.get("Address"));
				String strnews = oProdet.get("NewsUpdate");

				// A missing NewsUpdate value makes this call throw; the outer catch logs it and
				// news_chk is left as it was.
				if (strnews.equalsIgnoreCase("Yes")) {

					news_chk.setChecked(true);

				} else {
					news_chk.setChecked(false);
				}

			} else {
				
				/** Otherwise prefill the e-mail and mobile number **/
				oEmail.setText(Utility.getEmail(ProfileActivity.this));
				oMobile.setText(Utility.GetMobileNumber(ProfileActivity.this));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Validates Profile Form
	 *
	 * @return Boolean Depending on the Validation of The Fields
	 */
	private boolean ValidateProfile() {
		// Earlier errors are cleared first so only fields failing this pass are marked; last name
		// is the one text field that is not required.
		boolean allow = true;

		oFirstname.setError(null);
		oMobile.setError(null);
		oCity.setError(null);
		oPincode.setError(null);
		oEmail.setError(null);
		oLanguage.setError(null);
		oAddress.setError(null);

		if(TextUtils.isEmpty(oFirstname.getText())){
			oFirstname.setError(oError);
			allow = false;
		}
		if(TextUtils.isEmpty(oMobile.getText())){
			oMobile.setError(oError);
			allow = false;}
		if(TextUtils.isEmpty(oCity.getText())){
			oCity.setError(oError);
			allow = false;}
		if(TextUtils.isEmpty(oPincode.getText())){
			oPincode.setError(oError);
			allow = false;}
		if(TextUtils.isEmpty(oEmail.getText())){
			oEmail.setError(oError);
			allow = false;}
		if(TextUtils.isEmpty(oAddress.getText())){
			oAddress.setError(oError);
			allow = false;}
		if(TextUtils.isEmpty(oLanguage.getText())){
			oLanguage.setError(oError);
			allow = false;}
		// An unchosen country fails validation without any error text; the focus chain below
		// points the user to the spinner.
		if (selectedcountrypos==0) {
			allow = false;
		}
		// The @ test runs only when every required field is filled, so an incomplete form never
		// shows the invalid-email message.
		if(allow){

			if (!oEmail.getText().toString().contains("@")) {

				oEmail.setError(getString(R.string.error_invalid_email));
				oEmail.requestFocus();
				allow = false;

			}
		}
		/** Scrolls to the top of the screen **/
		profile_scroll.fullScroll(ScrollView.FOCUS_UP);
		// Focus goes to the first empty field in this fixed order, which differs from the order of
		// the checks above. Example: with first name and city empty, both get the error text, but
		// focus lands on first name because mobile, email and address are filled. Language is not
		// part of this chain.
		if (oMobile.length() == 0) {
			oMobile.requestFocus();
		} else if (oEmail.length() == 0) {
			oEmail.requestFocus();
		} else if (oAddress.length() ==0) {
			oAddress.requestFocus();
		}else if (oFirstname.length() == 0) {
			oFirstname.requestFocus();
		} else if (oCity.length() == 0) {
			oCity.requestFocus();
		} else if (oPincode.length() == 0) {
			oPincode.requestFocus();
		}else if (selectedcountrypos==0) {
			oCountry.requestFocus();
		}
		return allow;
	}
	
	/**
	 * Handles the Home Button of the Action Bar.
	 *
	 * @return Boolean Depending on the Option Items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		case android.R.id.home:

			this.finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			break;
		}
		// Returns true for every item, so any menu item counts as handled even though only home
		// does something.
		return true;
	}


	/** Saves the Entered Details to the Database. **/
	private void SaveProfile() {

		boolean success;

		try{
		// The country name and position are stored first; the position is what onCreate restores
		// on a later visit when not coming from the splash screen.
		SharedPreferenceUtils.savePreferences(getApplicationContext(), "countryname", selectedcountry, "countryposition",
				selectedcountrypos, sharedPreferences);

		if (news_chk.isChecked()) {
			oIsNewsCheck = "Yes";
		}else{
			oIsNewsCheck = "No";
		}

		HashMap<String, String> oSave = new HashMap<String, String>();
		oSave.put("FirstName", oFirstname.getText().toString());
		oSave.put("LastName", oLastname.getText().toString());
		oSave.put("CountryCode", oCountrycode.getText().toString());
		oSave.put("MobileNumber", oMobile.getText().toString());
		oSave.put("Email", oEmail.getText().toString());
		// Read back from the countryname preference written at the start of this method; the first
		// list entry is the fallback when that key is absent.
		oSave.put("Country", sharedPreferences.getString("countryname", oCountrySpinlist.get(0)));
		oSave.put("Language", oLanguage.getText().toString());
		oSave.put("Address", oAddress.getText().toString());
		// IdSite is not a form field; it comes from the Profile store.
		oSave.put("IdSite", oProfile.getIdSite());
		oSave.put("City",oCity.getText().toString());
		oSave.put("Pincode", oPincode.getText().toString());
		oSave.put("NewsUpdate", oIsNewsCheck);

		success = oProfile.insertProfileDetails(oSave);

		// When the insert fails, nothing is shown to the user. On success, the profile is sent by
		// ProfileService only if a network connection is present; otherwise an alert reports the
		// missing connection.
		if (success) {
			if(Utility.isConnectingToInternet(ProfileActivity.this)){
				try{
					new ProfileService(ProfileActivity.this,fromSplashScreen,true).execute();
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				/** Shows a Dialog Popup if Internet is not Available. **/
				EmmaAlert oAlert = new EmmaAlert(ProfileActivity.this);
				oAlert.Show(getResources().getString(R.string.Alert), getResources().getString(R.string.internetconnection), false);

			}
		} 
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	@Override
	public void onBackPressed() {
		// Finishes directly without calling super, so the closing animation matches the one used
		// by the action bar's home button.
		ProfileActivity.this.finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}
}
