/*
 * Acts as a thread's uncaught exception handler. It turns the crash into a text report with
 * getErrorLog, looks up the sender address in the local Profile and passes both to
 * SendErrorLogService. Each step is wrapped, so a failure in the lookup or the send still reaches
 * the finally block, which finishes the context when it is an Activity.
 */
package com.galdador.my.acc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.galdador.my.acc.service.SendErrorLogService;
import com.galdador.my.acc.sqlite.Profile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/*****************************************************************
Class Name       :  UnCaughtException
Description      :  Default handler for uncaught exceptions. Sends the stack trace with the
					device and app details as an error log from the profile's e-mail, then
					closes the screen that installed it.
******************************************************************/
public class UnCaughtException implements Thread.UncaughtExceptionHandler
{
	private Context ctx;

	public UnCaughtException(Context ctx)
	{
		this.ctx = ctx;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception)
	{
		try
		{
			// The report is built first, before any database access, so it exists even if reading
			// the profile fails.
			String errorlog = getErrorLog(thread, exception);

			String fromemail = "";
			try
			{
				Profile oProfile = new Profile(ctx);
				// If the profile read fails, the address stays "" and the log is still sent.
				fromemail = oProfile.getProfileDetails().get("Email");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			new SendErrorLogService(ctx, fromemail, errorlog).execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Any other context, such as an application context, is left as it is.
			if (ctx instanceof Activity)
			{
				((Activity) ctx).finish();
			}
		}
	}

	/**
	 * Plain text: device and app details, then the stack trace.
	 */
	private String getErrorLog(Thread thread, Throwable exception)
	{
		StringBuilder oLog = new StringBuilder();
		oLog.append("Date: ").append(new Date()).append("\n");
		oLog.append("Screen: ").append(ctx.getClass().getName()).append("\n");
		oLog.append("Thread: ").append(thread != null ? thread.getName() : "").append("\n");
		try
		{
			// Flags 0 asks only for the basic package fields. If the lookup throws, only the
			// package name is written and the version line is left out.
			PackageInfo oInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			oLog.append("App package: ").append(oInfo.packageName).append("\n");
			oLog.append("App version: ").append(oInfo.versionName).append("\n");
		}
		catch (Exception e)
		{
			oLog.append("App package: ").append(ctx.getPackageName()).append("\n");
		}
		oLog.append("Brand: ").append(Build.BRAND).append("\n");
		oLog.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
		oLog.append("Model: ").append(Build.MODEL).append("\n");
		oLog.append("Device: ").append(Build.DEVICE).append("\n");
		oLog.append("Product: ").append(Build.PRODUCT).append("\n");
		oLog.append("Android version: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
		oLog.append("\nStack trace:\n");
		StringWriter oWriter = new StringWriter();
		PrintWriter oPrinter = new PrintWriter(oWriter);
		// A null exception leaves the stack trace section empty.
		if (exception != null)
		{
			exception.printStackTrace(oPrinter);
		}
		oPrinter.flush();
		oLog.append(oWriter.toString());
		return oLog.toString();
	}
}
