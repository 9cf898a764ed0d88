/*
 * Builds the home screen. It installs a process-wide crash handler and replaces the action bar
 * with a custom view that holds a case-search button. It binds the alert views to static fields
 * and makes each menu tile open its screen with a left-in slide. The product-update service starts
 * on every creation, and the profile service starts when the profile tile is tapped. SetAlerts
 * parses a packed alert string into the static views, so it has an effect only after onCreate has
 * assigned them.
 */
package com.galdador.my.acc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.my.acc.service.GetProfileService;
import com.galdador.my.acc.service.LatestUpdateService;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

public class MainActivity extends Activity implements ActionBar.TabListener {
	RelativeLayout mReg_units, mProds, mContactacer, mProfile, mRepairRequest, mRepairTracking;
	public static RelativeLayout oUpdateLay;
	/**
	 * These are static so SetAlerts, which has no instance, can reach them. They point at the
	 * views of the most recently created instance.
	 */
	public static TextView oAlertSerial, oAlertExpiry, oAlertCaseId, oAlertCaseStatus, prodmodel;
	public static LinearLayout oalertlay;
	public static LinearLayout wtyalertlayout, casealertlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the handler for every thread in the process, not just this activity. Each creation
		// installs a fresh handler tied to this instance.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.activity_sample_main);
		// Inflated with no parent because it is handed to the action bar as its custom view below.
		ViewGroup inflate = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_exit_layout, null);
		RelativeLayout rLay = (RelativeLayout) inflate
				.findViewById(R.id.rootlayout);
		Utility.setcustomfont(MainActivity.this, rLay);
		inflate.findViewById(R.id.searchcase).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only the constructor runs here, and the reference is not kept.
						SearchCaseDialog searchdlg = new SearchCaseDialog(
								MainActivity.this);
					}
				});
		// Hiding the home icon and title and enabling the custom view leaves the inflated layout
		// as the only bar content.
		final ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(inflate);

		Utility.setcustomfont(MainActivity.this, R.id.rootlayout);

		oAlertSerial = ((TextView) findViewById(R.id.wtyalert1));
		oAlertExpiry = ((TextView) findViewById(R.id.wtyalert2));
		prodmodel = ((TextView) findViewById(R.id.prodmodel));
		oAlertCaseId = ((TextView) findViewById(R.id.wtyalert3));
		oAlertCaseStatus = ((TextView) findViewById(R.id.wtyalert4));
		oalertlay = ((LinearLayout) findViewById(R.id.alertlayout));

		// Tapping the alert area opens the product list, the same target as the products tile.
		oalertlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent oint = new Intent(MainActivity.this,
						MyProductsActivity.class);
				startActivity(oint);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_right_out);

			}
		});

		wtyalertlayout = ((LinearLayout) findViewById(R.id.wtyalertlayout));
		casealertlayout = ((LinearLayout) findViewById(R.id.ticketalertlayout));
		mReg_units = (RelativeLayout) findViewById(R.id.reg_units);
		mProds = (RelativeLayout) findViewById(R.id.my_prods);
		mContactacer = (RelativeLayout) findViewById(R.id.contact_acer);
		mProfile = (RelativeLayout) findViewById(R.id.profile);
		mRepairRequest = (RelativeLayout) findViewById(R.id.repair_request);
		mRepairTracking = (RelativeLayout) findViewById(R.id.repair_tracking);

		mReg_units.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent oint = new Intent(MainActivity.this,
						RegisterUnitsActivity.class);
				startActivity(oint);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_right_out);

			}
		});

		mProds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent oint = new Intent(MainActivity.this,
						MyProductsActivity.class);
				startActivity(oint);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_right_out);

			}
		});

		mContactacer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent oint = new Intent(MainActivity.this,
						ContactAcerActivity.class);
				startActivity(oint);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_right_out);
			}
		});

		mRepairRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent oint = new Intent(MainActivity.this,
						RepairRequestActivity.class);
				startActivity(oint);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_right_out);

			}
		});

		mRepairTracking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent oint = new Intent(MainActivity.this,
						RepairTrackingActivity.class);
				startActivity(oint);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_right_out);

			}
		});

		mProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The profile tile opens no activity itself; it runs a service that is given this
				// activity.
				GetProfileService oprofile = new GetProfileService(
						MainActivity.this);
				oprofile.execute();

			}
		});
		// Runs on each onCreate, so the update is requested again whenever this screen is created.
		LatestUpdateService oLatestUpdate = new LatestUpdateService(this);
		oLatestUpdate.execute();

	}

	// Expected format: "serial@days$model~ticket|status"; either part may appear alone.
	public static void SetAlerts(String alerts) {
		// Example: "SN1@5$X~T9|Open" splits on "~" into "SN1@5$X" and "T9|Open". The first gives
		// serial SN1, validity 5 and model X; the second gives case T9 with status Open. Any
		// exception, such as from a null argument or an unset view field, is caught and ignored,
		// which leaves the views as far as they got.
		try {
			String Sno = "";
			String walert = "";
			String talert = "";
			if (!alerts.equals("")) {
				if (alerts.contains("~")) {
					// Only the first two pieces are read. The -1 keeps trailing empty pieces, so
					// input like "A@1$M~" gives an empty second piece rather than none.
					String[] vals = alerts.split("[~]", -1);
					walert = vals[0].toString();
					talert = vals[1].toString();
				} else {
					// Without "~", the whole string becomes the warranty part, the case part, or
					// both when it holds both "@" and "|".
					if (alerts.contains("@"))
						walert = alerts;
					if (alerts.contains("|"))
						talert = alerts;
				}
			} else {
				// An empty string hides the whole alert area. Both parts stay empty, so the checks
				// below also hide each sub-layout.
				oalertlay.setVisibility(View.GONE);
			}
			if (!walert.equals("")) {
				if (walert.contains("@")) {
					String[] vals = walert.split("[@]", -1);
					Sno = vals[0].toString();
					// Without a "$" after the "@" the model is empty.
					String[] validitymodel = vals[1].split("[$]", -1);
					String validity = validitymodel[0].toString();
					String model = validitymodel.length > 1 ? validitymodel[1].toString() : "";
					oAlertSerial.setText(Sno);
					prodmodel.setText(Html.fromHtml("<u>" + model + "</u>"));
					// Compared as text, so only exactly "0" reads as today; "00" or "-1" fall
					// through to the days message.
					if (validity.equals("0")) {
						oAlertExpiry.setText("Warranty Period Expires Today.");
					} else {
						oAlertExpiry.setText("Warranty Period will Expire in "
								+ validity + " days.");
					}
					// Shown whenever either part parses, which undoes a hide left by an earlier
					// empty call.
					oalertlay.setVisibility(View.VISIBLE);
				} else {
					wtyalertlayout.setVisibility(View.GONE);
				}

			} else {
				wtyalertlayout.setVisibility(View.GONE);
			}
			// A case part without "|" hides only the case sub-layout and leaves any warranty alert
			// showing.
			if (!talert.equals("")) {
				if (talert.contains("|")) {
					String[] vals = talert.split("[|]", -1);
					String Idticket = vals[0].toString();
					String Status = vals[1].toString();
					oAlertCaseId
							.setText(Html.fromHtml("<u>" + Idticket + "</u>"));
					oAlertCaseStatus.setText(Status);
					oalertlay.setVisibility(View.VISIBLE);
				} else {
					casealertlayout.setVisibility(View.GONE);
				}
			} else {
				casealertlayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// There is no break, so after finishing, control falls through to the superclass call.
		case R.id.exitmenu:
			finish();
			overridePendingTransition(R.anim.trans_right_in,
					R.anim.trans_left_out);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super, so the reverse slide animation can be applied.
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}

	/**
	 * Required by ActionBar.TabListener; these callbacks do nothing.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

}
