package com.wellatec.jdlinkmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellatec.jdlinkmobile.sms.SMSIntentService;

import app.util.Logger;

/**
 * Receives SMS_RECEIVED and hands the broadcast to {@link SMSIntentService}, which reads the
 * received intent from {@link Intent#EXTRA_INTENT}.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "in onReceive. action: " + intent.getAction());
        Intent serviceIntent = new Intent(context, SMSIntentService.class);
        serviceIntent.putExtra(Intent.EXTRA_INTENT, intent);
        context.startService(serviceIntent);
    }
}
