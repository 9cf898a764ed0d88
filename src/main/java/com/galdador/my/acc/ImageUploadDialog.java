/*
 * Builds a dialog where the user attaches up to three images from the gallery or camera, types
 * notes, and starts an UploadImage task with the collected paths. All state is static and shared.
 * The constructor stores the context, resets the slot array and shows the dialog. Picking a source
 * launches an activity for a result, and loadimage shows obmap as a removable thumbnail in the
 * first free slot. The attachment count is kept both in oAttachmentCount and as the attachment
 * layout's tag.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.my.acc.service.UploadImage;
import com.galdador.my.acc.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageUploadDialog {

	/**
	 * Must be an Activity: it is cast for dialogs, result launches and media queries.
	 */
	static Context _context;
	/**
	 * Number of attachments on screen; it is copied into oAttach_lay's tag, which the header click
	 * reads to cap attachments at three.
	 */
	public static int oAttachmentCount = 0;
	static int RESULT_LOAD_IMAGE = 1, RESULT_CAPTURE_IMAGE = 2;

	/**
	 * Camera output path, set by setImageUri and returned by getImagePath.
	 */
	private static String imgPath;

	/**
	 * Slot in relay for the next attachment: loadimage takes the first free one, and removing an
	 * attachment frees its slot.
	 */
	private static int oID = 0;

	/**
	 * Paths in the order they were added. They are passed to UploadImage on save, removed by value
	 * on a thumbnail click, and replaced by an empty list on cancel.
	 */
	public static List<String> oImagePath = new ArrayList<String>();
	public static LinearLayout oAttach_lay;
	static TextView oAttachements_txt, oAttachements;

	/**
	 * The bitmap that loadimage displays; it must be set before loadimage is called.
	 */
	static Bitmap obmap;
	static RelativeLayout relay[];
	static ImageView[] image;
	static String logtype = null;

	public ImageUploadDialog(Context context, String caseid, String logtype) {

		_context = context;
		// Ten slots. loadimage writes relay[oID] in the first free slot, and at most 3 are taken.
		relay =new RelativeLayout[10];
		ImageUploadDialog.logtype = logtype;
		showdialog(caseid);

	}

	public static void showdialog(final String caseid) {

		Dialog alertdialog = new Dialog(_context);
		alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertdialog.setContentView(R.layout.activity_attachment);

		LinearLayout fornt_rootlayout = (LinearLayout) alertdialog
				.findViewById(R.id.rootlayout);

		Utility.setcustomfont(((Activity) _context), fornt_rootlayout);

		alertdialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		oAttachements_txt = (TextView) alertdialog.findViewById(R.id.sam2);

		oAttach_lay = (LinearLayout) alertdialog
				.findViewById(R.id.attach_layout);
		// The tag holds the count as an Integer, and the header listener parses its string form.
		oAttach_lay.setTag(oAttachmentCount);

		oAttachements = (TextView) alertdialog.findViewById(R.id.attachheader);
		oAttachements.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Below 3 attachments, opens the source chooser; at 3, only a toast is shown.
				if (Integer.parseInt(oAttach_lay.getTag().toString()) < 3) {
					attachpop();
				} else {
					Toast.makeText(_context, "Only 3 Attachments allowed",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		final EditText notes_edit = (EditText) alertdialog
				.findViewById(R.id.notes_edit);

		// Save Button
		Button okbtn = (Button) alertdialog.findViewById(R.id.save_btn);
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save does nothing when there are no images. With images it needs non-empty
				// notes, and otherwise marks the notes field with an error.
				if (oImagePath.size() > 0) {

					if (notes_edit.getText().length() > 0) {
						notes_edit.setError(null);
						UploadImage oUpload = new UploadImage(_context,
								oImagePath, notes_edit.getText().toString(),
								caseid, logtype);
						oUpload.execute();
					} else {
						notes_edit.setError("This Field Required");
					}

				}

			}
		});

		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel clears the paths, the count and the tag. The next dialog gets new slots.
				oImagePath = new ArrayList<String>();
				oAttachmentCount = 0;
				oAttach_lay.setTag(oAttachmentCount);
				dialog.dismiss();
			}
		});

		alertdialog.show();

	}

	private static void attachpop() {

		final CharSequence[] items = { "Gallery", "Camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle("Choose Image Source");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
				case 0:

					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					Intent chooser = Intent.createChooser(intent,
							"Choose a Picture");
					((Activity) _context).startActivityForResult(chooser,
							RESULT_LOAD_IMAGE);
					break;
				case 1:
					Intent getCameraImage = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes the full photo to the file from setImageUri, whose path
					// getImagePath then returns.
					getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT,
							setImageUri());
					((Activity) _context).startActivityForResult(
							getCameraImage, RESULT_CAPTURE_IMAGE);
					break;
				}

			}

		});

		builder.show();

	}

	/**
	 * Names the file with the current time in milliseconds under DCIM on external storage, records
	 * its absolute path in imgPath, and returns a file Uri.
	 */
	public static Uri setImageUri() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, "acerimage_" + timeStamp + ".jpg");

		// Store the image in sdcard
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "acerimage" + new Date().getTime() + ".png");
		Uri imgUri = Uri.fromFile(file);
		imgPath = file.getAbsolutePath();
		return imgUri;
	}

	public static String getImagePath() {
		return imgPath;
	}

	/**
	 * Reads the media DATA column for a content Uri; returns null when the query gives no cursor.
	 */
	public static String getAbsolutePath(Uri uri) {
		String[] projection = { MediaColumns.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = ((Activity) _context).managedQuery(uri, projection,
				null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaColumns.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	public static Bitmap decodeFile(String imgPath) {
		Bitmap bmp = null;
		// Decode image size
		try {
			BitmapFactory.Options oBounds = new BitmapFactory.Options();
			oBounds.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight without loading pixels, so bmp is
			// null here.
			bmp = BitmapFactory.decodeFile(imgPath, oBounds);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = oBounds.outWidth, height_tmp = oBounds.outHeight;
			// If the file can't be read, outWidth is -1, the loop stops at scale 1 and the second
			// decode returns null.
			int scale = 1;
			// Doubles scale while both halved sides stay at least 70. Example, 1000x800: scale 2
			// gives 250x200 and scale 4 gives 125x100; at scale 8, 1000/8/2 is 62, below 70, so
			// the loop stops and scale 8 decodes about 125x100.
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE)
					break;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options oOptions = new BitmapFactory.Options();
			oOptions.inSampleSize = scale;
			bmp = BitmapFactory.decodeFile(imgPath, oOptions);
			return bmp;
		} catch (Throwable e) {
			// Any Throwable, out-of-memory included, is printed and null is returned, since bmp
			// still holds the bounds-pass result.
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * Adds obmap as a 120x120 thumbnail with a close icon in the first free slot, records the
	 * path, and advances the count.
	 */
	static void loadimage(final String selectedImagePath) {
			// Scans to the first empty slot, so freed slots are reused: with slots 0 and 1 filled
			// and slot 0 removed, the next image takes slot 0. The limit of three is enforced only
			// by the header click.
			for (oID = 0; relay[oID] != null; oID++);
			relay[oID] = new RelativeLayout(_context);
			// The slot index becomes the view id, which the remove listener uses to find the slot.
			relay[oID].setId(oID);
			// A new array is made on each call and only the new slot's entry is set; listeners
			// find their slot by view id instead.
			image=new ImageView[oID+1];
			image[oID] = new ImageView(_context);
			image[oID].setId(oID);
			image[oID].setScaleType(ImageView.ScaleType.FIT_XY);
			image[oID].setImageBitmap(obmap);
			image[oID].setPadding(10, 10, 10, 10);
			image[oID].setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
			
			relay[oID].addView(image[oID], new LinearLayout.LayoutParams(
					120, 120));
			oImagePath.add(selectedImagePath);
			image[oID].setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {

					// Removal undoes the add: it lowers the count, label and tag, detaches the
					// slot's layout, frees the slot for reuse, and drops the first path equal to
					// this one.
					oAttachmentCount--;
					oAttachements_txt.setText("Attachments ("
							+ oAttachmentCount + "/3) (Max 1 Mb)");
					oAttach_lay.setTag(oAttachmentCount);

					oAttach_lay.removeView(relay[v.getId()]);
					relay[v.getId()] = null;
					oImagePath.remove(selectedImagePath);
				}
			});
			ImageView oCloseIcon = new ImageView(_context);
			oCloseIcon.setImageResource(R.drawable.close_red);
			relay[oID].addView(oCloseIcon, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			oAttach_lay.addView(relay[oID], new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			oAttachmentCount++;

			// To display the count in the screen
			oAttachements_txt.setText("Attachments (" + oAttachmentCount
					+ "/3) (Max 1 Mb)");
			oAttach_lay.setTag(oAttachmentCount);
			
	}

}
