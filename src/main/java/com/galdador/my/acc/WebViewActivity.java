/*
 * Displays a page in a WebView, with the title and content taken from the launching intent's Title
 * and PageURL extras. For three titles named in string resources, the extra holds HTML that is
 * rendered directly; for any other title it is loaded as a URL. The progress dialog is handled in
 * two ways. For the locate title it is shown at once and closed in onPageFinished. For other
 * titles, a chrome client reopens it on each progress change and closes it at 100. Back and Up
 * both finish the screen with the same slide transition.
 */
package com.galdador.my.acc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdador.my.acc.utils.UnCaughtException;
import com.galdador.my.acc.utils.Utility;

public class WebViewActivity extends Activity{
	private WebView webView;
	String url = "";
	final Activity activity = WebViewActivity.this;
	ProgressDialog progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole setup is wrapped, so any exception, such as an absent Title extra, ends setup
		// silently with whatever was already built.
		try {
			super.onCreate(savedInstanceState);
			Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
					this));
			setContentView(R.layout.acerlogin_layout);
			Utility.getActionBarSettings(this, getIntent().getStringExtra(
					"Title"));
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait...");
			//Get Page Url
			url =getIntent().getStringExtra("PageURL");
			// Get WebView Object
			webView = (WebView) findViewById(R.id.webview);

			// Javascript enabled
			webView.getSettings().setJavaScriptEnabled(true);

			// For the locate title no chrome client is set, so progress is not tracked and the
			// dialog stays up until onPageFinished closes it.
			if (((getIntent().getStringExtra("Title").toString()))
					.equalsIgnoreCase(getResources().getString(
							R.string.locatesn))) {
				progressDialog.show();
			}else {

				// Add Progressbar in WebView
				webView.setWebChromeClient(new WebChromeClient() {
					// Called repeatedly while the page loads; each call reshows the dialog and
					// resets its bar, and only the call with 100 closes it.
					public void onProgressChanged(WebView view, int newProgress) {
						try {
							progressDialog.setMessage("Please wait...");
							progressDialog.show();
							progressDialog.setProgress(0);
							activity.setProgress(newProgress * 1000);
							progressDialog.incrementProgressBy(newProgress);
							if (newProgress == 100
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
						}
					}
				});
			}

			// WebView Client enabled
			webView.setWebViewClient(new Mywebviewclient());
			// An empty URL loads nothing and leaves the WebView blank.
			if (!url.equalsIgnoreCase("")) {

				if (((getIntent().getStringExtra("Title").toString()))
						.equalsIgnoreCase(getResources().getString(
								R.string.privcy))
						|| ((getIntent().getStringExtra("Title").toString()))
								.equalsIgnoreCase(getResources().getString(
										R.string.locatesn))
						|| (getIntent().getStringExtra("Title").toString())
								.equalsIgnoreCase(getResources().getString(
										R.string.wtyconds))) {
					// These pages pass HTML content instead of a URL
					webView.loadDataWithBaseURL(null,
							url.replace("â", "\""), "text/html", "UTF-8", null);
				} else {
					// Load Page using URL
					webView.loadUrl(url);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps every link navigation inside this WebView by loading the link here and reporting it as
	 * handled.
	 */
	private class Mywebviewclient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		/**
		 * Closes the dialog only for the locate title, which is the case where onCreate showed it
		 * without a chrome client.
		 */
		public void onPageFinished(WebView view, String url) {
			if ((((getIntent().getStringExtra("Title").toString())
					.equalsIgnoreCase(getResources()
							.getString(R.string.locatesn))))) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			overridePendingTransition(R.anim.trans_right_in,
					R.anim.trans_left_out);
			break;
		default:
			break;
		}
		// Reports every item as handled, including items other than Home.
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

	}
}
