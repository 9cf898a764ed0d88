/*
 * Lets a user file a repair request for a product. The screen shows the product's warranty
 * details, the profile's contact data, a problem description box and up to three image
 * attachments. Product details come from the launching Intent's "Productdetail" extra. When the
 * Intent has no extras, RepairRequestSNService is started instead, and the public showdialog lists
 * products and stores the one picked in oProddetails. oProfhash is the profile map shared by
 * onCreate, the Save handler and updateaddress, which edits it and persists it. onActivityResult
 * sends each gallery or camera result to loadimage, or to ImageUploadDialog's static members. Save
 * then sends everything through UploadImage or RepairRequestService.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.my.acc.service.CaseStatusService;
import com.galdador.my.acc.service.ProfileService;
import com.galdador.my.acc.service.RepairRequestSNService;
import com.galdador.my.acc.service.RepairRequestService;
import com.galdador.my.acc.service.UploadImage;
import com.galdador.my.acc.sqlite.Profile;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RepairRequestActivity extends Activity {
	
	/**
	 * oProddetails stays null until a product arrives by Intent, list choice or
	 * fillProductDetails(..., true), and Save ignores clicks until then. oProfhash is the profile
	 * loaded in onCreate and edited by updateaddress.
	 */
	HashMap<String, String> oProddetails,oProfhash;
	boolean isProdOpen=false,isCustOpen=false;
	TextView cust_char_len,prod_id,prod_purdate,prod_wtyclass,prod_expdate,prod_wtydesc,cust_name,cust_email,cust_mobile,cust_country,prod_line;
	Profile oProf;
	EditText oProbDesc;
	private EditText mDateedit;
	TextView contactedit;
	/**
	 * Created once, and onDateSet never updates it, so the picker always opens on the day this
	 * activity was created.
	 */
	private final Calendar Objcalendar = Calendar.getInstance();
	/**
	 * oAttachmentCount is the number of thumbnails shown. It is mirrored into oAttach_lay's tag,
	 * and the attachments click handler reads that tag to enforce the limit of three. oID is the
	 * relay slot last chosen by loadimage.
	 */
	private int oAttachmentCount=0,oID=0;
	TextView oAttachements;
	private Button oSave;
	private LinearLayout oAttach_lay;
	/**
	 * Request codes that tell a gallery pick from a camera capture. onActivityResult tests them
	 * before ImageUploadDialog's codes, so if a value matched one of those, this activity's branch
	 * would take the result.
	 */
	private static int RESULT_LOAD_IMAGE = 3;
	private static int RESULT_CAPTURE_IMAGE = 4;
	/**
	 * Thumbnail containers indexed by slot. A null entry marks a free slot for loadimage.
	 */
	RelativeLayout relay[];
	ImageView image[];
	Bitmap obmap;
	/**
	 * Absolute path of the file the camera is told to write. setImageUri sets it before the camera
	 * is launched, and getImagePath reads it back in onActivityResult.
	 */
	private String imgPath;
	/**
	 * One entry per attachment: the compressed file path plus "~false" for gallery or "~true" for
	 * camera. The whole list goes to UploadImage on Save.
	 */
	List<String> oImagePath = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Thread.setDefaultUncaughtExceptionHandler is process-wide, so from here on
		// UnCaughtException receives uncaught exceptions from every thread, not only this
		// screen's.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(RepairRequestActivity.this));
		setContentView(R.layout.activity_repair2);
		
		// The product section stays hidden unless the Intent carries "Productdetail".
		findViewById(R.id.repair_lay1).setVisibility(View.GONE);
		
		Utility.getActionBarSettings(RepairRequestActivity.this,getResources().getString(R.string.repair_request_header));
		
		Utility.setcustomfont(RepairRequestActivity.this,R.id.home_scroll_view);
		Utility.setcustomboldfont(RepairRequestActivity.this,R.id.sam1);
		Utility.setcustomboldfont(RepairRequestActivity.this,R.id.sam2);
		Utility.setcustomboldfont(RepairRequestActivity.this,R.id.sam3);
		Utility.setcustomboldfont(RepairRequestActivity.this,R.id.attachements);
		
		prod_id=(TextView) findViewById(R.id.prod_id);
		prod_line=(TextView) findViewById(R.id.prod_line);
		prod_purdate=(TextView) findViewById(R.id.pur_date_edit);
		prod_expdate=(TextView) findViewById(R.id.wty_desc_edit);
		prod_wtyclass=(TextView) findViewById(R.id.prod_warrnty);
		prod_wtydesc=(TextView) findViewById(R.id.wty_date_header);
		cust_char_len=(TextView) findViewById(R.id.cust_char_len);
		oProbDesc = (EditText) findViewById(R.id.prob_descedit);
		
		oProf=new Profile(RepairRequestActivity.this);
		// If loading fails, the exception is only logged and oProfhash stays null. The try block
		// at the end of onCreate catches failures from reading it there.
		try {
			oProfhash=oProf.getProfileDetails();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Ten slots, while the click handler caps live attachments at three. Removing an
		// attachment frees its slot for reuse.
		relay=new RelativeLayout[10];
		
		mDateedit = (EditText) findViewById(R.id.date_edit);
		
		mDateedit.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            final int DRAWABLE_RIGHT = 2;

	            if(event.getAction() == MotionEvent.ACTION_UP) {
	                // Index 2 of getCompoundDrawables() is the right-hand drawable, so the layout
	                // must give date_edit one. The tap counts only if its X in the field is within
	                // that drawable's width of the field's right edge.
	                if(event.getX() >= (mDateedit.getWidth() - mDateedit.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                	DatePickerDialog oDate = new DatePickerDialog(RepairRequestActivity.this, datepicker, 
								Objcalendar.get(Calendar.YEAR),
								Objcalendar.get(Calendar.MONTH), 
								Objcalendar.get(Calendar.DAY_OF_MONTH));
						 // The minimum is one second before now, so today stays selectable while
						 // earlier days are disabled.
						 oDate.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
						 oDate.show();
	                }
	            }
	            // Returning false lets the EditText still handle the touch itself, for focus and
	            // cursor placement.
	            return false;
	        }
	    });
		
		oProbDesc.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// for edit text to respond the scroll movement
				if (view.getId() == R.id.prob_descedit) {
					/* Disallow Parent to intercept Touch events. */
					view.getParent().requestDisallowInterceptTouchEvent(true);
					// ACTION_MASK strips the pointer index bits, so ACTION_UP is matched even when
					// multi-touch bits are set.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						/* Allow Parent to intercept Touch events. */
						view.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});
		
		oProbDesc.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {    
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    
            }
            // count is the number of characters inserted by this one change, not the total length.
            // Typing one character gives count 1 and the label shows s.length() over 500. Pasting
            // 600 characters at once gives count 600, and the label keeps its previous text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	if(count<=500)
            	cust_char_len.setText(new StringBuilder().append(s.length()).append("/500").toString());
            }
      });
		
		oAttach_lay = (LinearLayout) findViewById(R.id.attach_layout);
		// The tag starts at 0. It is the counter the attachments click handler parses, and
		// loadimage and the remove handler keep it equal to oAttachmentCount.
		oAttach_lay.setTag(oAttachmentCount);
		
		oAttachements = (TextView) findViewById(R.id.attachements);
		oAttachements.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tags 0, 1 and 2 open the source chooser. At 3 only the toast appears.
				if(Integer.parseInt(oAttach_lay.getTag().toString())<3)
				attachpop();
				else
					Toast.makeText(getApplicationContext(), "Only 3 Attachments allowed",Toast.LENGTH_SHORT).show();
			}
		});
		
		contactedit=(TextView) findViewById(R.id.sam3);
		contactedit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			updateaddress();	
			}
		});
		
		oSave = (Button) findViewById(R.id.save_btn);
		oSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a chosen product the click does nothing at all, with no alert.
				if(oProddetails!=null&&oProddetails.size()>0){
				// The checks run in order (address, then description), and only the first failing
				// one is shown.
				if(oProfhash.get("Address").length()==0){
					EmmaAlert oAlert=new EmmaAlert(RepairRequestActivity.this);
					oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.Addressrequired), false);
				}else if(oProbDesc.getText().toString().equals("")){
					EmmaAlert oAlert=new EmmaAlert(RepairRequestActivity.this);
					oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.probdesc), false);
				}else{
				
				// With attachments, UploadImage gets the paths, description, serial number and the
				// "Service Request" label. The date field's text is passed only on the
				// no-attachment path below.
				if(oImagePath.size()>0){
					UploadImage oUpload=new UploadImage(RepairRequestActivity.this, oImagePath, oProbDesc.getText().toString(), oProddetails.get("SerialNumber"),"Service Request");
					oUpload.execute();
				}else{
					if(Utility.isConnectingToInternet(RepairRequestActivity.this)){
						// Arguments in order: the description, then the date field's text
						// (MM/DD/YYYY when set by the picker).
						new RepairRequestService(RepairRequestActivity.this,oProddetails).execute(new String[]{
								oProbDesc.getText().toString(),mDateedit.getText().toString()
						});
					}else{
						EmmaAlert oAlert=new EmmaAlert(RepairRequestActivity.this);
						oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection), false);
					}
				}
			}
			}}
		});
		// Any extras at all take this branch. If "Productdetail" is absent, neither product
		// details nor the serial-number lookup is loaded.
		if(getIntent().getExtras()!=null){
			if(getIntent().getSerializableExtra("Productdetail")!=null){
				findViewById(R.id.repair_lay1).setVisibility(View.VISIBLE);
				// Unchecked cast: the sender must put a HashMap<String, String>. isservice is
				// false because the field was assigned on this line already.
				oProddetails=(HashMap<String, String>)getIntent().getSerializableExtra("Productdetail");
				fillProductDetails(oProddetails,false);
			}
		}else{
			if(Utility.isConnectingToInternet(RepairRequestActivity.this)){
			new RepairRequestSNService(RepairRequestActivity.this).execute();
			}else{
				EmmaAlert oAlert=new EmmaAlert(RepairRequestActivity.this);
				oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection), false);
			}
		}
		try{
			cust_name=(TextView) findViewById(R.id.cust_name);
			// String concatenation turns a missing key into the text "null". Values are parsed as
			// HTML, so markup in profile fields is rendered.
			cust_name.setText(Html.fromHtml("<b>"+oProfhash.get("FirstName")+" "+oProfhash.get("LastName")+"</b>"));
			
			cust_email=(TextView) findViewById(R.id.cust_email);
			cust_email.setText(Html.fromHtml(""+oProfhash.get("Email")));
			
			cust_mobile=(TextView) findViewById(R.id.cust_num);
			cust_mobile.setText(Html.fromHtml(""+oProfhash.get("MobileNumber")));
			
			cust_country=(TextView) findViewById(R.id.cust_country);
			cust_country.setText(Html.fromHtml(""+oProfhash.get("Country")));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a full-width dialog prefilled from oProfhash. The save button checks the required
	 * fields, writes them back into the map, stores the map with Profile.insertProfileDetails and,
	 * if that succeeds and a connection exists, starts ProfileService. Last name is optional, and
	 * the country code is shown read-only.
	 */
	protected void updateaddress() {
		
		final Dialog alertdialog = new Dialog(RepairRequestActivity.this);
		alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertdialog.setContentView(R.layout.activity_edit_contactinfo);
		LinearLayout oline=(LinearLayout) alertdialog.findViewById(R.id.editcontactlay);
		Utility.setcustomfont(RepairRequestActivity.this,oline);
		// The attributes are copied now but applied only after show(), at the end of the method.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertdialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		final CharSequence oError = getResources().getString(R.string.validationmsg);
		final EditText fname_edit=(EditText) alertdialog.findViewById(R.id.fname_edit);
		final EditText lname_edit=(EditText) alertdialog.findViewById(R.id.lname_edit);
		final EditText add_edit=(EditText) alertdialog.findViewById(R.id.add_edit);
		final EditText city_edit=(EditText) alertdialog.findViewById(R.id.city_edit);
		final EditText pincode_edit=(EditText) alertdialog.findViewById(R.id.pincode_edit);
		final EditText countrycode_edit=(EditText) alertdialog.findViewById(R.id.countrycode_edit);
		final EditText mobile_edit=(EditText) alertdialog.findViewById(R.id.mobile_edit);
		final Button save_btn=(Button) alertdialog.findViewById(R.id.save_btn);
		
		save_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Old errors are cleared first, so only fields that are empty now end up marked.
				fname_edit.setError(null);
				mobile_edit.setError(null);
				city_edit.setError(null);
				pincode_edit.setError(null);
				add_edit.setError(null);
				
				// Every check runs without an early exit, so all empty fields are flagged in one
				// pass.
				boolean allow = true;
				if (TextUtils.isEmpty(fname_edit.getText())) {
					fname_edit.setError(oError);
					allow = false;
				}
				if (TextUtils.isEmpty(mobile_edit.getText())) {
					mobile_edit.setError(oError);
					allow = false;
				}
				if (TextUtils.isEmpty(add_edit.getText())) {
					add_edit.setError(oError);
					allow = false;
				}
				if (TextUtils.isEmpty(city_edit.getText())) {
					city_edit.setError(oError);
					allow = false;
				}
				if (TextUtils.isEmpty(pincode_edit.getText())) {
					pincode_edit.setError(oError);
					allow = false;
				}
				if(allow){
				// The map is changed before insertProfileDetails runs. Even if that returns false,
				// the map, the labels and the dialog's dismissal still go ahead.
				oProfhash.put("FirstName", fname_edit.getText().toString());
				oProfhash.put("LastName", lname_edit.getText().toString());
				oProfhash.put("Address", add_edit.getText().toString());
				oProfhash.put("City", city_edit.getText().toString());
				oProfhash.put("MobileNumber", mobile_edit.getText().toString());
				oProfhash.put("Pincode", pincode_edit.getText().toString());
				boolean isProfileSaved = oProf.insertProfileDetails(oProfhash);
				if (isProfileSaved) {
					if (Utility.isConnectingToInternet(RepairRequestActivity.this)) {
						try {
							new ProfileService(RepairRequestActivity.this,false,false).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						EmmaAlert oAlert = new EmmaAlert(RepairRequestActivity.this);
						oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection), false);
					}
				}
				// Only the name and mobile labels are refreshed, since the dialog does not edit
				// email or country.
				cust_name.setText(Html.fromHtml("<b>"+fname_edit.getText().toString()+" "+lname_edit.getText().toString()+"</b>"));
				cust_mobile.setText(Html.fromHtml(""+mobile_edit.getText().toString()));
				alertdialog.dismiss();
				}
			}
		});
		
		fname_edit.setText(oProfhash.get("FirstName"));
		lname_edit.setText(oProfhash.get("LastName"));
		add_edit.setText(oProfhash.get("Address"));
		city_edit.setText(oProfhash.get("City"));
		pincode_edit.setText(oProfhash.get("Pincode"));
		countrycode_edit.setText(oProfhash.get("CountryCode"));
		// Disabled, and the save handler never writes CountryCode back, so it keeps its stored
		// value.
		countrycode_edit.setEnabled(false);
		mobile_edit.setText(oProfhash.get("MobileNumber"));
		alertdialog.show();
		alertdialog.getWindow().setAttributes(lp);
		
	}
	
	private void attachpop() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Image Source");
		
		final CharSequence[] items = { "Gallery","Camera" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
                switch(which){
	                case 0:
		                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		                i.setType("image/*");
		                Intent chooserIntent = Intent.createChooser(i, "Choose a Picture");
		                startActivityForResult(chooserIntent, RESULT_LOAD_IMAGE);
						break;
	                
	                case 1:
			    		Intent getCameraImage = new Intent("android.media.action.IMAGE_CAPTURE");
			    		// setImageUri must run before launch because it records imgPath, which the
			    		// result handler reads.
			    		getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT,setImageUri());	
			    		startActivityForResult(getCameraImage,RESULT_CAPTURE_IMAGE);
	                break;
                }
            }
        });
		builder.show();
	}

	/**
	 * An empty list shows an alert whose button opens RegisterUnitsActivity and closes this
	 * screen. A non-empty list shows a picker dialog, and cancelling it also closes this screen,
	 * since no product was chosen. Exceptions are only logged.
	 */
	public void showdialog(final ArrayList<HashMap<String, String>> oProductInfoList) {
		try {
			if (oProductInfoList.size() > 0) {
				// custom dialog
				final Dialog alertdialog = new Dialog(RepairRequestActivity.this);
				alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertdialog.setContentView(R.layout.dialog_products_list);
				LinearLayout oline=(LinearLayout) alertdialog.findViewById(R.id.rootlayout);
				Utility.setcustomfont(RepairRequestActivity.this,oline);
				alertdialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						alertdialog.dismiss();
						finish();
						overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
					}
				});
				ListView list = (ListView) alertdialog.findViewById(R.id.dialog_prod_list);
				RepairRequestAdapter oRepair=new RepairRequestAdapter(RepairRequestActivity.this, oProductInfoList);
				list.setAdapter(oRepair);
				list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
						// The product is stored before the connection check, so it stays selected
						// even when CaseStatusService is not started.
						oProddetails = oProductInfoList.get(arg2);
						if (Utility.isConnectingToInternet(RepairRequestActivity.this)) {
							new CaseStatusService(RepairRequestActivity.this,oProddetails, null).execute(new String[]{oProddetails.get("SerialNumber")});
						} else {
							EmmaAlert oAlert = new EmmaAlert(RepairRequestActivity.this);
							oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.internetconnection), false);
						}
						alertdialog.dismiss();
					}
				});
				alertdialog.show();
			}else{
				View.OnClickListener oClick=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent oint=new Intent(RepairRequestActivity.this, RegisterUnitsActivity.class);
						startActivity(oint);
						finish();
						overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
					}
				};
				EmmaAlert oAlert = new EmmaAlert(RepairRequestActivity.this,oClick);
				oAlert.Show(getResources().getString(R.string.Alert),getResources().getString(R.string.regprodtorep), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one row per product map, showing ProductModel and SerialNumber. Each getView call
	 * inflates a new row and applies the custom font. convertView is not reused, and the
	 * ViewHolder is not kept as a tag.
	 */
	public class RepairRequestAdapter extends ArrayAdapter<HashMap<String, String>>{
		  private final Context context;
		  private final ArrayList<HashMap<String, String>> values;

		  public RepairRequestAdapter(Context context, ArrayList<HashMap<String, String>> values) {
		    super(context, R.layout.dialog_products_item, values);
		    this.context = context;
		    this.values = values;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View rowView = inflater.inflate(R.layout.dialog_products_item, parent, false);
		    ViewHolder viewHolder=new ViewHolder();
		    viewHolder.orel=(RelativeLayout) rowView.findViewById(R.id.rootlay);
		    Utility.setcustomfont((Activity) context,viewHolder.orel);
		    viewHolder.textViewModel = (TextView) rowView.findViewById(R.id.model_exp);
		    viewHolder.textViewSerial = (TextView) rowView.findViewById(R.id.serialnum_exp);
		    viewHolder.textViewModel.setText(values.get(position).get("ProductModel"));
		    viewHolder.textViewSerial.setText(values.get(position).get("SerialNumber"));
		    return rowView;
		  }
		  class ViewHolder{
			  RelativeLayout orel;
			  TextView textViewModel,textViewSerial;
		  }
	}
	
	/**
	 * monthOfYear is zero-based, hence the +1 (0 becomes 1). Month and day each pass through
	 * Utility.checkDigit, and the text is month/day/year.
	 */
	public OnDateSetListener datepicker = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mDateedit.setText(new StringBuilder()
							  .append(Utility.checkDigit((monthOfYear + 1))).append("/")
							  .append(Utility.checkDigit(dayOfMonth)).append("/")
							  .append(year));
		}
	};
	
	/**
	 * With isservice true, the given map also becomes oProddetails. With false, the caller has set
	 * the field already. WarrantyDesc, ISOnsite and WarrantyClassification must be non-null,
	 * because length() or equalsIgnoreCase is called on them directly.
	 */
	public void fillProductDetails(HashMap<String, String> oProddetails,boolean isservice) {
	
		if(isservice)
		this.oProddetails=oProddetails;
		findViewById(R.id.rep_layout1).setVisibility(View.VISIBLE);
		findViewById(R.id.rep_layout2).setVisibility(View.VISIBLE);
		prod_purdate.setText(Html.fromHtml("Pur Date:  <font color=\"#4A95CE\">"+Utility.getDisplayDate(oProddetails.get("PurchaseDate")+"</font>")));
		prod_id.setText(oProddetails.get("SerialNumber"));
		if(oProddetails.get("WarrantyDesc").length()==0)
		prod_wtydesc.setText("No Warranty");
		else
		prod_wtydesc.setText(oProddetails.get("WarrantyDesc"));
		if(oProddetails.get("ISOnsite").equalsIgnoreCase("true"))
		mDateedit.setVisibility(View.GONE);
		else
		mDateedit.setVisibility(View.GONE);
		prod_line.setText(oProddetails.get("ProductLine")+" - "+oProddetails.get("ProductModel"));
		ImageView oWarrantyImg=(ImageView) findViewById(R.id.warrantyimg);
		// Only "Out of Warranty", in any letter case, gets the red icon and color. Every other
		// value, empty included, gets the green in-warranty look.
		if(oProddetails.get("WarrantyClassification").equalsIgnoreCase("Out of Warranty")){
			oWarrantyImg.setImageResource(R.drawable.ic_outofwarranty);
			prod_wtyclass.setTextColor(getResources().getColor(R.color.emmared));
		}else{
			oWarrantyImg.setImageResource(R.drawable.ic_inwarranty);
			prod_wtyclass.setTextColor(getResources().getColor(R.color.emmagreen));
		}
		prod_expdate.setText(Html.fromHtml("Exp Date: <font color=\"#4A95CE\">"+Utility.getDisplayDate(oProddetails.get("WarrantyExpiryDate")+"</font>")));
		// An empty classification leaves the label's existing text in place.
		if(oProddetails.get("WarrantyClassification").length()>0)
		prod_wtyclass.setText(oProddetails.get("WarrantyClassification"));
		 
	}

	/**
	 * Non-OK results, such as a cancelled pick, are ignored. This activity's own gallery and
	 * camera codes go to loadimage here. ImageUploadDialog's codes go to its static state, with
	 * the same compress, size-check and load steps. Any failure is logged and a toast is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_LOAD_IMAGE) {
				Uri photoUri = data.getData();
				if (photoUri != null) {
					try {
						String compressedImagePath = Utility.compressImage(getAbsolutePath(data.getData()),RepairRequestActivity.this);
						// The thumbnail is decoded from the original Uri, while the path recorded
						// for upload is the compressed copy.
						obmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
						// When checkfilesize returns false, the image is not attached. obmap still
						// holds the decoded bitmap.
						if(Utility.checkfilesize(compressedImagePath,RepairRequestActivity.this))
						loadimage(compressedImagePath+"~false");
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(this, "Attachment could not be loaded", Toast.LENGTH_SHORT).show();
							}
						}
					} else if (requestCode == RESULT_CAPTURE_IMAGE) {
						try {
							String compressedImagePath = Utility.compressImage(getImagePath(),RepairRequestActivity.this);
							// obmap must be set before loadimage, which reads the field for the
							// thumbnail. decodeFile downsamples the image so the thumbnail stays
							// small.
							obmap = decodeFile(compressedImagePath);
							if(Utility.checkfilesize(compressedImagePath,RepairRequestActivity.this))
							loadimage(compressedImagePath+"~true");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(this, "Attachment could not be loaded", Toast.LENGTH_SHORT).show();
						}
					} else if(requestCode==ImageUploadDialog.RESULT_LOAD_IMAGE){
					    	Uri photoUri = data.getData();
					        if (photoUri != null) {
					        	try {
					        	String compressedImagePath = Utility.compressImage(ImageUploadDialog.getAbsolutePath(data.getData()),RepairRequestActivity.this);
					            ImageUploadDialog.obmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
					            if(Utility.checkfilesize(compressedImagePath,RepairRequestActivity.this))
					            ImageUploadDialog.loadimage(compressedImagePath+"~false");
					        	} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(this, "Attachment could not be loaded", Toast.LENGTH_SHORT).show();
								}
					        }
						}else if(requestCode==ImageUploadDialog.RESULT_CAPTURE_IMAGE){
						    try {
								String compressedImagePath = Utility.compressImage(ImageUploadDialog.getImagePath(),RepairRequestActivity.this);
					        	ImageUploadDialog.obmap =ImageUploadDialog. decodeFile(compressedImagePath);
					        	if(Utility.checkfilesize(compressedImagePath,RepairRequestActivity.this))
					        	ImageUploadDialog.loadimage(compressedImagePath+"~true");
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(this, "Attachment could not be loaded", Toast.LENGTH_SHORT).show();
							}
				        }
			   }
		  }
		
	public Uri setImageUri() {
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        ContentValues values = new ContentValues();
	        values.put(MediaStore.Images.Media.TITLE, "acerimage_"+ timeStamp + ".jpg");
	        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "acerimage"+ new Date().getTime() + ".jpg");
	        Uri imgUri = Uri.fromFile(file);
	        this.imgPath = file.getAbsolutePath();
	        return imgUri; 
	}

	/**
	 * Returns null if the camera has not been launched from this instance.
	 */
	public String getImagePath() {
			return imgPath;
	}
	
	/**
	 * Adds one thumbnail with a close icon. oID is the slot in relay and also the view id, which
	 * lets the click handler find the layout to remove. It is the first free slot; removing an
	 * attachment frees its slot.
	 */
	private void loadimage(final String selectedImagePath) {
		
		    // Finds the first null slot. With slots 0, 1 and 2 filled and 1 removed, the next
		    // attachment takes slot 1. The slot also becomes the view id, so the remove handler
		    // maps v.getId() back to relay.
		    for(oID=0;relay[oID]!=null;oID++);
		    relay[oID] = new RelativeLayout(getApplicationContext());
		    relay[oID].setId(oID);
		    // Only image[oID] is filled in this new array. The click listener finds its layout
		    // through the view id, not through this array.
		    image=new ImageView[oID+1];
		    image[oID]=new ImageView(this);
		    image[oID].setId(oID);
		    image[oID].setScaleType(ImageView.ScaleType.FIT_XY);
		    image[oID].setImageBitmap(obmap);
		    image[oID].setPadding(10, 10, 10, 10);
		    image[oID].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		    
		    relay[oID].addView(image[oID], (new LinearLayout.LayoutParams(120, 120)));
		    // The remove handler deletes this exact string with List.remove(Object), which removes
		    // the first equal entry.
		    oImagePath.add(selectedImagePath);
		    
		    image[oID].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only a click on the thumbnail removes the attachment. The close icon added
					// below has no listener of its own.
					oAttachmentCount--;
				    oAttachements.setText("Attachments ("+oAttachmentCount+"/3) (Max 1 Mb)");
				    oAttach_lay.setTag(oAttachmentCount);
				    oAttach_lay.removeView(relay[v.getId()]);
				    relay[v.getId()]=null;
				    oImagePath.remove(selectedImagePath);
				}
			});
		    
		    ImageView oCloseIcon=new ImageView(this);
			oCloseIcon.setImageResource(R.drawable.close_red);
			
			relay[oID].addView(oCloseIcon, (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)));
			
			oAttach_lay.addView(relay[oID], (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)));
		    
		    // The count and the tag are updated last, after the layout has been added, so the
		    // click handler sees the new total.
		    oAttachmentCount++;
		    oAttachements.setText("Attachments ("+oAttachmentCount+"/3) (Max 1 Mb)");
		    oAttach_lay.setTag(oAttachmentCount);
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row through an activity-managed cursor.
	 * Returns null when the query yields no cursor.
	 */
	public String getAbsolutePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String selectedImagePath = null;
		  Cursor cursor = managedQuery(uri, projection, null, null, null);
		  if(cursor != null){
		   int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		   cursor.moveToFirst();
		   selectedImagePath = cursor.getString(column_index);
		  }
		  return selectedImagePath;
	}
	
	/**
	 * Two passes. The first reads only the dimensions, and the second decodes with a power-of-two
	 * sample size. The size doubles while both halved sides stay at least 70. For 4000x3000, scale
	 * goes 1, 2, 4, 8, 16, 32 and stops, since 4000/32/2 = 62, giving about 125x93. Any Throwable,
	 * including running out of memory, gives null.
	 */
	public Bitmap decodeFile(String path){
	    try {
	        BitmapFactory.Options oBounds = new BitmapFactory.Options();
	        oBounds.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path,oBounds);
	        final int REQUIRED_SIZE=70;
	        int scale=1;
	        while(oBounds.outWidth/scale/2>=REQUIRED_SIZE && oBounds.outHeight/scale/2>=REQUIRED_SIZE) 
	            scale*=2;
	        BitmapFactory.Options oOptions = new BitmapFactory.Options();
	        oOptions.inSampleSize=scale;
	        return BitmapFactory.decodeFile(path, oOptions);
	    	} catch (Throwable e) {
	    		e.printStackTrace();
	    	}
	    return null;
	}
	
	/**
	 * Back and the action-bar home item both close the screen with the same slide animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			break;
		}
		// Returns true for every item, including ones not handled by the switch.
		return true;
	}
}
