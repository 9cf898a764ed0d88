/*
 * Loads the country master list from the bundled GetCountryMaster.txt asset, refreshes the local
 * country table and then routes the user onward. The table is rebuilt only when its row count
 * differs from the asset's entry count. In that case it is cleared and every entry is reinserted,
 * with fixed phone numbers and URL lists for SG and MY. On success, onPostExecute opens
 * MainActivity when a profile exists, or ProfileActivity flagged as coming from the splash screen.
 * It then finishes the calling Activity and hides the progress bar. On failure nothing navigates,
 * and the progress bar is left as it was.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.galdador.my.acc.MainActivity;
import com.galdador.my.acc.ProfileActivity;
import com.galdador.my.acc.R;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryService extends AsyncTask<Void, Void, Boolean> {

	// Global Declaration
	private Context ctx;
	/**
	 * Database helper created in the constructor, so it is bound to the context passed in.
	 */
	private CountryDetails country_details;
	ArrayList<HashMap<String, String>> oArr_hash;
	ProgressBar acercare_prog;
	private JSONArray oCountryResponse = null;
	/**
	 * Reassigned for each entry; the list keeps a reference to every map.
	 */
	private HashMap<String, String> oMap;

	public CountryService(Context ctx, ProgressBar acercare_prog) {
		this.ctx = ctx;
		this.acercare_prog = acercare_prog;
		this.country_details = new CountryDetails(ctx);
		oArr_hash = new ArrayList<HashMap<String, String>>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		try {
			oCountryResponse = new JSONArray(Utility.assettojson(ctx,"GetCountryMaster.txt"));
			// Only the counts are compared, so an asset whose contents change but whose entry
			// count stays the same leaves the table untouched; for example, 20 rows and 20 entries
			// means no rewrite.
			if (country_details.getCountryDetailscount() != oCountryResponse
					.length()) {
				// Cleared before the insert so that rows are not duplicated.
				country_details.deleteCountryMaster();
				for (int i = 0; i < oCountryResponse.length(); i++) {
					// An entry missing a field stops filling its map at that field, but the
					// partial map is still added to the list below.
					try {
						oMap = new HashMap<String, String>();

						JSONObject resp_obj = oCountryResponse.getJSONObject(i);
						oMap.put("CalcStdWarranty",
								resp_obj.getString("CalcStdWarranty"));
						oMap.put("CountryId", resp_obj.getString("CountryId"));
						oMap.put("CountryName",
								resp_obj.getString("CountryName"));
						oMap.put("CustomerRequestDB",
								resp_obj.getString("CustomerRequestDB"));
						oMap.put("DatabaseId",
								resp_obj.getString("DatabaseId"));
						oMap.put("DatabaseName",
								resp_obj.getString("DatabaseName"));
						oMap.put("FetchGSNWarranty",
								resp_obj.getString("FetchGSNWarranty"));
						oMap.put("IDResourceGroup",
								resp_obj.getString("IDResourceGroup"));
						oMap.put("LanguageId",
								resp_obj.getString("LanguageId"));
						// The language name is always stored as English, whatever the entry holds.
						oMap.put("LanguageName", "English");
						oMap.put("PhonePrefix",
								resp_obj.getString("PhonePrefix"));
						oMap.put("PhoneNumbers",
								resp_obj.getString("PhoneNumbers"));
						oMap.put("UrlList", resp_obj.getString("UrlList"));
						String countryid = resp_obj.getString("CountryId");

						// SG and MY overwrite the phone numbers and URL list read above; other
						// countries rewrite the same values they already hold.
						if (countryid.equalsIgnoreCase("SG")) {
							oMap.put("PhoneNumbers", "60000000");
							oMap.put(
									"UrlList",
									"WESite~https://warranty.example/extendedwarranty/purchase/||Privacy~http://www.vendor-sg.example/ac/en/SG/content/personal-data-protection-act");
						} else if (countryid.equalsIgnoreCase("MY")) {
							oMap.put("PhoneNumbers", "1800000000");
							oMap.put(
									"UrlList",
									"WESite~https://warranty.example/extendedwarranty/purchase/||Privacy~http://www.vendor-my.example/ac/en/MY/content/pdpa");
						} else {
							oMap.put("PhoneNumbers",
									resp_obj.getString("PhoneNumbers"));
							oMap.put("UrlList", resp_obj.getString("UrlList"));
						}
					} catch (Exception e) {
						
					}
					oArr_hash.add(oMap);
				}
				country_details.insertCountryMaster(oArr_hash);
			}

			// Returns true also when no rewrite was needed.
			return true;

		} catch (Exception e) {
			// Any failure reading or parsing the asset, or in the database calls outside the
			// per-entry block, returns false.
			return false;
		}
	}
	

	@Override
	protected void onPostExecute(Boolean value) {
		try {
			if (value) {

				Profile oProfile = new Profile(ctx);
				boolean isprofile = oProfile.CheckProfileExist();
				if (isprofile) {
					Intent oint = new Intent(ctx, MainActivity.class);
					ctx.startActivity(oint);
					((Activity) ctx).overridePendingTransition(
							R.anim.trans_left_in, R.anim.trans_right_out);
					((Activity) ctx).finish();

				} else {
					Intent oint = new Intent(ctx, ProfileActivity.class);
					oint.putExtra("fromSplashScreen", true);
					ctx.startActivity(oint);
					((Activity) ctx).overridePendingTransition(
							R.anim.trans_left_in, R.anim.trans_right_out);
					((Activity) ctx).finish();

				}
				// Hidden only after navigation has been started.
				acercare_prog.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// If navigation throws, the progress bar is still hidden.
			acercare_prog.setVisibility(View.GONE);
			e.printStackTrace();
		}

	}	

}
