/*
 * Stand-in for MuPDFActivity, the PDF viewer activity of an outside library (MuPDF) that the app
 * opens its downloaded reports in. That library is not served by a package registry, so this
 * plain activity takes its place: it shows the "ReportName" extra as its title and only names the
 * document the intent's data points at (file name and size); it does not render the PDF.
 */
package com.galdador.my.acc;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String ReportName = getIntent().getStringExtra("ReportName");
		if (ReportName != null)
		{
			setTitle(ReportName);
		}

		String Document = "No document";
		Uri oUri = getIntent().getData();
		if (oUri != null)
		{
			String path = oUri.getPath();
			if (path == null)
			{
				path = oUri.toString();
			}
			File oFile = new File(path);
			Document = oFile.getName() + "\n" + oFile.length() + " bytes";
		}

		TextView oText = new TextView(this);
		oText.setPadding(24, 24, 24, 24);
		oText.setText(Document);
		setContentView(oText);
	}
}
