/*
 * Shows the user's product list. The custom action bar offers a home area and an add button.
 * MyProductsService fills the list when a connection is present; otherwise an alert is shown.
 * onActivityResult restores the add button color, reloads the list after a matching result, and
 * compresses and size-checks picked or captured images before passing them through
 * ImageUploadDialog's static members. The bar's home area, the home menu item and the back key all
 * return to MainActivity through tomainactivity.
 */
package com.galdador.my.acc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.my.acc.service.MyProductsService;
import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

public class MyProductsActivity extends Activity {
	/**
	 * Static so it is reachable without an instance; each onCreate replaces it with the newest
	 * list view.
	 */
	public static ListView mMyProductsListview;
	private ImageView mAddNewUnits;
	public static TextView otitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.activity_products_list);
		final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.actionbar_layout, null);
		RelativeLayout rLay = (RelativeLayout) actionBarLayout
				.findViewById(R.id.rootlayout);

		Utility.setcustomfont(MyProductsActivity.this, rLay);
		final ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(actionBarLayout);

		actionBarLayout.findViewById(R.id.lay1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Highlights the tapped area before leaving.
						actionBarLayout.findViewById(R.id.lay1)
								.setBackgroundColor(
										Color.parseColor("#41B7AD"));

						tomainactivity();
					}
				});

		mAddNewUnits = (ImageView) actionBarLayout
				.findViewById(R.id.registerunits);
		otitle = (TextView) actionBarLayout.findViewById(R.id.sam1);

		mAddNewUnits.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays highlighted until onActivityResult restores the normal color.
				mAddNewUnits.setBackgroundColor(Color.parseColor("#6C961E"));
				Intent oint = new Intent(MyProductsActivity.this,
						RegisterUnitsActivity.class);
				// Started for a result so this screen is called back when registration ends.
				startActivityForResult(oint, 100);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_right_out);
			}
		});

		mMyProductsListview = (ListView) findViewById(R.id.productlist);

		// Checked before starting the service. When offline, the list stays empty and only the
		// alert shows.
		boolean networkconnection = Utility
				.isConnectingToInternet(MyProductsActivity.this);
		if (networkconnection) {
			MyProductsService oMyProd = new MyProductsService(this,
					mMyProductsListview);
			oMyProd.execute();
		} else {
			EmmaAlert oAlert = new EmmaAlert(this);
			oAlert.Show(
					getResources().getString(R.string.Alert),
					getResources().getString(R.string.internetconnection),
					false);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, including cancelled ones, so the button does not stay
		// highlighted.
		mAddNewUnits
				.setBackgroundColor(getResources().getColor(R.color.emmagreen));
		if (resultCode == RESULT_OK) {
			// Only request code 1001 with RESULT_OK reloads the list, and the connection is
			// checked again first.
			if (requestCode == 1001) {
				boolean networkconnection = Utility
						.isConnectingToInternet(MyProductsActivity.this);
				if (networkconnection) {
					new MyProductsService(this, mMyProductsListview).execute();
				} else {
					EmmaAlert oAlert = new EmmaAlert(this);
					oAlert.Show(
							getResources().getString(R.string.Alert),
							getResources()
									.getString(R.string.internetconnection),
							false);

				}
			} else if (requestCode == ImageUploadDialog.RESULT_LOAD_IMAGE) {
				Uri selectedImage = data.getData();

				// A result with no URI is skipped without any message.
				if (null != selectedImage) {
					try {
						// The compressed copy's path is what gets size-checked and passed on,
						// while the bitmap below is read from the original URI.
						String audioFilePath = Utility.compressImage(
								ImageUploadDialog.getAbsolutePath(data.getData()),
								this);
						ImageUploadDialog.obmap = MediaStore.Images.Media
								.getBitmap(getContentResolver(), selectedImage);
						if (Utility.checkfilesize(audioFilePath.toString(),
								this)) {
							// The "~false" suffix marks a gallery pick, against "~true" for a
							// camera capture below. Nothing loads if the size check fails.
							ImageUploadDialog.loadimage(audioFilePath.toString()
									+ "~false");
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "Attachment could not be loaded",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == ImageUploadDialog.RESULT_CAPTURE_IMAGE) {
				// Here the bitmap is decoded from the compressed file rather than from a content
				// URI.
				try {
					String imagePath = Utility.compressImage(
							ImageUploadDialog.getImagePath(), this);
					ImageUploadDialog.obmap = ImageUploadDialog
							.decodeFile(imagePath);
					if (Utility.checkfilesize(imagePath, this)) {
						ImageUploadDialog.loadimage(imagePath + "~true");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Attachment could not be loaded",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			tomainactivity();
			break;
		}
		// Returns true for every item, so the superclass never handles menu selections.
		return true;
	}

	public void tomainactivity() {
		Intent oint = new Intent(MyProductsActivity.this, MainActivity.class);
		// If MainActivity is already in the task, the activities above it are closed, so it is not
		// stacked again as a second copy above this one.
		oint.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(oint);
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
		// Finishing after the start removes this screen from the back stack.
		finish();
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this activity, and tomainactivity then also starts the
		// home screen with the reverse slide.
		super.onBackPressed();
		tomainactivity();
	}

}
