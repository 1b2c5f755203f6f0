package com.wellatec.jdlinkmobile.receiver;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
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
        Intent intent = new Intent(context, ExportAlarmBroadcastReceiver.class);
        // An existing PendingIntent means the alarm was set before and is kept as it is.
        if (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            Logger.debug(TAG, "in setAlarm. alarm already set");
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
        Logger.debug(TAG, "in setAlarm. alarm set");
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
