/*
 * Shows the splash layout and, after 1000 ms, opens either the menu or the terms screen depending
 * on whether the licence has been agreed, then finishes itself. While it waits, onCreate restores
 * the badge count, starts SMS processing and schedules two alarms. If write-storage permission is
 * granted, it also runs a background export-and-delete of old data, logs screen resource info and
 * copies the database file. Each startup step is wrapped in a catch, so a failure there does not
 * stop the delayed navigation.
 */
package com.wellatec.jdlinkmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.receiver.AlarmBroadcastReceiver;
import com.wellatec.jdlinkmobile.receiver.ExportAlarmBroadcastReceiver;

import app.sms.SmsMessageProcessor;
import app.util.AppHelper;
import app.util.BadgeUtils;
import app.util.Logger;
import app.util.ReportExporter;

public class SplashScreen extends Activity {

	public static final String TAG = SplashScreen.class.getSimpleName();
	/**
	 * Set to this activity at the start of onCreate, before any helper reads it; the delayed
	 * runnable reads it through the static getContext accessor.
	 */
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		context = this;

		// run splash for certain time
		navigateAfterDelay();
		// Reads the badge count from preferences and writes the same value back, so the visible
		// badge matches the stored count.
		updateBadgeCount();

		// process pending operation
		try {
			// These three calls share one try, so if starting SMS processing throws, neither alarm
			// is scheduled.
			new SmsMessageProcessor(context).execute();
			AlarmBroadcastReceiver.setAlarm(context);
			ExportAlarmBroadcastReceiver.setAlarm(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A separate try, so the storage and database steps still run when the SMS or alarm block
		// fails; an exception in an earlier step here skips copyDbFile.
		try {

			checkExternalStoragePermission();
			
			detectScreenResFolder();
			 
			AppHelper.copyDbFile(context);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			Logger.error(TAG, "in Throwable Catch in onCreate");
		}

	}

	public final void checkExternalStoragePermission() {
		// No permission request is made here: without WRITE_EXTERNAL_STORAGE the export-delete is
		// skipped and only logged.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// Permission has already been granted
			new ExportDeleteTask(context).execute();

		} else {
			// Permission has not been granted.
			Logger.verbose(TAG,
					"in checkExternalStoragePermission. no permssion WRITE_EXTERNAL_STORAGE, export-delete aborted");
		}
	}

	/**
	 * Runs ReportExporter's deleteExportOldData off the main thread; any Exception or Error is
	 * logged and swallowed, and the result is always null.
	 */
	public class ExportDeleteTask extends AsyncTask<Void, Void, Void> {

		public Context context;

		public ExportDeleteTask(Context context) {
			this.context = context;
		}

		@Override
		public Void doInBackground(Void... arg0) {
			Logger.verbose(TAG, "in doInBackground in AsyncExportDeleteData");

			try {
				// export and delete old data
				ReportExporter.getInstance(context).deleteExportOldData();

			} catch (Exception e) {
				Logger.error(TAG, "in Catch in doInBackground in AsyncExportDeleteData. Exception:" + e.getLocalizedMessage());
				e.printStackTrace();
			} catch (Throwable t) {
				Logger.error(TAG, "in Throwable Catch in doInBackground in AsyncExportDeleteData");
				t.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			Logger.info(TAG, "in onPostExecute in AsyncExportDeleteData");

		}
	}

	public final void detectScreenResFolder() {
		try {
			AppHelper.logScreenSizeAndDensity(getResources());
			Logger.verbose(
					TAG,
					"in detect screen res folder: "
							+ context.getString(R.string.screen_size_resource_folder));
			Logger.warning(
					TAG,
					"in detect screen res folder: "
							+ context.getString(R.string.screen_size_resource_folder));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void updateBadgeCount() {
		// re-store the badge count read from the preferences
		try {
			int badgeCount = BadgeUtils.getBadgeCount(context);
			Logger.verbose(TAG, "badgeCount in prefs: " + badgeCount);
			BadgeUtils.setBadgeCount(context, badgeCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Idea is to show the splash screen for certain time
	 */
	public final void navigateAfterDelay() {
		// The following Runnable and Handler are being used to make the program
		// sleep for a defined time which in the following case is 1000 ms.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				// On the not-agreed path, the current time in milliseconds is stored as a string
				// as the last SMS read time; the logged value comes from a second clock read.
				if (AppHelper.isLicenceAgreed(context)) {
					// show MenuActivity
					// if licence agreed
					Intent mainIntent = new Intent(
							SplashScreen.getContext(SplashScreen.this),
							MenuActivity.class);
					startActivity(mainIntent);
				} else {
					// show TermsAndConditionsActivity
					// if no licence agreed
					Intent mainIntent = new Intent(SplashScreen.getContext(SplashScreen.this), TermsAndConditionsActivity.class);
					startActivity(mainIntent);
					
					// time for reading new messages
					AppHelper.setLastSMSReadDateTime(SplashScreen.getContext(SplashScreen.this), "" + System.currentTimeMillis());
					Logger.info(getTag(), "lastSMSReadDateTime set to " + System.currentTimeMillis());
				}
				// Finishing removes the splash from the back stack, so Back on the next screen
				// does not return here.
				SplashScreen.this.finish();

			}

			
		};
		// Handler to show the loading screen for 1000 ms.
		Handler handler = new Handler();
		// The Handler is created on the main thread in onCreate, so the runnable runs on the UI
		// thread once the 1000 ms delay has passed.
		handler.postDelayed(runnable, 1000);
	}

	public static Context getContext(SplashScreen splashScreen) {
		return splashScreen.context;
	}

	public static String getTag() {
		return TAG;
	}
}
