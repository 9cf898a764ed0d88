/*
 * Shows service center addresses for the user's country and offers a call center call or a
 * callback request. onCreate reads the country from Profile, wires the buttons, and starts
 * LocateUsService for Singapore or Malaysia or LocateUsServiceGlobal for any other country when
 * online. The static loadList fills the list through static fields set in onCreate, so onCreate
 * must have run first. AddressAdapter reads the static Country to style each row, and showdialog's
 * date and time pickers share one Calendar.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galdador.my.acc.service.LocateUsService;
import com.galdador.my.acc.service.LocateUsServiceGlobal;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ContactAcerActivity extends Activity {
	/**
	 * Static so that the static loadList and the static AddressAdapter can reach this screen's
	 * views; each holds whatever the latest onCreate or loadList stored.
	 */
	static ListView list;
	static AddressAdapter oAdapter;
	EditText mDateedit, mTimeedit;
	/**
	 * Compared case-insensitively against country names to pick the service, the call view and the
	 * row styling; null matches none of them, because equalsIgnoreCase(null) is false.
	 */
	static String Country= null;
	TimePickerDialog mTimePicker;
	boolean isshowmore = false;
	/**
	 * The date picker opens at this calendar's date, and the time picker writes the chosen hour
	 * and minute into it before formatting; the date listener never changes it.
	 */
	private final Calendar Objcalendar = Calendar.getInstance();
	static Context ctx;
	/**
	 * Full list, kept by loadList so the show more link can swap it in for the near list.
	 */
	static ArrayList<HashMap<String, String>> oLocationInfoList2;
	static ArrayList<HashMap<String, String>> oNearLocationInfoList2;
	static TextView showmore;
	static LinearLayout oline;
	static TextView callview,callback;
	/**
	 * Starts empty; if the lookup throws, it keeps its previous value, and an empty value shows
	 * the help desk alert instead of the call prompt.
	 */
	String CallcenterNumber="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before any setup, so exceptions thrown later on any thread go to
		// UnCaughtException.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
				ContactAcerActivity.this));
		setContentView(R.layout.call_layout);
		Utility.getActionBarSettings(ContactAcerActivity.this, getResources()
				.getString(R.string.contact_acer));
		Utility.setcustomfont(this, R.id.rootlayout);
		// Kept so that loadList, which is static, can build adapters with this activity as their
		// context.
		ctx = this;
		oline=(LinearLayout)findViewById(R.id.listlay);
		  // If the profile lookup fails, Country stays as it was, possibly null; the checks
		  // below compare it null-safely.
		  try {
              Profile oProfile = new Profile(this);
              Country = oProfile.GetCountryName();
		  }catch (Exception e) {
			  e.printStackTrace();
		  }
		try {
			showmore=(TextView)findViewById(R.id.showmore);
			showmore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Replaces the near list with the full list in the current adapter, hides the
					// link and cuts the bottom margin from 150, set by loadList while the link
					// showed, to 60.
					oAdapter.clear();
					oAdapter.addAll(oLocationInfoList2);
					showmore.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oline.getLayoutParams();
					params.setMargins(0, 0, 0, 60);
					oline.setLayoutParams(params);
				}
			});
			
			callview=(TextView)findViewById(R.id.callview);
			// Singapore has no call center button, so the button is hidden and the list's bottom
			// margin drops to 0.
			if("Singapore".equalsIgnoreCase(Country)){
				callview.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oline.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				oline.setLayoutParams(params);
			}
			callview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CountryDetails oCoun=new CountryDetails(ContactAcerActivity.this);
					try {
						// The number is looked up on each tap, so it follows the country read in
						// onCreate.
						CallcenterNumber=oCoun.getCallcenterNumber(Country);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					if(CallcenterNumber.equals("")){
						final EmmaAlert oalert = new EmmaAlert(ContactAcerActivity.this);
						oalert.Show(ContactAcerActivity.this.getResources().getString(R.string.Alert), ContactAcerActivity.this.getResources().getString(R.string.helpdeskno), false);
					}else {
					OnClickListener oClick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							EmmaAlert.alertdialog.dismiss();
							// Dismisses the prompt, then dials with ACTION_CALL, which places the
							// call directly and on Android needs the CALL_PHONE permission.
							Uri uri = Uri.parse("tel:" + CallcenterNumber);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
						   startActivity(intent);
						}
					};
					OnClickListener oNegativeClick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							EmmaAlert.alertdialog.dismiss();
						}
					};

					EmmaAlert oAlert = new EmmaAlert(ContactAcerActivity.this,
							"Confirm",oClick,oNegativeClick);

					oAlert.Show(
							ContactAcerActivity.this.getResources().getString(
									R.string.Alert),"Would you like to call Acer Call Center.\nAcer Toll Free Number-"+CallcenterNumber,
							false);
					}
				}
			});
			callback=(TextView)findViewById(R.id.callback);
			callback.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    showdialog();
				}
			});
			list = (ListView) findViewById(R.id.list);
			// Offline, only the alert shows and the list stays empty.
			if (Utility.isConnectingToInternet(ContactAcerActivity.this)) {
				// Only Singapore and Malaysia use LocateUsService; every other value, null
				// included, uses LocateUsServiceGlobal.
				if ("Singapore".equalsIgnoreCase(Country)|| "Malaysia".equalsIgnoreCase(Country)) {
					new LocateUsService(ContactAcerActivity.this).execute();
				} else {
					new LocateUsServiceGlobal(ContactAcerActivity.this).execute();
				}
			} else {
				EmmaAlert oAlert = new EmmaAlert(ContactAcerActivity.this);
				oAlert.Show(getResources().getString(R.string.Alert),
						getResources().getString(R.string.internetconnection),
						false);

			}
		}catch (Exception e) {
			// Any failure while wiring the views is printed, and the screen keeps whatever was set
			// up before it.
			e.printStackTrace();
		}	
	}

	/**
	 * A non-null near list is shown with the show more link and a bottom margin of 150; a null one
	 * makes the full list show with the link hidden. A new adapter replaces oAdapter on each call.
	 */
	public static void loadList(ArrayList<HashMap<String, String>> oLocationInfoList,
			ArrayList<HashMap<String, String>> oNearLocationInfoList) {
			oLocationInfoList2=oLocationInfoList;
			oNearLocationInfoList2=oNearLocationInfoList;
			if(oNearLocationInfoList!=null){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oline.getLayoutParams();
				params.setMargins(0, 0, 0, 150);
				oline.setLayoutParams(params);
			oAdapter = new AddressAdapter(ctx, oNearLocationInfoList);
			 showmore.setVisibility(View.VISIBLE);
			}else{
				 oAdapter = new AddressAdapter(ctx, oLocationInfoList);
				 showmore.setVisibility(View.GONE);
			}
			list.setAdapter(oAdapter);
		} 
	
	/**
	 * Builds a full-width, untitled dialog from dialog_callmeback in which touching the icon at
	 * the right edge of the date or time field opens a picker, and the header button closes it.
	 */
	public void showdialog() {
		final Dialog alertdialog = new Dialog(ContactAcerActivity.this);
		alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertdialog.setContentView(R.layout.dialog_callmeback);
		LinearLayout layout = (LinearLayout) alertdialog.findViewById(R.id.rootlayout);
		Utility.setcustomfont(this, layout);
		alertdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		mDateedit = (EditText) alertdialog.findViewById(R.id.date_edit);
		mDateedit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only a finger lift on the right compound drawable (index 2) counts; with a 600
				// px wide field and a 48 px icon, x must be at least 552.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() >= (mDateedit.getWidth() - mDateedit
							.getCompoundDrawables()[2].getBounds().width())) {
						// Open Datepicker
						DatePickerDialog oDate = new DatePickerDialog(
								ContactAcerActivity.this, datepicker,
								Objcalendar.get(Calendar.YEAR),
								Objcalendar.get(Calendar.MONTH),
								Objcalendar.get(Calendar.DAY_OF_MONTH));
						// One second before now, so today stays selectable while earlier days are
						// disabled.
						oDate.getDatePicker().setMinDate(
								System.currentTimeMillis() - 1000);
						oDate.show();

					}
				}

				// Returning false lets the EditText still take focus and handle the touch itself.
				return false;
			}
		});
		mTimeedit = (EditText) alertdialog.findViewById(R.id.time_edit);
		mTimeedit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Read on every touch, so the picker opens at the last chosen time, or at the
				// screen's creation time before any choice.
				final int mHour = Objcalendar.get(Calendar.HOUR_OF_DAY);
				final int mMinute = Objcalendar.get(Calendar.MINUTE);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() >= (mTimeedit.getWidth() - mTimeedit
							.getCompoundDrawables()[2].getBounds().width())) {
						// The false argument puts the picker in 12-hour mode, matching the hh:mm a
						// format below.
						mTimePicker = new TimePickerDialog(
								ContactAcerActivity.this,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker timePicker,
											int selectedHour,
											int selectedMinute) {
										Objcalendar.set(Calendar.HOUR_OF_DAY,
												selectedHour);
										Objcalendar.set(Calendar.MINUTE,
												selectedMinute);
										// Twelve-hour format in the default locale: 14:05 becomes
										// "02:05 PM".
										SimpleDateFormat mSDF = new SimpleDateFormat(
												"hh:mm a");
										String time = mSDF.format(Objcalendar
												.getTime());
										mTimeedit.setText(time);
									}
								}, mHour, mMinute, false);

						mTimePicker.setTitle("Select Time");
						mTimePicker.show();
					}
				}
				return false;
			}
		});
		Button tvpageheader = (Button) alertdialog.findViewById(R.id.tvpageheader);
		tvpageheader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertdialog.dismiss();
			}
		});
		alertdialog.show();
	}

	/**
	 * Each getView inflates a fresh row, ignoring convertView, and fills it from the map at that
	 * position. The map must hold non-null RepaircenterName, Address1 to Address3, City, ZipCode,
	 * Email, PhoneNumber, Fax and Country, because their values are used without null checks.
	 */
	public static class AddressAdapter extends ArrayAdapter<HashMap<String, String>> {
		final Context context;
		ArrayList<HashMap<String, String>> values;
		/**
		 * One field shared by every row; the marker click rebuilds it from scratch on each tap.
		 */
		String address = "";

		public AddressAdapter(Context context,ArrayList<HashMap<String, String>> values) {
			super(context, R.layout.contact_address, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.contact_address,parent, false);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.oline = (RelativeLayout) rowView.findViewById(R.id.rootlayout2);
			// The cast requires the adapter's context to be an Activity; startActivity and
			// overridePendingTransition below rely on it as well.
			Utility.setcustomfont((Activity) context, viewHolder.oline);

			viewHolder.textViewName = (TextView) rowView.findViewById(R.id.addr0);
			viewHolder.textViewAddress1 = (TextView) rowView.findViewById(R.id.addr1);
			viewHolder.textViewAddress2 = (TextView) rowView.findViewById(R.id.addr2);
			viewHolder.textViewAddress3 = (TextView) rowView.findViewById(R.id.addr3);
			viewHolder.textViewState = (TextView) rowView.findViewById(R.id.state);
			viewHolder.textViewCityZip = (TextView) rowView.findViewById(R.id.addr4);
			viewHolder.textViewEmail = (TextView) rowView.findViewById(R.id.addr5);
			viewHolder.textViewPhone = (TextView) rowView.findViewById(R.id.addr6);
			viewHolder.textViewExtHours = (TextView) rowView
					.findViewById(R.id.addr_row2);
			viewHolder.exthours = (TextView) rowView
					.findViewById(R.id.txtt2);
			viewHolder.textViewWorkingDays = (TextView) rowView
					.findViewById(R.id.addr_row1);
			viewHolder.textViewFax = (TextView) rowView
					.findViewById(R.id.addr7);
			viewHolder.textViewClosedDays = (TextView) rowView.findViewById(R.id.txtt3);
			
			viewHolder.obuildingimg = (ImageButton) rowView
					.findViewById(R.id.addrimag);
			viewHolder.call = (ImageView) rowView
					.findViewById(R.id.call);
			try {
				// Singapore rows show the building photo and the closing-day and extended-hour
				// lines, and hide the call icon. Other rows show the logo and a State line with a
				// trailing period: " Selangor " becomes "Selangor.".
				if("Singapore".equalsIgnoreCase(Country)){
					 viewHolder.obuildingimg.setImageResource(R.drawable.acer_building);
					 viewHolder.call.setVisibility(View.GONE);
					 viewHolder.textViewClosedDays.setText("Closed on Sundays and Public Holidays");
					 viewHolder.exthours.setVisibility(View.VISIBLE);
					 viewHolder.textViewExtHours.setVisibility(View.VISIBLE);
				}else{
					viewHolder.obuildingimg.setScaleType(ScaleType.CENTER_INSIDE);
					viewHolder.obuildingimg.setImageResource(R.drawable.acer);
					viewHolder.textViewState.setVisibility(View.VISIBLE);
					viewHolder.textViewState.setText(new StringBuilder().append(values.get(position).get("State").trim()).append(".").toString());
				}
			}catch (Exception e) {
				// A failure here, such as a missing State value, is printed and the row is still
				// built.
				e.printStackTrace();
			}	
			           // Opens a dialog whose image follows the same country rule as the row's
			           // image; its close view dismisses it.
			           viewHolder.obuildingimg.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								final AlertDialog alertadd = new AlertDialog.Builder(context).create();
								LayoutInflater factory = LayoutInflater.from(context);
								final View view = factory.inflate(R.layout.acerbuilding_dialog, null);
								alertadd.setView(view);
								alertadd.show();
								view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										alertadd.dismiss();
									}
								});
									ImageView oimage = (ImageView) view.findViewById(R.id.acerbuilding);
									if ("Singapore".equalsIgnoreCase(Country)) {
										oimage.setImageResource(R.drawable.acer_building);
							        } else {
									 oimage.setScaleType(ScaleType.CENTER_INSIDE);
									 oimage.setImageResource(R.drawable.acer);
							        }
							         
							}
						});
			viewHolder.marker = (ImageView) rowView.findViewById(R.id.marker);
			
			 viewHolder.call.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dials the row's own PhoneNumber directly; for Singapore rows the icon is
						// hidden, so this never fires there.
						Uri uri = Uri.parse("tel:" +values.get(position).get("PhoneNumber"));
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						context.startActivity(intent);
					}
				});
			
			String repaircentername = values.get(position).get(
					"RepaircenterName");
			// Locale.US upper-casing gives the same letters on every device locale, whereas a
			// Turkish locale would turn "i" into a dotted capital.
			if (repaircentername.length() > 0)

				viewHolder.textViewName.setText(repaircentername.toUpperCase(Locale.US));

			else
				viewHolder.textViewName.setVisibility(View.GONE);

			String add1 = values.get(position).get("Address1");
			// "-" hides the first address line; a value longer than one character is shown
			// upper-cased; any other value leaves the view as inflated.
			if (add1.length() > 0 && add1.equalsIgnoreCase("-")) {
				viewHolder.textViewAddress1.setVisibility(View.GONE);
			} else if (add1.length() > 1) {
				viewHolder.textViewAddress1.setText(add1.toUpperCase(Locale.US));
			}

			String add2 = values.get(position).get("Address2");
			if (add2.length() > 1 && add2.equalsIgnoreCase("-")) {
				viewHolder.textViewAddress2.setVisibility(View.GONE);
			} else if (add2.length() > 1)
				viewHolder.textViewAddress2.setText(add2.toUpperCase(Locale.US));
			else
				viewHolder.textViewAddress2.setVisibility(View.GONE);

			String add3 = values.get(position).get("Address3");
			if (add3.length() > 1 && add3.equalsIgnoreCase("-")) {
				viewHolder.textViewAddress3.setVisibility(View.GONE);
			} else if (add3.length() > 1)
				viewHolder.textViewAddress3.setText(add3.trim().toUpperCase(Locale.US));
			else
				viewHolder.textViewAddress3.setVisibility(View.GONE);

			// City trimmed and ZipCode joined by a hyphen: City " Ipoh " with ZipCode "30450"
			// shows "IPOH-30450".
			viewHolder.textViewCityZip.setText(new StringBuilder().append(values.get(position).get("City").trim().toUpperCase(Locale.US)).append("-").append(values.get(position).get("ZipCode").toUpperCase(Locale.US)).toString());

			// Opens the address of this row in a maps application
			viewHolder.marker.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// address is an adapter field shared by all rows, so it is cleared on every
					// tap before the parts are joined with commas. Parts marked "-" are left out.
					address = "";
					if (!values.get(position).get("Address1")
							.equalsIgnoreCase("-")) {
						address = values.get(position).get("Address1");
					}
					if (!values.get(position).get("Address2")
							.equalsIgnoreCase("-")) {
						address = address + ","
								+ values.get(position).get("Address2");
					}
					if (!values.get(position).get("Address3")
							.equalsIgnoreCase("-")) {
						address = address + ","
								+ values.get(position).get("Address3");
					}
					if (!values.get(position).get("City")
							.equalsIgnoreCase("-")) {
						address = address + "," + values.get(position).get("City");
	
					}
					if (!values.get(position).get("Country")
							.equalsIgnoreCase("-"))
						address = address + ","
								+ values.get(position).get("Country");
					// A leading comma, left when the first part is "-", is dropped. "&" would
					// split the geo URI query, so it becomes a space.
					address = address.replaceFirst("^,", "").replaceAll("&", " ");
					// Coordinates 0,0 with a q query make the maps app search for the address text
					// instead of a fixed point.
					String uri = String.format(Locale.ENGLISH,
							 "geo:0,0?q=%s", address);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							 Uri.parse(uri));
					 context.startActivity(intent);
					 ((Activity)context).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
				}
			});
			// The label is upper-cased too, giving "EMAIL: " followed by the value.
			viewHolder.textViewEmail.setText(new StringBuilder().append("Email: ".toUpperCase(Locale.US)).append(values.get(position).get("Email").toUpperCase(Locale.US)).toString());
			viewHolder.textViewPhone.setText(""
					+ values.get(position).get("PhoneNumber").toUpperCase(Locale.US));
			viewHolder.textViewFax.setText(new StringBuilder().append("Fax: ".toUpperCase(Locale.US)).append(values.get(position).get("Fax").toUpperCase(Locale.US)).toString());
			
			// Fixed text for every row; the view is made visible only in the Singapore branch
			// above.
			viewHolder.textViewExtHours
			.setText(Html
					.fromHtml("Wednesday <br /> <font color='#4A95CE'> 5:15PM -7:45PM </font><br /> Saturday<br /> <font color='#4A95CE'> 9:00AM - 12:00PM</font>"));
			// The first city whose name is contained in City, checked in order and
			// case-sensitively, picks the hours; a City of "Kota Kinabalu" gets 8:30AM - 5:30PM. A
			// row with no match gets 8:45AM - 5:15PM, and a Kuala Lumpur row also hides the sam3
			// view.
			String workingdays="";
			if(values.get(position).get("City").contains("Ipoh"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Kota Bharu"))
				workingdays="Sunday to Thursday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Sandakan"))
				workingdays="Monday to Friday <font color='#4A95CE'>8:30AM - 5:30PM </font>";
			else if(values.get(position).get("City").contains("Johor Bharu"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Subang Jaya"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Kuching"))
				workingdays="Monday to Friday <font color='#4A95CE'>8:30AM - 5:30PM </font>";
			else if(values.get(position).get("City").contains("Ipoh"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Kluang"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Georgetown"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Kuantan"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Tawau"))
				workingdays="Monday to Friday <font color='#4A95CE'>8:30AM - 5:30PM </font>";
			else if(values.get(position).get("City").contains("Melaka"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Seremban"))
				workingdays="Monday to Friday <font color='#4A95CE'>9:00AM - 6:00PM </font>";
			else if(values.get(position).get("City").contains("Kota Kinabalu"))
				workingdays="Monday to Friday <font color='#4A95CE'>8:30AM - 5:30PM </font>";
			else if(values.get(position).get("City").contains("Kuala Lumpur")){
				workingdays="Daily <font color='#4A95CE'>10:30AM - 9:00PM </font>";
				rowView.findViewById(R.id.sam3).setVisibility(View.GONE);
			}else if(values.get(position).get("City").contains("Miri"))
				workingdays="Monday to Friday <font color='#4A95CE'>8:30AM - 5:30PM </font>";
			else if(values.get(position).get("City").contains("Sibu"))
				workingdays="Monday to Friday <font color='#4A95CE'>8:30AM - 5:30PM </font>";
			else
				workingdays="Monday to Friday <font color='#4A95CE'>8:45AM - 5:15PM </font>";
			
				// fromHtml turns the font tags into colored spans, so the hours show in the
				// highlight color.
				viewHolder.textViewWorkingDays
				.setText(Html
						.fromHtml(workingdays));
			
			return rowView;
		}

		/**
		 * Used only inside a single getView call to group the row's views; it is never attached to
		 * the row.
		 */
		class ViewHolder {
			RelativeLayout oline;
			TextView textViewName, textViewAddress1, textViewAddress2, textViewAddress3, textViewCityZip,textViewState,
					textViewEmail, textViewPhone, textViewExtHours, textViewWorkingDays,textViewFax,textViewClosedDays,exthours;
			ImageView call;
			ImageButton obuildingimg;
			ImageView marker;
		}
	}

	/**
	 * DatePicker months are zero-based, so March arrives as 2 and is written as 3, in
	 * month/day/year order, each of month and day passed through Utility.checkDigit.
	 */
	public DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			mDateedit.setText(new StringBuilder()
					.append(Utility.checkDigit(selectedMonth + 1)).append("/")
					.append(Utility.checkDigit(selectedDay)).append("/")
					.append(selectedYear));
		}
	};
     
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button finishes the screen, but true is returned for every item, so none
		// is passed on.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			break;
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}
}
