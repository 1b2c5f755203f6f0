package com.wellatec.jdlinkmobile.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.util.Logger;
import app.util.ReportExporter;

/**
 * Daily alarm that exports and deletes old report data, as SplashScreen.ExportDeleteTask does.
 */
public class ExportAlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ExportAlarmBroadcastReceiver.class.getSimpleName();

    /**
     * Schedules the daily inexact repeating alarm unless it is already scheduled.
     */
    public static void setAlarm(Context context) {
        AlarmBroadcastReceiver.setDailyAlarm(context, ExportAlarmBroadcastReceiver.class, TAG);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.debug(TAG, "in onReceive");
        // Without the permission the export-delete is skipped until the next alarm.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logger.verbose(TAG, "in onReceive. no permission WRITE_EXTERNAL_STORAGE, export-delete aborted");
            return;
        }
        // goAsync keeps the receiver alive until the background work calls finish.
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReportExporter.getInstance(context.getApplicationContext()).deleteExportOldData();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pendingResult.finish();
                }
            }
        }).start();
    }
}
