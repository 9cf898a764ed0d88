/*
 * Loads the user's registered products from the product-info web service on a background thread
 * and shows them in a list. The request path is built from the stored profile (site id, email,
 * URL-encoded mobile number) and the database name of the profile's country. Each JSON product is
 * flattened into a string map and added to a list, and onPostExecute hands that list to the
 * adapter. onPreExecute shows the progress dialog that onPostExecute dismisses. The list filled on
 * the worker thread is only read on the UI thread, after doInBackground returns true.
 */
package com.galdador.my.acc.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ListView;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.MyProductsActivity;
import com.galdador.my.acc.MyProductsAdapter;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProductsService extends AsyncTask<Void, Void, Boolean> {

    private Context ctx;
    private ProgressDialog pDialog;

    private ListView oMyProductsListview;
    private List<String> mList;
    /**
     * Distinct product-line strings collected while parsing; copied into mList to drive the
     * grouping step.
     */
    private HashSet<String> oHash;

    /**
     * Product line to the products of that line, keyed by the exact strings from oHash.
     */
    private HashMap<String, List<HashMap<String, String>>> oUpTaskList_exp;
    /**
     * One map per product, in server order; the adapter and the title count use this list, not the
     * grouped map.
     */
    private ArrayList<HashMap<String, String>> oProductInfoList;

    public MyProductsService(Context ctx, ListView mMyProductsListview) {
        this.ctx = ctx;
        oHash = new HashSet<String>();
        oUpTaskList_exp = new HashMap<String, List<HashMap<String, String>>>();
        oMyProductsListview = mMyProductsListview;
        oProductInfoList = new ArrayList<HashMap<String, String>>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(ctx);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any exception in this block, such as a missing profile field, a request error or a
        // missing JSON key, returns false, so onPostExecute leaves the list untouched.
        try {
            CountryDetails oCountry = new CountryDetails(ctx);

            Profile oProf = new Profile(ctx);
            HashMap<String, String> oHashPro = oProf.getProfileDetails();
            CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));

            // Path segments in order: site id, email, URL-encoded mobile number, country database
            // name; only the mobile number is encoded.
            ServiceCredentials.SetServiceRequest("https://care.vendor.example/GlobalRepairDetailsAndroid/ACCService.svc/GetProductInfo/"
                    + oProf.getIdSite() + "/" + oHashPro.get("Email") + "/" + Uri.encode(oHashPro.get("MobileNumber")) + "/"
                    + oCountryInfo.DatabaseName, "GET");

            // The cast assumes the named result is a JSON array; any other type throws and is
            // caught below as failure.
            JSONArray oProductArray = (JSONArray) ServiceCredentials.GetResponse("GetProductInfoResult", ctx);
            for (int i = 0; i < oProductArray.length(); i++) {
                JSONObject oProdObj = oProductArray.getJSONObject(i);

                HashMap<String, String> oProdMap = new HashMap<String, String>();
                // Stored through getString, so booleans reach the map as "true" or "false".
                oProdMap.put("IsOpenCaseExists", oProdObj.getString("IsOpenCaseExists"));
                oProdMap.put("IsClosedCaseExists", oProdObj.getString("IsClosedCaseExists"));

                oProdMap.put("ProductDesc", oProdObj.getString("ProductDesc"));
                oProdMap.put("ProductLine", oProdObj.getString("ProductLine"));
                oProdMap.put("ProductModel", oProdObj.getString("ProductModel"));
                // Dates pass through Utility.getFormattedDate, so the adapter receives the
                // reformatted strings, not the server values.
                oProdMap.put("PurchaseDate", Utility.getFormattedDate(oProdObj.getString("PurchaseDate")));
                oProdMap.put("SNID", oProdObj.getString("SNID"));
                oProdMap.put("SerialNumber", oProdObj.getString("SerialNumber"));
                oProdMap.put("WarrantyClassification", oProdObj.getString("WarrantyClassification"));
                oProdMap.put("WarrantyDesc", oProdObj.getString("WarrantyDesc"));
                oProdMap.put("WarrantyExpiryDate", Utility.getFormattedDate(oProdObj.getString("WarrantyExpiryDate")));
                oProdMap.put("WarrantyValidity", oProdObj.getString("WarrantyValidity"));
                // Defaults so both keys exist when ContactlogIds has no '~'.
                oProdMap.put("ServiceLogId", "");
                oProdMap.put("WarrantyLogId", "");

                // ISOnsite is optional: getBoolean throws when the key is absent or not a boolean,
                // and the empty catch leaves the key out, so readers must handle a null
                // "ISOnsite".
                try {
                    oProdMap.put("ISOnsite", "" + oProdObj.getBoolean("ISOnsite"));
                } catch (Exception ex) {
                }

                oProdMap.put("OS", oProdObj.getString("OS"));
                oProdMap.put("RAM", oProdObj.getString("RAM"));
                oProdMap.put("CPU", oProdObj.getString("CPU"));
                oProdMap.put("HARDDISK", oProdObj.getString("HARDDISK"));
                oProdMap.put("VGA", oProdObj.getString("VGA"));
                // Contact log ids come as "serviceId~warrantyId"
                String ContactLogId = oProdObj.getString("ContactlogIds");
                if (ContactLogId.contains("~")) {
                    // The brackets make '~' a literal regex class. "123~456" gives ServiceLogId
                    // "123" and WarrantyLogId "456". "123~" gives only ["123"] because split drops
                    // trailing empty strings, so the else branch runs.
                    String[] Ids = ContactLogId.split("[~]");

                    if (Ids.length > 1) {
                        oProdMap.put("ServiceLogId", Ids[0]);
                        oProdMap.put("WarrantyLogId", Ids[1]);
                    } else {
                        oProdMap.put("ServiceLogId", Ids[0]);
                        oProdMap.put("WarrantyLogId", "");
                    }
                }
                oProductInfoList.add(oProdMap);

                oHash.add(oProdObj.getString("ProductLine"));
            }

            // Order follows HashSet iteration, not server order.
            mList = new ArrayList<String>(oHash);

            // Group products by product line
            for (int j = 0; j < mList.size(); j++) {

                ArrayList<HashMap<String, String>> oUpTask_arrlist = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < oProductInfoList.size(); i++) {

                    // Each line scans every product; matching ignores case.
                    if (mList.get(j).toString()
                            .equalsIgnoreCase(oProductInfoList.get(i).get("ProductLine"))) {

                        oUpTask_arrlist.add(oProductInfoList.get(i));

                    }
                }
                // Each line key gets its own fresh list.
                oUpTaskList_exp.put(mList.get(j).toString(), oUpTask_arrlist);
            }

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean value) {
        // Dismissed on success and failure alike.
        pDialog.dismiss();
        if (value) {
            try {
                // For three products the title reads "My Products (3)"; UI errors here are
                // printed, not rethrown.
                MyProductsActivity.otitle.setText("My Products" + " (" + oProductInfoList.size() + ")");
                MyProductsAdapter oAdapter = new MyProductsAdapter(ctx, oProductInfoList);
                oMyProductsListview.setAdapter(oAdapter);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

}
