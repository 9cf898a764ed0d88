/*
 * Turns each product map (string fields keyed by names such as SerialNumber, WarrantyExpiryDate
 * and ServiceLogId) into a list row showing warranty details and action buttons. The constructor
 * reads the profile country into a static field, and getView then uses it to decide which action
 * areas appear. Each getView call inflates a new row, fills it, and wires click listeners that
 * capture that row's map. The listeners start repair tracking, open the repair request or
 * extend-warranty screens, or open the warranty clarification dialog. The context must be an
 * Activity, because it is cast to one for fonts and for starting screens.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.my.acc.service.RepairTrackingService;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.PressedStateOnTouchListener;
import com.galdador.my.acc.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MyProductsAdapter extends ArrayAdapter<HashMap<String, String>> {
	Context _context;
	ArrayList<HashMap<String, String>> oProddetails_list;
	/**
	 * Separate list holding the same maps as the passed list, copied at construction, so later
	 * adds or removes on the caller's list do not reach it.
	 */
	private ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Today's date as MM/dd/yyyy, fixed when the adapter is built; the 30-day expiry window in
	 * getView starts from this value, not from the time a row is drawn.
	 */
	String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
	/**
	 * Static, so every adapter instance shares it and the last constructor to run sets it; if the
	 * profile lookup throws, it stays at its previous value, possibly null.
	 */
	static String Country = null;

	public MyProductsAdapter(Context context, ArrayList<HashMap<String, String>> oProddetails) {
		super(context, R.layout.activity_products_item, oProddetails);
		try {
			_context = context;
			oProddetails_list = oProddetails;
			arraylist = new ArrayList<HashMap<String, String>>();
			arraylist.addAll(oProddetails_list);

			// Country is read once here instead of per row; the extend-warranty click below reads
			// the profile again at click time.
			Profile oProfile = new Profile(_context);
			Country = oProfile.GetCountryName();

		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			final HashMap<String, String> oProddetails = getItem(position);

			// Clearing the recycled view means the null check below always passes, so each call
			// inflates and binds a fresh row.
			convertView = null;
			LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder holder;
			final String wty_valid_disp;

			if (convertView == null) {
				convertView = infalInflater.inflate(R.layout.activity_products_item, null);
				holder = new ViewHolder();

				// The context is cast to Activity here; if it is not one, the cast throws and the
				// catch at the end returns the row inflated so far.
				Utility.setcustomfont((Activity) _context, (LinearLayout) convertView.findViewById(R.id.rootlay));

				holder.model = (TextView) convertView.findViewById(R.id.model_exp);
				// Concatenating with "" turns a null field into the text "null" instead of
				// throwing; the isEmpty and length checks below do throw on a missing key.
				holder.model.setText(Html.fromHtml("" + oProddetails.get("ProductModel")));

				holder.serialnum = (TextView) convertView.findViewById(R.id.serialnum_exp);
				holder.serialnum.setText(Html.fromHtml("" + oProddetails.get("SerialNumber")));

				holder.pur_date = (TextView) convertView.findViewById(R.id.pur_date_exp);
				holder.pur_date.setText(Utility.getDisplayDate(oProddetails.get("PurchaseDate")));

				holder.wty_date = (TextView) convertView.findViewById(R.id.wty_date_exp);
				holder.wty_date.setText(Utility.getDisplayDate(oProddetails.get("WarrantyExpiryDate")));

				holder.snid = (TextView) convertView.findViewById(R.id.snid_exp);

				holder.wty_desc = (TextView) convertView.findViewById(R.id.wty_desc_exp);

				if (oProddetails.get("WarrantyDesc").isEmpty()) {
					holder.wty_desc.setText("No warranty description available");
				} else {
					holder.wty_desc.setText(Html.fromHtml("" + oProddetails.get("WarrantyDesc")));
				}

				holder.wty_class = (TextView) convertView.findViewById(R.id.wty_class);

				if (oProddetails.get("WarrantyClassification").isEmpty()) {
					holder.wty_class.setText(Html.fromHtml("No Warranty Classification"));
				} else {
					holder.wty_class.setText(Html.fromHtml("" + oProddetails.get("WarrantyClassification")));
				}

				// With no SNID, the value, its label and its separator are all hidden, so no empty
				// row is left behind.
				if (oProddetails.get("SNID").length() > 0) {
					holder.snid.setText(Html.fromHtml(oProddetails.get("SNID")));
				} else {
					holder.snid.setVisibility(View.GONE);
					convertView.findViewById(R.id.separator).setVisibility(View.GONE);
					convertView.findViewById(R.id.snidtext).setVisibility(View.GONE);
				}

				holder.oWarrantyImg = (ImageView) convertView.findViewById(R.id.warrantyimg);

				// Only an exact case-insensitive "Out of Warranty" gets the red icon and text; any
				// other value, including an empty one, gets the green in-warranty look.
				if (oProddetails.get("WarrantyClassification").equalsIgnoreCase("Out of Warranty")) {
					holder.oWarrantyImg.setImageResource(R.drawable.ic_outofwarranty);
					holder.wty_class.setTextColor(_context.getResources().getColor(R.color.emmared));
				} else {
					holder.oWarrantyImg.setImageResource(R.drawable.ic_inwarranty);
					holder.wty_class.setTextColor(_context.getResources().getColor(R.color.emmagreen));
				}

				holder.contactlogidval = (TextView) convertView.findViewById(R.id.contactlogidval);

				// The log row appears only when the id is longer than one character.
				if (oProddetails.get("ServiceLogId").length() > 1) {
					convertView.findViewById(R.id.laynew5).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.separator1).setVisibility(View.VISIBLE);
					holder.contactlogidval.setText(oProddetails.get("ServiceLogId"));
				}

				holder.tocase = (TextView) convertView.findViewById(R.id.tocase);
				holder.torepreq = (TextView) convertView.findViewById(R.id.torepreq);
				holder.casehistory = (TextView) convertView.findViewById(R.id.casehistory);
				holder.wty_validity = (TextView) convertView.findViewById(R.id.wty_validity);
				holder.extend_wty = (TextView) convertView.findViewById(R.id.extend_wty);

				// Malaysia always hides relay_lay2. Singapore hides the new-case and relay_lay1
				// areas, then applies the same expiry-window test as every other country.
				if (Country.equalsIgnoreCase("Malaysia")) {
					convertView.findViewById(R.id.relay_lay2).setVisibility(View.GONE);
				} else if (Country.equalsIgnoreCase("Singapore")) {
					convertView.findViewById(R.id.newcaselayout).setVisibility(View.GONE);
					convertView.findViewById(R.id.relay_lay1).setVisibility(View.GONE);
					// The strings are parsed with the Date(String) constructor, so they must be in
					// a form it accepts, such as 03/15/2024. With date 03/01, the window ends 30
					// days later on 03/31; relay_lay2 stays visible only if
					// Utility.isdateinbetweenformat places the expiry in that window.
					Date datee = new Date(oProddetails.get("WarrantyExpiryDate"));
					Date startdate = new Date(date);
					Date enddate = new Date(Utility.addDaystoDateFormat(date, 30));
					if (!Utility.isdateinbetweenformat(datee, startdate, enddate)) {
						convertView.findViewById(R.id.relay_lay2).setVisibility(View.GONE);
					}
				} else {
					Date datee = new Date(oProddetails.get("WarrantyExpiryDate"));
					Date startdate = new Date(date);
					Date enddate = new Date(Utility.addDaystoDateFormat(date, 30));
					if (!Utility.isdateinbetweenformat(datee, startdate, enddate)) {
						convertView.findViewById(R.id.relay_lay2).setVisibility(View.GONE);
					}
				}

				String wty_valid = oProddetails.get("WarrantyValidity");

				// The day count comes as text. An empty value or any "-" (for example "-5") reads
				// as expired, "0" as expiring today, and "12" gives "Warranty Expires in 12 days".
				if (wty_valid.length() == 0 || wty_valid.contains("-")) {
					wty_valid_disp = "Warranty Expired";
				} else {
					if (wty_valid.equalsIgnoreCase("0")) {
						wty_valid_disp = "Warranty Expires Today";
					} else {
						wty_valid_disp = "Warranty Expires in " + wty_valid + " days";
					}
				}

				holder.wty_validity.setText(wty_valid_disp);

				// Only the exact text "false" (any case) greys out and disables case history; any
				// other value leaves it enabled.
				if (oProddetails.get("IsClosedCaseExists").equalsIgnoreCase("false")) {
					convertView.findViewById(R.id.historylayout).setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.buttonbackroundgrey));
					holder.casehistory.setEnabled(false);
				}

				// The tracking button passes false to RepairTrackingService, and the case-history
				// button below passes true; both send this row's serial number.
				holder.tocase.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new RepairTrackingService(_context, false).execute(oProddetails.get("SerialNumber"));
					}
				});

				holder.tocase.setOnTouchListener(new PressedStateOnTouchListener(holder.tocase.getAlpha()));

				holder.torepreq.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {

							// An empty ServiceLogId opens the repair request screen with the whole
							// map as an extra and request code 1001, so the hosting Activity
							// receives the result. Otherwise the querysubmitted alert is shown.
							if (oProddetails.get("ServiceLogId").equals("")) {

								Intent oint = new Intent(_context, RepairRequestActivity.class);
								oint.putExtra("Productdetail", oProddetails);
								((Activity) _context).startActivityForResult(oint, 1001);
								((Activity) _context).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);

							} else {

								EmmaAlert oAlert = new EmmaAlert(_context);
								oAlert.Show(_context.getResources().getString(R.string.Alert), _context.getResources().getString(R.string.querysubmitted), false);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				holder.extend_wty.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// The extend-warranty URL is looked up under "WESite" for the country
							// the profile holds at click time.
							Profile oProf = new Profile(_context);
							CountryDetails oCountry = new CountryDetails(_context);
							String PageURL = oCountry.getUrl(oProf.GetCountryName(), "WESite");

							Intent oint = new Intent(_context, WebViewActivity.class);
							oint.putExtra("PageURL", PageURL);
							oint.putExtra("Title", "Extend Warranty");
							((Activity) _context).startActivity(oint);
							((Activity) _context).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				holder.torepreq.setOnTouchListener(new PressedStateOnTouchListener(holder.torepreq.getAlpha()));
				holder.casehistory.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						new RepairTrackingService(_context, true).execute(oProddetails.get("SerialNumber"));
					}
				});

				holder.dispute = (TextView) convertView.findViewById(R.id.dispute);
				holder.dispute.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// An empty WarrantyLogId builds an ImageUploadDialog for this serial
							// with the "Warranty Clarification" title. Otherwise the same
							// querysubmitted alert as the repair button is shown.
							if (oProddetails.get("WarrantyLogId").equals("")) {

								ImageUploadDialog oGetAssistence = new ImageUploadDialog(_context, oProddetails.get("SerialNumber"),
										"Warranty Clarification");

							} else {

								EmmaAlert oAlert = new EmmaAlert(_context);
								oAlert.Show(_context.getResources().getString(R.string.Alert), _context.getResources().getString(R.string.querysubmitted), false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				holder.casehistory.setOnTouchListener(new PressedStateOnTouchListener(holder.casehistory.getAlpha()));

				// Exactly one of the two case buttons is disabled. With no open case and an empty
				// ServiceLogId, tracking is greyed out. In every other case, including an open
				// case with an empty log id, the new-request button is greyed out.
				if (!oProddetails.get("IsOpenCaseExists").equalsIgnoreCase("true") && oProddetails.get("ServiceLogId").equals("")) {

					convertView.findViewById(R.id.tracklayout).setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.buttonbackroundgrey));
					holder.tocase.setEnabled(false);
				} else {
					convertView.findViewById(R.id.newcaselayout).setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.buttonbackroundgrey));
					holder.torepreq.setEnabled(false);
				}

			}
		} catch (Exception e) {
			// Any exception is printed, and whatever convertView holds at that point is returned:
			// a partly bound row, or null if inflation had not happened yet.
			e.printStackTrace();
		}
		return convertView;
	}

	// view holder class
	private class ViewHolder {

		/**
		 * The holder only lives for one getView call; the click listeners above reach these views
		 * through it.
		 */
		TextView model, serialnum, pur_date, wty_date, wty_desc, wty_class, contactlogidval, snid,tocase, casehistory, torepreq, wty_validity, dispute, extend_wty;

		ImageView oWarrantyImg;
	}

}
