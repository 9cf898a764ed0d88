/*
 * Uploads one or more images, then files a contact log that refers to them, with a progress dialog
 * shown meanwhile. Each path is decoded, re-encoded as JPEG and posted as one multipart part to
 * the attachment endpoint, and the returned ids are joined with commas. If at least one upload
 * gave an id, a JSON contact record built from the stored profile and country is posted through
 * ServiceCredentials, and a "Success" reply sets the result. onPostExecute then resets the shared
 * attachment state for warranty-clarification logs. It then continues registration, shows a
 * callback message, or shows the server's error text.
 */
package com.galdador.my.acc.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.galdador.my.acc.CountryInfo;
import com.galdador.my.acc.EmmaAlert;
import com.galdador.my.acc.ImageUploadDialog;
import com.galdador.my.acc.R;
import com.galdador.my.acc.RegisterUnitsActivity;
import com.galdador.my.acc.sqlite.CountryDetails;
import com.galdador.my.acc.sqlite.Profile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadImage extends AsyncTask<Void,Void,Boolean>{

	private byte[] mImgaeData;
	private Bitmap mBitmap;
	private String mImageName ="";
	/**
	 * Stays null until an upload succeeds; the contact log is posted only when it is non-null.
	 */
	private String AttachmentId = null;
	ByteArrayBody bab;
	boolean isuploaded = false;
	private String notes_edit,caseid;
	Context ctx;

	Profile oProf;

	List<String> oImagePath;
	private ProgressDialog pDialog;
	/**
	 * Holds the contact-log reply text. It stays null when that post never ran or threw, and a
	 * null value suppresses the error alert.
	 */
	String erroralert=null;
	/**
	 * Only the part before the first "~" is sent as the log type; the presence of "~" makes a
	 * successful upload continue product registration instead of showing an alert.
	 */
	String Logtype;
	public UploadImage(Context ctx, List<String> oImagePath, String notes_edit, String caseid, String Logtype)
	{
		this.ctx = ctx;
		this.oImagePath = oImagePath;
		this.notes_edit = notes_edit;
		this.caseid = caseid;
		this.Logtype = Logtype;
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
	private byte[] convertBitmapToByteString(Bitmap b)
	{
		// The initial buffer holds one byte per pixel; the stream grows if the JPEG turns out
		// larger.
		ByteArrayOutputStream ByteStream = new ByteArrayOutputStream(b.getWidth() * b.getHeight());
		b.compress(Bitmap.CompressFormat.JPEG, 75, ByteStream);
		return ByteStream.toByteArray();
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		try
		{
            oProf = new Profile(ctx);
		    CountryDetails oCountry = new CountryDetails(ctx);
			
			HashMap<String, String> oHashPro = oProf.getProfileDetails();	

			CountryInfo oCountryInfo = oCountry.getCountryDetails(oHashPro.get("Country"));

			// convert bitmap to Bytearray
			for (int i = 0; i < oImagePath.size(); i++)
			{
				try 
				{
					// Each entry is a file path optionally followed by "~" and more text; only the
					// part before the first "~" is read as the file.
					String imgFile = oImagePath.get(i).toString().split("~")[0];
					mBitmap  = BitmapFactory.decodeFile(imgFile);                	
					mImageName =  imgFile.substring(imgFile.lastIndexOf("/")+1);
					// The extension from the first dot of the file name is kept while the name is
					// replaced by a numbered one, so "/sdcard/a.photo.jpg" at index 0 becomes
					// "POPImage1.photo.jpg". A name with no dot makes substring throw, so that
					// image is skipped.
					String Exten = mImageName.substring(mImageName.indexOf("."));
					mImageName = "POPImage" + (i + 1) + Exten;
					mImgaeData = new byte[mBitmap.getRowBytes()];
					mImgaeData = convertBitmapToByteString(mBitmap);

					DefaultHttpClient httpclient = new DefaultHttpClient();
					ResponseHandler<String> responseHandler =new BasicResponseHandler(); 
					HttpPost httppost = new HttpPost(ServiceCredentials.ImageUpload);	

					// The country's database name follows a "~" inside the part's file name, for
					// example "POPImage1.jpg~" plus that name.
					mImageName = mImageName + "~" + oCountryInfo.DatabaseName;
					ByteArrayBody bab = new ByteArrayBody(mImgaeData, mImageName);

					MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
					mp.addPart("imgstream", bab);
					httppost.setEntity(mp);

					// BasicResponseHandler throws for statuses of 300 and above; the inner catch
					// then skips that image without stopping the rest of the loop.
					String oResponse = httpclient.execute(httppost, responseHandler);
					httpclient.getConnectionManager().shutdown();

					JSONObject oObject = new JSONObject(oResponse);

					// The first upload that succeeds assigns AttachmentId, and every later one appends
					// "," plus its id.
					if (AttachmentId == null)
					{
						AttachmentId = oObject.get("InsertContactLogAttachmentResult").toString();
					}
					else
					{
						AttachmentId = AttachmentId + "," + oObject.get("InsertContactLogAttachmentResult").toString();
					}

				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
			}

			if (AttachmentId != null)
			{
				// upload log
				try
				{
					String ServiceUrl = ServiceCredentials.CreateContactLog;

					JSONObject oUpload = new JSONObject();

					oUpload.put("Keyvalue", caseid);
					if(Logtype.contains("~"))
					{
						oUpload.put("Logtype", Logtype.split("~")[0]);
					}
					else
					{
						oUpload.put("Logtype", Logtype);
					}					
					oUpload.put("Notes",notes_edit);
					oUpload.put("CustomerName",oHashPro.get("FirstName")+" "+oHashPro.get("LastName"));
					oUpload.put("Mobile", oHashPro.get("MobileNumber"));
					oUpload.put("Email", oHashPro.get("Email"));
					oUpload.put("IDCountry", oCountryInfo.CountryId);
					oUpload.put("Country", oCountryInfo.DatabaseName);
					oUpload.put("IsAttachmentavail","true");
					oUpload.put("AttachmentId", AttachmentId);

					// IDSite is optional, and a failure to read it is ignored so the log is still
					// sent.
					try
					{
						oUpload.put("IDSite",oProf.getIdSite());
					}
					catch(Exception ee){}


					// Wraps the record so that the body reads {"oContact":{...}}, with the record
					// nested as an object.
					JSONStringer paramsString = new JSONStringer()
					.object()
					.key("oContact").value(oUpload)
					.endObject();

					StringEntity entity = new StringEntity(paramsString.toString(), "UTF-8");

					ServiceCredentials.SetServiceRequest(ServiceUrl,"POST");
					ServiceCredentials.postrequest.setEntity(entity);

					// With key "CreateContactLogResult", responseString receives that key's value
					// when the reply contains it, and the raw body otherwise.
					ServiceCredentials.GetResponse("CreateContactLogResult",ctx);

					// The reply text is kept in erroralert either way, but it is shown only on
					// failure.
					if(ServiceCredentials.responseString.contains("Success")){
						erroralert = ServiceCredentials.responseString;
						isuploaded = true;
					}
					else{

						erroralert = ServiceCredentials.responseString;
						isuploaded = false;
					}

				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return isuploaded;
	}
	@Override
	protected void onPostExecute(Boolean value)
	{
		pDialog.dismiss();
		// For warranty-clarification logs the static attachment list and counter of
		// ImageUploadDialog are reset, whatever the outcome.
		if(Logtype.contains("Warranty Clarification"))
		{
			ImageUploadDialog.oImagePath = new ArrayList<String>();
			ImageUploadDialog.oAttachmentCount = 0;
			ImageUploadDialog.oAttach_lay.setTag(ImageUploadDialog.oAttachmentCount);
		}
		if (value)
		{
			if(Logtype.contains("~")){
				RegisterUnitsActivity.registerproduct();
			}else{
				EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
				try
				{
					String toalert;
					// Singapore users get a separate callback text resource.
					if(oProf.GetCountryName().equalsIgnoreCase("Singapore")){
						toalert = ctx.getResources().getString(R.string.willcallback_sg);
					}else{
						toalert = ctx.getResources().getString(R.string.willcallback);
					}
					oAlert.Show(ctx.getResources().getString(R.string.Alert), toalert , true);
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
			}
		}
		else
		{
			// An alert appears only when the contact log was posted; failures before that close
			// the dialog silently.
			if(erroralert!=null)
			{
				try
				{
					if(oProf.GetCountryName().equalsIgnoreCase("Singapore"))
					{
						// For Singapore users this one server message is replaced by shorter text
						// before it is displayed.
						if(erroralert.trim().equalsIgnoreCase("Already open request available,Please contact Examplecorp call center."))
						{	
							erroralert = "There is a request submitted previously.";
						}
					}
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
				EmmaAlert oAlert = new EmmaAlert((Activity)ctx);
				oAlert.Show(ctx.getResources().getString(R.string.Alert), erroralert, true);
			}

		}
	}
}
