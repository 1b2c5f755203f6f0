package com.wellatec.jdlinkmobile.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppHelper;
import app.util.Logger;

/**
 * Daily alarm that sends the usage data collected in the preferences.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();

    /**
     * Schedules the daily inexact repeating alarm unless it is already scheduled.
     */
    public static void setAlarm(Context context) {
        setDailyAlarm(context, AlarmBroadcastReceiver.class, TAG);
    }

    /**
     * Schedules a daily inexact repeating alarm for the receiver unless it is already scheduled;
     * logs under tag. Also used by ExportAlarmBroadcastReceiver.
     */
    static void setDailyAlarm(Context context, Class<? extends BroadcastReceiver> receiver, String tag) {
        Intent intent = new Intent(context, receiver);
        // An existing PendingIntent means the alarm was set before and is kept as it is.
        if (PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            Logger.debug(tag, "in setAlarm. alarm already set");
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
        Logger.debug(tag, "in setAlarm. alarm set");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "in onReceive");
        AppHelper.sendAllUsageDataAfterAlarm(context);
    }
}
